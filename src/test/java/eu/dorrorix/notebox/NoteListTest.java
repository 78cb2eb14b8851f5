/*
 * Robolectric tests that drive the note list screen. Each test seeds the database through
 * inherited helpers before openList, because the activity reads its notes only when it is built
 * there. The tests then check the list by reading rows from its RecyclerView and the visibility of
 * its list, loading and nothing frames. They cover listing, creating, filtering by search, and
 * swipe-to-delete with undo. The helpers rows, rowText and visibility all read from the list
 * field, so they work only after openList has run.
 */
package eu.dorrorix.notebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import eu.dorrorix.notebox.NoteData.Note;
import eu.dorrorix.notebox.NoteData.WidgetAssignment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;

public class NoteListTest extends AppTestCase
{
    /**
     * Set by openList and read by every helper below; it is null until openList runs.
     */
    private NoteListActivity list;

    private NoteListActivity openList() throws Exception
    {
        // setup() takes the activity through create, start and resume, so its menu, frames and
        // RecyclerView exist before settle() runs and the assertions begin.
        list = Robolectric.buildActivity(NoteListActivity.class).setup().get();
        settle();
        return list;
    }

    private RecyclerView rows()
    {
        return list.findViewById(R.id.noteRecyclerView);
    }

    private String rowText(int position, int viewId)
    {
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, such
        // as one past the last row, so this throws instead of returning empty text; callers pass
        // only positions they expect to be filled.
        return ((TextView) rows().findViewHolderForAdapterPosition(position).itemView.findViewById(viewId)).getText().toString();
    }

    private int visibility(int frameId)
    {
        return list.findViewById(frameId).getVisibility();
    }

    @Test
    public void listShowsOnlyFreeNotesWithTheirDetails() throws Exception
    {
        Note shopping = addNote("Shopping", "milk", R.color.cp_red);
        Note onWidget = addNote("On a widget", "", R.color.cp_blue);
        // Links the second note to widget id 7, so it is no longer free and the list is expected
        // to show only "Shopping" (item count 1).
        query(() -> { database.widgetAssignmentDao().addAssignment(new WidgetAssignment(7, onWidget.id)); return null; });

        openList();

        assertEquals(View.VISIBLE, visibility(R.id.listFrame));
        assertEquals(View.GONE, visibility(R.id.loadingFrame));
        assertEquals(1, rows().getAdapter().getItemCount());
        assertEquals("Shopping", rowText(0, R.id.titleTextView));
        assertEquals("milk", rowText(0, R.id.summaryTextView));
        // The expected date text comes from the note's own formatter, so the test does not depend
        // on locale or clock.
        assertEquals(shopping.getLastEditedString(context), rowText(0, R.id.dateTextView));
        ImageView swatch = rows().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.colourImageView);
        // Compares the resolved tint colour with the resolved resource colour, not the resource
        // ids.
        assertEquals(context.getColor(R.color.cp_red), swatch.getImageTintList().getDefaultColor());
    }

    @Test
    public void emptyListShowsNothingFrameAndCreateAddsANote() throws Exception
    {
        openList();
        assertEquals(View.VISIBLE, visibility(R.id.nothingFrame));

        // Clicking the create item on an empty list is expected to switch from the nothing frame
        // to the list frame and add one free note titled "New note".
        shadowOf(list).clickMenuItem(R.id.itemCreateNote);
        settle();

        assertEquals(View.VISIBLE, visibility(R.id.listFrame));
        assertEquals("New note", rowText(0, R.id.titleTextView));
        assertEquals("New note", onlyFreeNote().title);
    }

    @Test
    public void searchFiltersByTitleAsTypedAndSubmitShowsAll() throws Exception
    {
        addNote("Shopping", "", R.color.cp_blue);
        addNote("Plans", "shop", R.color.cp_blue);
        addNote("Workshop", "", R.color.cp_blue);
        openList();
        // The options menu is inflated into a fresh MenuBuilder, so the test holds the same
        // SearchView whose listener the activity attaches.
        MenuBuilder menu = new MenuBuilder(list);
        list.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.actionSearch).getActionView();

        // Passing submit=false acts like typing. "shop" matches "Shopping" and "Workshop" but not
        // "Plans", whose content has "shop", so the filter uses titles only and ignores case: 2
        // rows.
        search.setQuery("shop", false);
        settle();
        assertEquals(2, rows().getAdapter().getItemCount());
        assertEquals("Shopping", rowText(0, R.id.titleTextView));
        assertEquals("Workshop", rowText(1, R.id.titleTextView));

        search.setQuery("nothing like it", false);
        settle();
        assertEquals(View.VISIBLE, visibility(R.id.nothingFrame));

        // Submitting the same text is expected to show all 3 notes again instead of filtering.
        search.setQuery("shop", true);
        settle();
        assertEquals(3, rows().getAdapter().getItemCount());
    }

    @Test
    public void swipedNoteReturnsOnUndoAndIsDeletedWhenSnackbarGoes() throws Exception
    {
        Note note = addNote("Shopping", "milk", R.color.cp_blue);
        openList();

        // The swipe removes the row at once, so the list falls to the nothing frame before
        // anything is deleted.
        swipe(0);
        assertEquals(View.VISIBLE, visibility(R.id.nothingFrame));
        list.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        settle();
        assertEquals(View.VISIBLE, visibility(R.id.listFrame));
        assertEquals("Shopping", rowText(0, R.id.titleTextView));
        // Idling five seconds lets the snackbar time out after the undo; the note must still be in
        // the database.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
        assertEquals(1, query(() -> database.noteDao().getAllNoteIds()).size());

        // Without undo, the timeout deletes the note both from the list and from the database.
        swipe(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
        assertEquals(0, rows().getAdapter().getItemCount());
        assertNull(query(() -> database.noteDao().getNote(note.id)));
    }

    /** A right swipe, as the list's ItemTouchHelper reports it. */
    private void swipe(int position) throws Exception
    {
        // Reads the private field by reflection, so renaming mNoteSwipeController breaks this
        // helper.
        Field controller = NoteListActivity.class.getDeclaredField("mNoteSwipeController");
        controller.setAccessible(true);
        NoteSwipeController swipes = (NoteSwipeController) controller.get(list);
        RecyclerView.ViewHolder holder = rows().findViewHolderForAdapterPosition(position);
        // Asserts that the controller allows only right swipes and no drag directions before
        // delivering the swipe.
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.RIGHT), swipes.getMovementFlags(rows(), holder));
        // Calls onSwiped directly instead of simulating a touch gesture, then settles so the
        // removal shows in the adapter.
        swipes.onSwiped(holder, ItemTouchHelper.RIGHT);
        settle();
    }
}
