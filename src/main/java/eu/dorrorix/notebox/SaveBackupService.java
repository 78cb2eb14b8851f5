/*
 * Writes every note in the database into a zip file at a URI given in the intent, one text entry
 * per note. IntentService runs onHandleIntent on a worker thread. That method first makes the
 * service foreground with an ongoing notification, then opens the output stream through the
 * content resolver and writes the entries. If the file cannot be opened or a write fails, the zip
 * is left unfinished and a separate error notification is posted.
 */
package eu.dorrorix.notebox;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationManagerCompat;

import eu.dorrorix.notebox.NoteData.Database;
import eu.dorrorix.notebox.NoteData.Note;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SaveBackupService extends IntentService
{
    private static final String SERVICE_NAME = "SaveBackupService";

    public static final String EXTRA_BACKUP_FILE_URI = "extra.backupFileUri";

    private static final int ID_FOREGROUND_NOTIFICATION = 2;
    /**
     * Distinct from the foreground id and from SaveNotesToDatabaseService's ids 3 and 5, so the
     * error notice never replaces another of these notifications.
     */
    private static final int ID_ERROR_NOTIFICATION = 4;

    public SaveBackupService()
    {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Create the notification symbolizing a foreground service
        Notification foregroundNotification = ServiceUtil.createOngoingNotification(R.string.backup_notif_title
                , R.drawable.ic_folder_white_24dp, SaveBackupService.this);
        startForeground(ID_FOREGROUND_NOTIFICATION, foregroundNotification);

        // Create a zip file with every note's .txt file
        Database db = Database.getInstance(getApplicationContext());
        // The extra must hold a URI string; the caller decides where the zip goes.
        Uri backupFileUri = Uri.parse(intent.getStringExtra(EXTRA_BACKUP_FILE_URI));

        OutputStream fileOut = null;
        try
        {
            fileOut = getContentResolver().openOutputStream(backupFileUri);
        }
        catch (FileNotFoundException e)
        {
            showErrorNotification();
            e.printStackTrace();
            return;
        }

        try
        {
            ZipOutputStream outZip = new ZipOutputStream(fileOut);

            // Get all note ids
            List<Long> noteIds = db.noteDao().getAllNoteIds();
            for (int i = 0; i < noteIds.size(); i++)
            {
                Long id = noteIds.get(i);
                Note note = db.noteDao().getNote(id);

                // Enter a new zip entry
                ZipEntry zipNote = new ZipEntry(note.getFileName() + ".txt");
                outZip.putNextEntry(zipNote);

                // Get bytes then write them
                byte[] noteTextBytes = note.content.getBytes();
                outZip.write(noteTextBytes, 0, noteTextBytes.length);
                outZip.closeEntry();
            }

            // Closing the zip writes its central directory and also closes fileOut beneath it.
            outZip.close();
        }
        catch (IOException e)
        {
            // The zip is left unfinished, so the file stream under it is closed here.
            Util.closeQuietly(fileOut);
            showErrorNotification();
            e.printStackTrace();
        }
    }

    private void showErrorNotification()
    {
        // Show error notification through NotificationManager
        Notification errorNotification = ServiceUtil.createNotification(R.string.backup_error_operation
                , R.drawable.ic_warning_white_24dp, SaveBackupService.this);
        NotificationManagerCompat notifManager = NotificationManagerCompat.from(getApplicationContext());
        notifManager.notify(ID_ERROR_NOTIFICATION, errorNotification);
    }
}
