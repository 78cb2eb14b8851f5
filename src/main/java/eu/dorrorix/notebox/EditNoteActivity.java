/*
 * onCreate reads the widget id from the launching intent and asks NoteTasks for that widget's
 * note; the callback stores it in mNote and fills the title, content and title colour. Saving and
 * colour clicks work on mNote, so they do nothing until that fetch has returned. Saving and
 * picking another note both end in updateWidget, which rebuilds the widget's views from mNote, so
 * mNote must already hold the new values when it runs. The backup item only asks the user for a
 * target document and hands its URI to SaveBackupService, which does the writing.
 */
package eu.dorrorix.notebox;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import eu.dorrorix.notebox.NoteData.Database;
import eu.dorrorix.notebox.NoteData.Note;
import eu.dorrorix.notebox.NoteData.NoteTasks;

import java.util.Calendar;
import java.util.Locale;

/**
 * Edits the title, content and colour of the note on the widget that started it. From its menu
 * the widget can be given another free note, and every note can be backed up into a zip file.
 */
public class EditNoteActivity extends AppCompatActivity
{
    /**
     * Intent extra with the app widget id; when it is missing, mWidgetId becomes
     * INVALID_APPWIDGET_ID.
     */
    public static final String EXTRA_LAUNCHER_WIDGET = "extra.launcher_widget";
    /**
     * onActivityResult tells the document screen's answer apart from the note picker's by this
     * request code.
     */
    private static final int REQUEST_CREATE_BACKUP_FILE = 4;

    private EditText mTitleEditText;
    private PlainEditText mContentEditText;

    private Database mDatabase;
    /**
     * The widget this editor serves, used for the note lookup, the note switch and every widget
     * redraw.
     */
    private int mWidgetId;

    /**
     * The widget's note. It is null until the fetch started in onCreate returns.
     */
    private Note mNote;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_note);

        mTitleEditText = findViewById(R.id.titleEditText);
        mContentEditText = findViewById(R.id.contentEditText);

        mDatabase = Database.getInstance(this);
        mWidgetId = getIntent().getIntExtra(EXTRA_LAUNCHER_WIDGET, AppWidgetManager.INVALID_APPWIDGET_ID);

        // The note arrives in the callback, not as a return value; until it does, mNote stays null
        // and the menu and the swatches leave it alone.
        NoteTasks.getNoteWithWidgetId(mDatabase, mWidgetId, new NoteTasks.GetNoteWithWidgetIdInterface()
        {
            @Override
            public void onObjectFetched(Note note)
            {
                showNote(note);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_edit_note, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.itemSave)
        {
            // saveNote dereferences mNote, so before the note is loaded the item is consumed but
            // does nothing.
            if(mNote != null)
            {
                saveNote();
            }
            return true;
        }
        else if(item.getItemId() == R.id.itemChooseNote)
        {
            // NoteListActivity returns the chosen note as a Serializable extra under
            // RESULT_SINGLE_NOTE, read in onActivityResult.
            startActivityForResult(new Intent(this, NoteListActivity.class), NoteListActivity.REQUEST_PICK_SINGLE_NOTE);
            return true;
        }
        else if(item.getItemId() == R.id.itemBackup)
        {
            // The user names the zip file and where it goes.
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(Util.MIMETYPE_ZIP_FILE);
            startActivityForResult(intent, REQUEST_CREATE_BACKUP_FILE);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both branches need RESULT_OK and non-null data, so a cancelled picker or document screen
        // changes nothing.
        if(requestCode == NoteListActivity.REQUEST_PICK_SINGLE_NOTE && resultCode == RESULT_OK && data != null)
        {
            // The picked note takes the widget's place; the old note is left free.
            final Note note = (Note) data.getSerializableExtra(NoteListActivity.RESULT_SINGLE_NOTE);
            // The widget is redrawn only after the switch is stored; showNote replaces mNote
            // first, which is the note updateWidget then draws.
            NoteTasks.switchWidgetNoteConnection(mDatabase, note.id, mWidgetId, new NoteTasks.SwitchNoteConnectionInterface()
            {
                @Override
                public void onOperationFinished()
                {
                    showNote(note);
                    updateWidget();
                }
            });
        }
        else if(requestCode == REQUEST_CREATE_BACKUP_FILE && resultCode == RESULT_OK && data != null)
        {
            Intent serviceIntent = new Intent(this, SaveBackupService.class);
            // The chosen document's URI travels to the service as a string extra.
            serviceIntent.putExtra(SaveBackupService.EXTRA_BACKUP_FILE_URI, data.getData().toString());
            // A foreground service from API 26 (O) on: it calls startForeground first thing.
            ContextCompat.startForegroundService(this, serviceIntent);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called by the palette's swatches (android:onClick): the note takes the swatch's colour.
     */
    public void onColourClicked(View view)
    {
        // The colour is read from the swatch's background, so each swatch needs a plain
        // ColorDrawable background or the cast fails. The colour reaches the database only on the
        // next save.
        if(mNote != null)
        {
            mNote.colour = ((ColorDrawable) view.getBackground()).getColor();
            showColour();
        }
    }

    private void showNote(Note note)
    {
        mNote = note;
        mTitleEditText.setText(note.title);
        mContentEditText.setText(note.content);
        showColour();
    }

    private void showColour()
    {
        // Only the title field shows the note colour; its text colour comes from Util so it stays
        // readable, e.g. a light swatch such as yellow gets dark text.
        mTitleEditText.setBackgroundColor(mNote.colour);
        mTitleEditText.setTextColor(Util.getTextColourForBackground(mNote.colour, this));
    }

    private void saveNote()
    {
        // The fields are copied into mNote, the same object updateWidget draws, so the widget
        // shows the new text without another fetch.
        mNote.title = mTitleEditText.getText().toString();
        mNote.content = mContentEditText.getText().toString();
        // The save time becomes lastUpdate, which is also part of the backup entry name through
        // Note.getFileName.
        mNote.lastUpdate = Calendar.getInstance(Locale.getDefault());

        NoteTasks.updateNote(mDatabase, mNote, new NoteTasks.UpdateNoteInterface()
        {
            @Override
            public void onObjectUpdated()
            {
                // The widget is redrawn only after the update is stored.
                updateWidget();
            }
        });
    }

    private void updateWidget()
    {
        // The widget's views are rebuilt from mNote and replace whatever the widget showed before.
        AppWidgetManager.getInstance(this).updateAppWidget(mWidgetId,
                NoteboxWidgetProvider.constructRemoteViews(this, mWidgetId, mNote, false));
    }
}
