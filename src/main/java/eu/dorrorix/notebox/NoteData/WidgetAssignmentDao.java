/*
 * Declares Room queries on the widget_assignment table: inserting one or many assignments,
 * deleting by widget id or every row, and finding the note for a widget or the widget for a note.
 */
package eu.dorrorix.notebox.NoteData;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * Interface for operations with all the WidgetAssignments
 */

@Dao
public interface WidgetAssignmentDao {

    @Insert
    void addAssignment(final WidgetAssignment widgetAssignment);

    @Insert
    void addAssignments(final List<WidgetAssignment> widgetAssignment);

    @Query("DELETE FROM widget_assignment WHERE widget_id IS :widgetId")
    void deleteAssignment(final long widgetId);

    @Query("DELETE FROM widget_assignment")
    void deleteAllAssignments();

    /**
     * No match returns 0, as the primitive long cannot be null.
     */
    @Query("SELECT note_id FROM widget_assignment WHERE widget_id IS :widgetId")
    long getNoteForWidget(final long widgetId);

    @Query("SELECT widget_id FROM widget_assignment WHERE note_id IS :noteId")
    long getWidgetForNote(final long noteId);

    @Query("SELECT * FROM widget_assignment")
    List<WidgetAssignment> getAllAssignments();
}
