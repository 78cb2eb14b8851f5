/*
 * Tests the restore flow from end to end. A zip or text file is written into the test folder, then
 * picked through the note list's Restore item and the open-document result. The restore screen is
 * built from the intent that the list starts. The tests check the preview rows, the selection
 * toggles, the save service intent and the restored note back in the list. The error result codes
 * are checked too, along with the snackbar each one gives. The list field is set in pickFile and
 * is then used by returnToList and snackbarText.
 */
package eu.dorrorix.notebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eu.dorrorix.notebox.NoteData.Note;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class RestoreNotesTest extends AppTestCase
{
    private NoteListActivity list;

    /**
     * Arguments alternate between entry name and entry text, so zip("a.txt", "x") gives one entry;
     * an odd count throws ArrayIndexOutOfBoundsException. toByteArray runs after
     * try-with-resources has closed the stream, so the archive's closing records are included.
     */
    private byte[] zip(String... namesAndTexts) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes))
        {
            for (int i = 0; i < namesAndTexts.length; i += 2)
            {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    private void write(String name, byte[] content) throws Exception
    {
        // Writes into the folder's root under the same name that pickFile later turns into a uri
        // with fileUri.
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), name)))
        {
            out.write(content);
        }
    }

    /** Picks the file from the note list's Restore item and opens the restore screen it starts. */
    private RestoreNotesActivity pickFile(String name) throws Exception
    {
        list = Robolectric.buildActivity(NoteListActivity.class).setup().get();
        settle();
        // The Restore item must start an ACTION_OPEN_DOCUMENT request for a result; feeding it
        // RESULT_OK with the file's uri makes the list start the restore screen.
        shadowOf(list).clickMenuItem(R.id.itemRestoreNotes);
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
        shadowOf(list).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(fileUri(name)));
        Intent restore = shadowOf(list).getNextStartedActivity();
        // Robolectric does not launch started activities, so the restore activity is built by hand
        // from the list's intent.
        RestoreNotesActivity restoring = Robolectric.buildActivity(RestoreNotesActivity.class, restore).setup().get();
        settle();
        return restoring;
    }

    /** Hands the restore screen's result back to the list, as Android does when it finishes. */
    private void returnToList(RestoreNotesActivity restoring) throws Exception
    {
        assertTrue(restoring.isFinishing());
        // Delivers the restore screen's result code with no data intent; the list's snackbar or
        // reload depends on that code.
        shadowOf(list).receiveResult(new Intent(list, RestoreNotesActivity.class), shadowOf(restoring).getResultCode(), null);
        settle();
    }

    private int checkIcon(RecyclerView rows, int position)
    {
        ImageView icon = rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkedImageView);
        // getCreatedFromResId gives the drawable's resource id, so the icon can be compared with
        // R.drawable ids.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void chosenNotesOfAZipAreRestoredIntoTheList() throws Exception
    {
        // The first entry name carries a timestamp before ".txt". The restore is expected to turn
        // it into the title "Shopping_list" and a lastUpdate of 2020-01-31T10:00:00.000Z.
        // "Plans.txt" has no timestamp.
        write("notes.zip", zip("Shopping_list_2020-01-31T10:00:00.000Z.txt", "milk\neggs", "Plans.txt", "trip"));
        RestoreNotesActivity restoring = pickFile("notes.zip");
        RecyclerView rows = restoring.findViewById(R.id.noteRecyclerView);
        View restoreButton = restoring.findViewById(R.id.restoreButton);
        assertEquals(View.VISIBLE, restoring.findViewById(R.id.mainFrame).getVisibility());
        assertEquals(2, rows.getAdapter().getItemCount());
        // With no row selected, the restore button starts disabled.
        assertFalse(restoreButton.isEnabled());

        // Each click toggles a row's selection; the icon and the button's enabled state follow it,
        // so two clicks return to none selected.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(R.drawable.ic_check_circle_gray_24px, checkIcon(rows, 1));
        assertTrue(restoreButton.isEnabled());
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(R.drawable.ic_circle_gray_24px, checkIcon(rows, 1));
        assertFalse(restoreButton.isEnabled());
        // Only row 0 (the Shopping entry) is selected, so exactly one free note is expected
        // afterwards.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        restoreButton.performClick();
        assertEquals(View.VISIBLE, restoring.findViewById(R.id.loadingFrame).getVisibility());

        // The restore button starts SaveNotesToDatabaseService instead of writing itself; the test
        // builds that service and runs onHandleIntent inside query.
        Intent save = shadowOf(context).getNextStartedService();
        assertEquals(SaveNotesToDatabaseService.class.getName(), save.getComponent().getClassName());
        SaveNotesToDatabaseService service = Robolectric.buildService(SaveNotesToDatabaseService.class, save).create().get();
        query(() -> { service.onHandleIntent(save); return null; });
        settle();
        returnToList(restoring);

        Note restored = onlyFreeNote();
        assertEquals("Shopping_list", restored.title);
        // Each line is expected back with a trailing newline, so "milk\neggs" becomes
        // "milk\neggs\n".
        assertEquals("milk\neggs\n", restored.content);
        assertEquals(Util.ISO8601ToCalendar("2020-01-31T10:00:00.000Z").getTimeInMillis(), restored.lastUpdate.getTimeInMillis());
        TextView title = ((RecyclerView) list.findViewById(R.id.noteRecyclerView)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.titleTextView);
        assertEquals("Shopping_list", title.getText().toString());
    }

    @Test
    public void textFileGivesOneNoteNamedAfterTheFile() throws Exception
    {
        write("todo.txt", "call\nwrite".getBytes(StandardCharsets.UTF_8));

        RestoreNotesActivity restoring = pickFile("todo.txt");

        RecyclerView rows = restoring.findViewById(R.id.noteRecyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        // For a plain text file the title keeps the full file name with ".txt", unlike zip
        // entries.
        assertEquals("todo.txt", ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("call\nwrite\n", ((TextView) row.findViewById(R.id.summaryTextView)).getText().toString());
    }

    @Test
    public void fileWithNoTypeGivesAnEmptyList() throws Exception
    {
        // A name with no extension is expected to give the main frame with zero rows, not an error
        // result.
        write("notes", "call".getBytes(StandardCharsets.UTF_8));

        RestoreNotesActivity restoring = pickFile("notes");

        assertEquals(View.VISIBLE, restoring.findViewById(R.id.mainFrame).getVisibility());
        assertEquals(0, ((RecyclerView) restoring.findViewById(R.id.noteRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void missingAndUnreadableFilesEndInTheirSnackbars() throws Exception
    {
        // A name that was never written makes the restore screen finish with FILE_RESULT_NO_FILE.
        RestoreNotesActivity restoring = pickFile("missing.zip");
        assertEquals(Util.FILE_RESULT_NO_FILE, shadowOf(restoring).getResultCode());
        returnToList(restoring);
        assertEquals(context.getString(R.string.backup_error_file_not_found), snackbarText());

        byte[] whole = zip("Plans.txt", "trip and more text");
        // Keeps only the first 45 bytes of a valid archive, so reading it fails partway and the
        // result is FILE_RESULT_CANT_READ_FILE.
        write("broken.zip", Arrays.copyOf(whole, 45));
        restoring = pickFile("broken.zip");
        assertEquals(Util.FILE_RESULT_CANT_READ_FILE, shadowOf(restoring).getResultCode());
        returnToList(restoring);
        assertEquals(context.getString(R.string.backup_error_file_error), snackbarText());
    }

    private String snackbarText()
    {
        String text = ((TextView) list.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
        // Idles past the snackbar's display after reading its text, so the next restore in the
        // same test finds its own snackbar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return text;
    }
}
