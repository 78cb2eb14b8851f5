/*
 * Drives EditNoteActivity as the home screen and the user would: openEditor places a widget, taps
 * it and builds the editor from the intent the tap started, and each test then works through the
 * menu. Each step that starts background work is followed by settle, so the database and widget
 * views are read only after that work and its main-thread callbacks have run. The tests check what
 * reaches the database, the widget's drawn views, the backup zip in the test folder, and the error
 * notification when the backup target cannot be opened.
 */
package eu.dorrorix.notebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import eu.dorrorix.notebox.NoteData.Note;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

public class EditNoteTest extends AppTestCase
{
    /**
     * Set by openEditor; tests use it to read the widget's note and its drawn views.
     */
    private int widgetId;

    /** Places a widget and taps it, as the home screen would. */
    private EditNoteActivity openEditor() throws Exception
    {
        widgetId = placeWidget();
        widgets.getViewFor(widgetId).findViewById(R.id.contentLayout).performClick();
        // Robolectric records the started activity instead of launching it, so the tap's intent is
        // read back and handed to the editor.
        Intent tap = shadowOf(context).getNextStartedActivity();
        // setup runs the editor through onResume; settle then lets the note fetch finish so the
        // fields are filled.
        EditNoteActivity editor = Robolectric.buildActivity(EditNoteActivity.class, tap).setup().get();
        settle();
        return editor;
    }

    @Test
    public void editorShowsTheWidgetsNote() throws Exception
    {
        EditNoteActivity editor = openEditor();

        // A freshly placed widget's note is titled "New note".
        assertEquals("New note", ((EditText) editor.findViewById(R.id.titleEditText)).getText().toString());
        assertTrue(editor.findViewById(R.id.contentEditText) instanceof PlainEditText);
    }

    @Test
    public void savedTitleContentAndColourReachDatabaseAndWidget() throws Exception
    {
        EditNoteActivity editor = openEditor();
        // The save must push lastUpdate past this value.
        long before = widgetNote(widgetId).lastUpdate.getTimeInMillis();
        EditText title = editor.findViewById(R.id.titleEditText);
        title.setText("Shopping");
        ((EditText) editor.findViewById(R.id.contentEditText)).setText("milk");
        // The palette's fourth swatch is yellow, a light colour that takes dark text.
        ((ViewGroup) ((ViewGroup) title.getParent()).getChildAt(1)).getChildAt(3).performClick();
        // The swatch click alone re-tints the title field; nothing is saved yet.
        assertEquals(context.getColor(R.color.textPrimary), title.getCurrentTextColor());

        // Waiting 5 ms keeps the save time later than the time read above, so the strict check
        // below cannot tie.
        Thread.sleep(5);
        shadowOf(editor).clickMenuItem(R.id.itemSave);
        settle();

        // Read back from the database, not the editor's fields, to show the save was stored.
        Note saved = widgetNote(widgetId);
        assertEquals("Shopping", saved.title);
        assertEquals("milk", saved.content);
        assertEquals(context.getColor(R.color.cp_yellow), saved.colour);
        assertTrue(saved.lastUpdate.getTimeInMillis() > before);
        TextView shown = widgets.getViewFor(widgetId).findViewById(R.id.titleTextView);
        assertEquals("Shopping", shown.getText().toString());
        // The widget's title also gets the dark text colour for yellow.
        assertEquals(context.getColor(R.color.textPrimary), shown.getCurrentTextColor());
    }

    @Test
    public void noteChosenFromListTakesTheWidgetAndFreesTheOld() throws Exception
    {
        EditNoteActivity editor = openEditor();
        long oldId = widgetNote(widgetId).id;
        // The test expects this note at list position 0, the row it taps below.
        Note other = addNote("Plans", "trip", R.color.cp_red);

        shadowOf(editor).clickMenuItem(R.id.itemChooseNote);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(NoteListActivity.REQUEST_PICK_SINGLE_NOTE, pick.requestCode);
        // The picker is built from the exact intent the editor started.
        NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class, pick.intent).setup().get();
        settle();
        RecyclerView rows = list.findViewById(R.id.noteRecyclerView);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking a row finishes the list with its result at once.
        assertTrue(list.isFinishing());
        // Robolectric does not pass results between activities by itself, so the list's result
        // code and intent are fed to the editor by hand.
        shadowOf(editor).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        settle();

        assertEquals(other.id, widgetNote(widgetId).id);
        assertEquals("Plans", ((EditText) editor.findViewById(R.id.titleEditText)).getText().toString());
        assertEquals("Plans", shownTitle(widgetId));
        // The old note must now be the only free one; onlyFreeNote fails if the switch left it
        // linked or deleted it.
        assertEquals(oldId, onlyFreeNote().id);
    }

    @Test
    public void backupWritesOneEntryPerNoteThatRestoreReadsBack() throws Exception
    {
        EditNoteActivity editor = openEditor();
        Note plans = addNote("Plans", "trip\nhotel", R.color.cp_red);

        shadowOf(editor).clickMenuItem(R.id.itemBackup);
        ShadowActivity.IntentForResult create = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        assertEquals(Util.MIMETYPE_ZIP_FILE, create.intent.getType());
        // Plays the document screen, answering with backup.zip in the test folder served by the
        // Files provider.
        shadowOf(editor).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(fileUri("backup.zip")));
        // The editor's service start is only recorded, so runBackup does the work.
        runBackup(shadowOf(context).getNextStartedService());

        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(folder.getRoot(), "backup.zip")))
        {
            zip.stream().forEach(entry -> entries.add(entry.getName()));
        }
        // Zip order is not relied on; sorting by name puts "New note_…" before "Plans_…", since N
        // comes before P.
        Collections.sort(entries);
        // One entry per note: the widget's note and the added free one.
        assertEquals(2, entries.size());
        assertEquals(widgetNote(widgetId).getFileName() + ".txt", entries.get(0));
        assertEquals(plans.getFileName() + ".txt", entries.get(1));

        List<Note> restored = new ArrayList<>();
        Util.loadNotesFromFile(fileUri("backup.zip"), context, new Util.OnNotesLoadedInterface()
        {
            @Override
            public void onNotesLoaded(List<Note> noteList) { restored.addAll(noteList); }

            @Override
            public void onLoadingFailed(int resultCode) { }
        });
        settle();
        // The order of restored notes is not relied on either.
        Note back = restored.get(0).title.equals("Plans") ? restored.get(0) : restored.get(1);
        // The restored content carries one trailing line break more than the saved "trip\nhotel".
        assertEquals("trip\nhotel\n", back.content);
        // The time survives through the entry name, whose ISO text keeps milliseconds, so the two
        // values match exactly.
        assertEquals(plans.lastUpdate.getTimeInMillis(), back.lastUpdate.getTimeInMillis());
    }

    @Test
    public void unopenableBackupTargetGivesErrorNotification() throws Exception
    {
        // missing/ is a folder that does not exist under the test root, so the provider cannot
        // open the file for writing.
        runBackup(new Intent(context, SaveBackupService.class)
                .putExtra(SaveBackupService.EXTRA_BACKUP_FILE_URI, fileUri("missing/backup.zip").toString()));

        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // The service's error notification is looked up by id 4.
        assertNotNull(shadowOf(notifications).getNotification(4));
        assertEquals(context.getString(R.string.backup_error_operation),
                shadowOf(shadowOf(notifications).getNotification(4)).getContentTitle().toString());
    }

    /** Runs the started service's work on a worker thread, as IntentService does. */
    private void runBackup(Intent intent) throws Exception
    {
        // Makes sure the recorded intent targets the backup service before running it.
        assertEquals(SaveBackupService.class.getName(), intent.getComponent().getClassName());
        SaveBackupService service = Robolectric.buildService(SaveBackupService.class, intent).create().get();
        // onHandleIntent runs on the test's background thread, since Room refuses database work on
        // the main thread.
        query(() -> { service.onHandleIntent(intent); return null; });
    }
}
