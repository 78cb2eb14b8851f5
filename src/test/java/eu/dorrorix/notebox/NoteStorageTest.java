/*
 * Tests the storage layer directly through the DAOs and NoteTasks: inserting notes whose id is
 * zero as new rows, and deleting a note together with its widget links.
 */
package eu.dorrorix.notebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import eu.dorrorix.notebox.NoteData.Note;
import eu.dorrorix.notebox.NoteData.NoteTasks;
import eu.dorrorix.notebox.NoteData.WidgetAssignment;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class NoteStorageTest extends AppTestCase
{
    private Note note(String title)
    {
        // The id keeps its default, which the insert test relies on being 0, and the date is the
        // current time.
        return new Note(0xFF1E88E5, "", title, Calendar.getInstance());
    }

    @Test
    public void notesWithIdZeroInsertAsNewRows() throws Exception
    {
        // Both notes are inserted with id 0; the test expects two rows with distinct generated
        // ids, not one overwriting the other.
        query(() -> { database.noteDao().addNotes(Arrays.asList(note("a"), note("b"))); return null; });

        List<Long> ids = query(() -> database.noteDao().getAllNoteIds());
        assertEquals(2, ids.size());
        assertNotEquals(ids.get(0), ids.get(1));
    }

    @Test
    public void deletingANoteDropsItsWidgetLinks() throws Exception
    {
        Note linked = note("linked");
        // addNote returns the generated id, which is written back so the assignment and deleteNote
        // refer to the stored row.
        linked.id = query(() -> database.noteDao().addNote(linked));
        query(() -> { database.widgetAssignmentDao().addAssignment(new WidgetAssignment(3, linked.id)); return null; });

        // deleteNote is followed by settle() before checking that both the notes table and the
        // widget assignments are empty.
        NoteTasks.deleteNote(database, linked);
        settle();

        assertTrue(query(() -> database.widgetAssignmentDao().getAllAssignments()).isEmpty());
        assertTrue(query(() -> database.noteDao().getAllNoteIds()).isEmpty());
    }
}
