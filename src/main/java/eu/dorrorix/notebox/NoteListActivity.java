/*
 * Shows the notes that NoteTasks.getFreeNotes returns in a list, and lets the user pick, create,
 * swipe-delete with undo, search by title or restore notes from a file. A tap on a note finishes
 * the activity and returns that note in its result. Every fetch or create runs through a NoteTasks
 * callback, and setActiveFrame switches between the loading, list and empty frames around each
 * one. getAllNotes must run first, because it builds the adapter and the swipe controller that
 * refreshNotes, createNote and noteDeleted all reuse. While a fetch or create is pending,
 * mCanCreateNote keeps the create and restore menu items from doing anything.
 */
package eu.dorrorix.notebox;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import eu.dorrorix.notebox.NoteData.Database;
import eu.dorrorix.notebox.NoteData.Note;
import eu.dorrorix.notebox.NoteData.NoteTasks;

import java.util.List;

public class NoteListActivity extends AppCompatActivity
{
    public static final int REQUEST_PICK_SINGLE_NOTE = 1;
    /**
     * Request code for the document picker opened by getNoteFileUri; onActivityResult uses it for
     * the first step of a restore.
     */
    private static final int REQUEST_LOAD_NOTE_FILE = 2;

    /**
     * Extra key under which a tapped note is put into the result intent before the activity
     * finishes.
     */
    public static final String RESULT_SINGLE_NOTE = "extra.result_single_note";

    private CoordinatorLayout mCoordinatorLayout;
    private RecyclerView mNoteRecyclerView;

    /**
     * setActiveFrame keeps exactly one of these three frames visible for each frame id it knows.
     */
    private ConstraintLayout mListFrame;
    private ConstraintLayout mLoadingFrame;
    private ConstraintLayout mNothingFrame;

    private NoteSwipeController mNoteSwipeController;
    private NoteRecyclerViewAdapter mNoteAdapter;
    private Database mDatabase;

    /**
     * Starts false so that the menu items do nothing before the first load finishes; each callback
     * that ends a fetch or create sets it back to true.
     */
    private boolean mCanCreateNote = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_list);

        mCoordinatorLayout = findViewById(R.id.coordinatorLayout);
        mNoteRecyclerView = findViewById(R.id.noteRecyclerView);
        mListFrame = findViewById(R.id.listFrame);
        mLoadingFrame = findViewById(R.id.loadingFrame);
        mNothingFrame = findViewById(R.id.nothingFrame);

        // This one database handle is passed to every NoteTasks call in the activity.
        mDatabase = Database.getInstance(this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mNoteRecyclerView.setLayoutManager(layoutManager);

        // Shows the loading frame and builds the adapter once the notes arrive.
        getAllNotes();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i("onActivityResult", "Start request: " + requestCode + ", result: " + resultCode);

        // Restoring takes two steps: the picker returns a file Uri, and then RestoreNotesActivity
        // reads that file.
        if(requestCode == REQUEST_LOAD_NOTE_FILE)
        {
            if (resultCode == RESULT_OK && data != null)
            {
                Uri fileUri = data.getData();

                Intent backupIntent = new Intent(this, RestoreNotesActivity.class);
                // The Uri goes to the restore screen as a string extra. Its result comes back
                // under REQUEST_GET_NOTES_FROM_FILE.
                backupIntent.putExtra(RestoreNotesActivity.EXTRA_FILE_URI, fileUri.toString());
                startActivityForResult(backupIntent, RestoreNotesActivity.REQUEST_GET_NOTES_FROM_FILE);
            }
        }
        // Result of restoring notes from the chosen file
        else if(requestCode == RestoreNotesActivity.REQUEST_GET_NOTES_FROM_FILE)
        {
            // The two FILE_RESULT_ codes each show their own error snackbar. Any other non-OK
            // result is ignored silently.
            if(resultCode == RESULT_OK)
            {
                Log.i("onActivityResult", "REQUEST_GET_NOTES_FROM_FILE");
                refreshNotes();
            }
            else if(resultCode == Util.FILE_RESULT_NO_FILE)
            {
                Snackbar.make(mCoordinatorLayout, R.string.backup_error_file_not_found, Snackbar.LENGTH_SHORT).show();
            }
            else if(resultCode == Util.FILE_RESULT_CANT_READ_FILE)
            {
                Snackbar.make(mCoordinatorLayout, R.string.backup_error_file_error, Snackbar.LENGTH_SHORT).show();
            }
        }

        // Runs for every request code, after this activity has handled its own codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_note_list, menu);

        final MenuItem searchAction = menu.findItem(R.id.actionSearch);
        final SearchView searchView = (SearchView) searchAction.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String s)
            {
                // Submitting closes the search box and reloads all notes, so the list does not
                // stay filtered after a submit; returning false leaves the SearchView's default
                // handling in place.
                if(!searchView.isIconified())
                {
                    searchView.setIconified(true);
                }
                searchAction.collapseActionView();
                refreshNotes();

                return false;
            }

            @Override
            public boolean onQueryTextChange(String s)
            {
                // Each text change shows the loading frame and fetches again with the typed text
                // as the title query.
                refreshNotes(s);
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search view brings back the unfiltered list.
                refreshNotes();
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.itemCreateNote)
        {
            // A tap while a load or create is still running is used up but does nothing.
            if(mCanCreateNote)
            {
                createNote();
            }
            return true;
        }
        else if(item.getItemId() == R.id.itemRestoreNotes)
        {
            // The same gate blocks starting a restore while notes are loading.
            if(mCanCreateNote)
            {
                getNoteFileUri();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void getAllNotes()
    {
        mCanCreateNote = false;
        setActiveFrame(R.id.loadingFrame);

        // This first load builds the adapter and attaches the ItemTouchHelper; later refreshes
        // only replace the items, so only one swipe helper is ever attached.
        NoteTasks.getFreeNotes(mDatabase, new NoteTasks.GetFreeNotesInterface() {
            @Override
            public void onObjectsFetched(final List<Note> notes)
            {
                mNoteAdapter = new NoteRecyclerViewAdapter(notes, new NoteRecyclerViewAdapter.onNoteClickInterface() {
                    @Override
                    public void onNoteClick(Note note)
                    {
                        // The chosen note goes back to the caller as a parcel extra under
                        // RESULT_SINGLE_NOTE.
                        Intent result = new Intent();
                        result.putExtra(RESULT_SINGLE_NOTE, note);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                }, getApplicationContext());
                mNoteRecyclerView.setAdapter(mNoteAdapter);

                // By the time a swipe reaches noteDeleted, the controller has already removed the
                // note from the adapter.
                mNoteSwipeController = new NoteSwipeController(mNoteAdapter, new NoteSwipeController.OnNoteDeleted()
                {
                    @Override
                    public void onNoteDeleted(Note note, int position)
                    {
                        noteDeleted(note, position);
                    }
                });

                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(mNoteSwipeController);
                itemTouchHelper.attachToRecyclerView(mNoteRecyclerView);

                if(notes.size() > 0)
                {
                    setActiveFrame(R.id.listFrame);
                }
                else
                {
                    setActiveFrame(R.id.nothingFrame);
                }

                mCanCreateNote = true;
            }
        });
    }

    private void refreshNotes()
    {
        refreshNotes(null);
    }

    /**
     * Relies on mNoteAdapter already existing from getAllNotes. refreshNotes() passes null here,
     * which fetches without a title filter.
     */
    private void refreshNotes(final String titleQuery)
    {
        mCanCreateNote = false;
        setActiveFrame(R.id.loadingFrame);

        NoteTasks.getFreeNotes(titleQuery, mDatabase, new NoteTasks.GetFreeNotesInterface() {
            @Override
            public void onObjectsFetched(final List<Note> notes)
            {
                Log.i("list size", String.valueOf(notes.size()));
                mNoteAdapter.replaceItems(notes);
                if(notes.size() > 0)
                {
                    setActiveFrame(R.id.listFrame);
                    // Filtered results scroll to the top. The full list scrolls to its last row
                    // instead, for example to position 4 when there are 5 notes.
                    if(titleQuery != null)
                    {
                        mNoteRecyclerView.scrollToPosition(0);
                    }
                    else
                    {
                        mNoteRecyclerView.scrollToPosition(mNoteAdapter.getItemCount() - 1);
                    }
                }
                else
                {
                    setActiveFrame(R.id.nothingFrame);
                }

                mCanCreateNote = true;
            }
        });
    }

    private void getNoteFileUri()
    {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The wildcard type is narrowed by EXTRA_MIME_TYPES, so the picker offers only text and
        // zip documents.
        intent.setType("*/*");
        String[] mimeTypes = {Util.MIMETYPE_TEXT_FILE, Util.MIMETYPE_ZIP_FILE};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(intent, REQUEST_LOAD_NOTE_FILE);
    }

    private void createNote()
    {
        mCanCreateNote = false;

        // The new note gets the default blue colour, an empty string and the default title string.
        NoteTasks.createFreeNote(mDatabase, ContextCompat.getColor(this, R.color.cp_blue), "", getString(R.string.note_default_title), new NoteTasks.CreateNoteInterface() {
            @Override
            public void onObjectCreated(Note note)
            {
                // The count is checked before the add: if it is zero, the empty frame is showing
                // and must give way to the list.
                if(mNoteAdapter.getItemCount() == 0)
                {
                    setActiveFrame(R.id.listFrame);
                }
                mNoteAdapter.addItem(note);
                // Scrolls to the last position after the SortedList has placed the note by its id.
                mNoteRecyclerView.scrollToPosition(mNoteAdapter.getItemCount() - 1);

                mCanCreateNote = true;
            }
        });
    }

    private void noteDeleted(final Note note, final int position)
    {
        // The note is already gone from the adapter but still exists in the database. The database
        // delete waits for the snackbar to close, so undo only needs to put the note back into the
        // adapter.
        final Snackbar snackbar = Snackbar.make(mCoordinatorLayout, R.string.list_note_deleted, Snackbar.LENGTH_SHORT);
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        snackbar.setAction(R.string.list_note_undo, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // SortedList puts the note back at its place by id, which is the old position if
                // the list has not changed in the meantime.
                mNoteAdapter.addItem(note);

                setActiveFrame(R.id.listFrame);

                final int firstVisibleItem = ((LinearLayoutManager)mNoteRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                final int lastVisibleItem = ((LinearLayoutManager)mNoteRecyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                // Scrolls only when the restored row is not strictly inside the fully visible
                // range. With visible rows 2 to 8, position 5 stays put, while 2, 8 or 12 scroll.
                if(position <= firstVisibleItem || position >= lastVisibleItem)
                {
                    mNoteRecyclerView.scrollToPosition(position);
                }
            }
        });
        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onDismissed(Snackbar snackbar, int event)
            {
                super.onDismissed(snackbar, event);
                Log.i("onDismissed", String.valueOf(event));
                // The note is only really deleted when the undo action was not used
                if(event != DISMISS_EVENT_ACTION)
                {
                    // Closing by timeout, by swipe or by being replaced with another snackbar all
                    // count here, so a second quick delete commits the first one.
                    NoteTasks.deleteNote(mDatabase, note);
                }
            }
        });
        snackbar.show();

        // Removing the last note switches to the empty frame while the undo snackbar is still
        // showing.
        if(mNoteAdapter.getItemCount() < 1)
        {
            setActiveFrame(R.id.nothingFrame);
        }
    }

    private void setActiveFrame(int frameID)
    {
        // An unknown frame id leaves all three visibilities as they were.
        switch (frameID)
        {
            case R.id.listFrame:
                mListFrame.setVisibility(View.VISIBLE);
                mLoadingFrame.setVisibility(View.GONE);
                mNothingFrame.setVisibility(View.GONE);
                break;
            case R.id.loadingFrame:
                mListFrame.setVisibility(View.GONE);
                mLoadingFrame.setVisibility(View.VISIBLE);
                mNothingFrame.setVisibility(View.GONE);
                break;
            case R.id.nothingFrame:
                mListFrame.setVisibility(View.GONE);
                mLoadingFrame.setVisibility(View.GONE);
                mNothingFrame.setVisibility(View.VISIBLE);
                break;
        }
    }
}
