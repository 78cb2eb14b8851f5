/*
 * Saves a list of notes into the database on a worker thread after the restore screen has picked
 * them. The list is not put in the intent; it arrives through a static field set by setNoteData
 * before the service starts. The field is then cleared and ACTION_NOTES_SAVED is broadcast so that
 * RestoreNotesActivity can finish. This happens both after saving and after warning that no list
 * was given.
 */
package eu.dorrorix.notebox;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import eu.dorrorix.notebox.NoteData.Database;
import eu.dorrorix.notebox.NoteData.Note;

import java.util.List;

public class SaveNotesToDatabaseService extends IntentService
{
    /**
     * Shared between the activity's thread and the service's worker thread. It is set before the
     * start, then read and cleared in onHandleIntent.
     */
    private static List<Note> sNoteData;

    private static final String SERVICE_NAME = "SaveNotesToDatabaseService";

    private static final int ID_FOREGROUND_NOTIFICATION = 3;
    private static final int ID_ERROR_NOTIFICATION = 5;

    public SaveNotesToDatabaseService()
    {
        super(SERVICE_NAME);
    }

    public static void setNoteData(List<Note> noteData)
    {
        sNoteData = noteData;
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Create the notification symbolizing a foreground service
        Notification foregroundNotification = ServiceUtil.createOngoingNotification(R.string.backup_restore_notif_title
                , R.drawable.ic_folder_white_24dp, SaveNotesToDatabaseService.this);
        startForeground(ID_FOREGROUND_NOTIFICATION, foregroundNotification);

        // Add the note data
        if (sNoteData != null)
        {
            Database db = Database.getInstance(getApplicationContext());
            db.noteDao().addNotes(sNoteData);
        }
        else
        {
            // The null case still reaches the broadcast below, so the activity also closes with
            // RESULT_OK after this error notice.
            showErrorNotification();
            Log.w("saveNoteDatabase", "Warning: No static note list to save given");
        }

        // Free the data, sending a broadcast to RestoreNotesActivity, to notify it about completion
        sNoteData = null;

        Intent bIntent = new Intent();
        bIntent.setAction(RestoreNotesActivity.ACTION_NOTES_SAVED);
        sendBroadcast(bIntent);
    }

    private void showErrorNotification()
    {
        // Show error notification through NotificationManager
        Notification errorNotification = ServiceUtil.createNotification(R.string.backup_restore_error_operation
                , R.drawable.ic_warning_white_24dp, SaveNotesToDatabaseService.this);
        NotificationManagerCompat notifManager = NotificationManagerCompat.from(getApplicationContext());
        notifManager.notify(ID_ERROR_NOTIFICATION, errorNotification);
    }
}
