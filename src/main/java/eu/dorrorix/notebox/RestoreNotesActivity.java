/*
 * Shows the notes read from a file chosen by the caller, lets the user tick which ones to keep,
 * and hands the ticked notes to SaveNotesToDatabaseService. The file URI arrives as a string
 * extra. Util.loadNotesFromFile reads it in the background and then either fills the list or
 * finishes the activity with the failure code. Two frames share the screen: the list frame while
 * choosing, and the loading frame while the service saves. The activity ends with RESULT_OK only
 * when the service's ACTION_NOTES_SAVED broadcast arrives, so the receiver is registered before
 * saving can start.
 */
package eu.dorrorix.notebox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.dorrorix.notebox.NoteData.Note;

import java.util.List;

public class RestoreNotesActivity extends AppCompatActivity
{
    public static final int REQUEST_GET_NOTES_FROM_FILE = 3;
    /**
     * Key of the string extra holding the URI of the file to read. Starters must always supply it,
     * as the value goes straight into Uri.parse.
     */
    public static final String EXTRA_FILE_URI = "extra.fileUri";

    /**
     * Action broadcast by SaveNotesToDatabaseService once it has finished handling the selected
     * notes; the receiver's filter matches it.
     */
    public static final String ACTION_NOTES_SAVED = "action.notesSaved";

    private ConstraintLayout mMainFrame;
    private ConstraintLayout mLoadingFrame;
    private Button mRestoreButton;

    private RecyclerView mNoteRecyclerView;
    private RestoreNotesRecyclerViewAdapter mNoteAdapter;
    /**
     * Finishes the activity with RESULT_OK as soon as the save service reports it is done.
     */
    private BroadcastReceiver mSaveFinishedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            succeedActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_notes);

        mNoteRecyclerView = findViewById(R.id.noteRecyclerView);
        mRestoreButton = findViewById(R.id.restoreButton);
        mMainFrame = findViewById(R.id.mainFrame);
        mLoadingFrame = findViewById(R.id.loadingFrame);

        // Register the completion receiver
        IntentFilter finishedFilter = new IntentFilter(ACTION_NOTES_SAVED);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(mSaveFinishedReceiver, finishedFilter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mNoteRecyclerView.setLayoutManager(layoutManager);

        Intent startIntent = getIntent();
        String fileUriStr = startIntent.getStringExtra(EXTRA_FILE_URI);
        Uri fileUri = Uri.parse(fileUriStr);
        // Loading runs in the background, so until it finishes the screen shows whichever frame
        // the layout makes visible.
        loadNotesFromFile(fileUri);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        unregisterReceiver(mSaveFinishedReceiver);
    }

    private void loadNotesFromFile(Uri fileUri)
    {
        // On success the adapter is built inside this callback, so mNoteAdapter stays null until
        // it runs. On failure the activity ends with the loader's code, FILE_RESULT_NO_FILE or
        // FILE_RESULT_CANT_READ_FILE.
        Util.loadNotesFromFile(fileUri, this, new Util.OnNotesLoadedInterface()
        {
            @Override
            public void onNotesLoaded(List<Note> notes)
            {
                // Set the list of notes to recycler view
                mNoteAdapter = new RestoreNotesRecyclerViewAdapter(notes, getApplicationContext(), new RestoreNotesRecyclerViewAdapter.OnSelectionsChangedInterface()
                {
                    @Override
                    public void onSelectionsChanged(int selectionCount)
                    {
                        // Restoring nothing is blocked. Ticking two notes reports 2 and enables
                        // the button; unticking both reports 0 and disables it.
                        if (selectionCount > 0)
                        {
                            mRestoreButton.setEnabled(true);
                        }
                        else
                        {
                            mRestoreButton.setEnabled(false);
                        }
                    }
                });

                mNoteRecyclerView.setAdapter(mNoteAdapter);

                // Switch frames
                setActiveFrame(R.id.mainFrame);
            }

            @Override
            public void onLoadingFailed(int resultCode)
            {
                failActivity(resultCode);
            }
        });
    }

    private void succeedActivity()
    {
        setResult(RESULT_OK);
        finish();
    }

    private void failActivity(int resultCode)
    {
        setResult(resultCode);
        finish();
    }

    /**
     * The selected notes travel through a static field rather than the intent, so setNoteData must
     * run before the service starts. The loading frame stays up until the completion broadcast
     * finishes the activity.
     */
    public void onRestoreButtonClicked(View view)
    {
        // Switch frames
        setActiveFrame(R.id.loadingFrame);

        // Start saving the notes in a background service
        SaveNotesToDatabaseService.setNoteData(mNoteAdapter.getSelectedNotes());

        Intent serviceIntent = new Intent(this, SaveNotesToDatabaseService.class);
        // startForegroundService obliges the service to call startForeground soon after it starts,
        // which it does at the top of onHandleIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            startForegroundService(serviceIntent);
        }
        else
        {
            startService(serviceIntent);
        }
    }

    /**
     * Shows one frame and hides the other with GONE, so the hidden one takes no space. An id other
     * than the two frames changes nothing.
     */
    private void setActiveFrame(int frameId)
    {
        switch (frameId)
        {
            case R.id.mainFrame:
                mMainFrame.setVisibility(View.VISIBLE);
                mLoadingFrame.setVisibility(View.GONE);
                break;
            case R.id.loadingFrame:
                mMainFrame.setVisibility(View.GONE);
                mLoadingFrame.setVisibility(View.VISIBLE);
                break;
        }
    }
}
