/*
 * Tests the home-screen widget through an inherited widget host and helpers: placing a widget,
 * showing its content through the list service, updating, deleting and restoring with new ids, and
 * tapping to edit. Placing a widget is expected to create and link one note. Most tests check the
 * result both in the widget's views and in the database.
 */
package eu.dorrorix.notebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import eu.dorrorix.notebox.NoteData.Note;

import org.junit.Test;


public class WidgetTest extends AppTestCase
{
    @Test
    public void placedWidgetGetsNewBlueNoteWithReadableTitle() throws Exception
    {
        int widgetId = placeWidget();

        Note note = widgetNote(widgetId);
        assertEquals("New note", note.title);
        assertEquals(context.getColor(R.color.cp_blue), note.colour);
        TextView title = widgets.getViewFor(widgetId).findViewById(R.id.titleTextView);
        assertEquals("New note", title.getText().toString());
        // The new note is blue and the title text is expected to be white.
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals(View.VISIBLE, widgets.getViewFor(widgetId).findViewById(R.id.mainFrame).getVisibility());
        // The widget's note is linked, so no free notes remain.
        assertTrue(query(() -> database.noteDao().getFree()).isEmpty());
    }

    @Test
    public void widgetContentComesFromTheListService()
    {
        // The content reaches the row factory only as an intent extra, so the service is built
        // without any database note.
        Intent intent = new Intent(context, WidgetListService.class).putExtra(WidgetListService.EXTRA_NOTE_CONTENT, "milk, eggs");
        WidgetListFactory factory = org.robolectric.Robolectric.setupService(WidgetListService.class).onGetViewFactory(intent);

        // apply inflates the factory's RemoteViews into a real view so its text can be read.
        View row = factory.getViewAt(0).apply(context, new FrameLayout(context));

        assertEquals(1, factory.getCount());
        assertEquals("milk, eggs", ((TextView) row.findViewById(R.id.contentTextView)).getText().toString());
    }

    @Test
    public void widgetWithNoteShowsThatNoteAndMakesNoOther() throws Exception
    {
        int widgetId = placeWidget();
        Note note = widgetNote(widgetId);
        note.title = "Groceries";
        query(() -> { database.noteDao().updateNote(note); return null; });

        // Calls onUpdate directly after the title change; because the widget already has a note,
        // no new one is made and the count stays 1.
        widgets.getAppWidgetProviderFor(widgetId).onUpdate(context, AppWidgetManager.getInstance(context), new int[]{widgetId});
        settle();

        assertEquals("Groceries", shownTitle(widgetId));
        assertEquals(1, query(() -> database.noteDao().getAllNoteIds()).size());
    }

    @Test
    public void removedWidgetLeavesItsNoteFree() throws Exception
    {
        int widgetId = placeWidget();
        long noteId = linkedNoteId(widgetId);

        // onDeleted removes the widget's link but keeps the note, which becomes the only free one.
        widgets.getAppWidgetProviderFor(widgetId).onDeleted(context, new int[]{widgetId});
        settle();

        assertEquals(noteId, onlyFreeNote().id);
    }

    @Test
    public void restoredWidgetsLoadThenShowTheirNotesUnderNewIds() throws Exception
    {
        int oldId = placeWidget();
        long noteId = linkedNoteId(oldId);
        // Maps oldId to oldId + 1; the next createWidget must hand out exactly that id (asserted
        // below) for the mapping to apply.
        new NoteboxWidgetProvider().onRestored(context, new int[]{oldId}, new int[]{oldId + 1});

        // The host sends the new id's update while the links are still being moved.
        int newId = widgets.createWidget(NoteboxWidgetProvider.class, R.layout.widget_layout);
        assertEquals(oldId + 1, newId);
        // Before settle(), the update for the new id shows the loading frame, since its link has
        // not been moved yet.
        assertEquals(View.VISIBLE, widgets.getViewFor(newId).findViewById(R.id.loadingFrame).getVisibility());
        settle();

        assertEquals(noteId, linkedNoteId(newId));
        // After the move, the old id has no link, which linkedNoteId reports as 0.
        assertEquals(0L, linkedNoteId(oldId));
        assertEquals("New note", shownTitle(newId));
        assertEquals(View.GONE, widgets.getViewFor(newId).findViewById(R.id.loadingFrame).getVisibility());
        assertEquals(1, query(() -> database.noteDao().getAllNoteIds()).size());
    }

    @Test
    public void restoringSomeWidgetsKeepsOtherLinksAndGivesAnUnlinkedOneANote() throws Exception
    {
        int keptId = placeWidget();
        int oldId = placeWidget();
        long keptNoteId = linkedNoteId(keptId);
        long noteId = linkedNoteId(oldId);
        // Id 99 has no link, so its new id oldId + 2 gets a fresh note: two placed notes plus one
        // new makes 3.
        new NoteboxWidgetProvider().onRestored(context, new int[]{oldId, 99}, new int[]{oldId + 1, oldId + 2});

        int newId = widgets.createWidget(NoteboxWidgetProvider.class, R.layout.widget_layout);
        int unlinkedId = widgets.createWidget(NoteboxWidgetProvider.class, R.layout.widget_layout);
        settle();

        assertEquals(keptNoteId, linkedNoteId(keptId));
        assertEquals(noteId, linkedNoteId(newId));
        assertEquals("New note", shownTitle(unlinkedId));
        assertEquals(View.VISIBLE, widgets.getViewFor(unlinkedId).findViewById(R.id.mainFrame).getVisibility());
        assertEquals(3, query(() -> database.noteDao().getAllNoteIds()).size());
    }

    @Test
    public void tappingWidgetOpensEditorForThatWidget() throws Exception
    {
        int widgetId = placeWidget();

        widgets.getViewFor(widgetId).findViewById(R.id.contentLayout).performClick();

        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(EditNoteActivity.class.getName(), started.getComponent().getClassName());
        // The tap intent carries the widget id under "extra.launcher_widget"; -1 as the default
        // shows when the extra is missing.
        assertEquals(widgetId, started.getIntExtra("extra.launcher_widget", -1));
    }
}
