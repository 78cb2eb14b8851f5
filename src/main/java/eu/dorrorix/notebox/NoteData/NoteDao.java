package eu.dorrorix.notebox.NoteData;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Interface for operations with all the Notes
 */

@Dao
public interface NoteDao {

    /**
     * The notes that no widget shows.
     */
    @Query("SELECT * FROM Note WHERE id NOT IN (SELECT note_id FROM widget_assignment)")
    List<Note> getFree();

    @Query("SELECT * FROM Note WHERE id NOT IN (SELECT note_id FROM widget_assignment) AND title LIKE :titleQuery")
    List<Note> getFreeWithTitle(final String titleQuery);

    /**
     * Returns null when no note has this id.
     */
    @Query("SELECT * FROM Note WHERE id = :noteId")
    Note getNote(final long noteId);

    /**
     * Returns the new row id. An id of 0 is left to SQLite to choose.
     */
    @Insert
    long addNote(final Note note);

    @Insert
    void addNotes(final List<Note> notes);

    @Update
    void updateNote(final Note note);

    @Delete
    void deleteNote(final Note note);

    @Query("SELECT id FROM Note")
    List<Long> getAllNoteIds();
}
