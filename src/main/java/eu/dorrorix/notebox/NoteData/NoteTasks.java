package eu.dorrorix.notebox.NoteData;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Several AsyncTasks for accessing the Note data with the Database
 */

public class NoteTasks {


    /**
     * Inderface for returning objects to calling activities
     */
    public interface GetFreeNotesInterface {
        void onObjectsFetched(List<Note> results);
    }

    /**
     * Interface for returning objects when fetching a Note
     */
    public interface GetNoteWithWidgetIdInterface {
        void onObjectFetched(Note result);
    }

    /**
     * Interface for returning objects if a new Note has been created
     */
    public interface CreateNoteInterface {
        void onObjectCreated(Note result);
    }

    /**
     * Interface for calling back if a Note has been updated
     */
    public interface UpdateNoteInterface {
        void onObjectUpdated();
    }

    /**
     * Interface for if Note has switched connection with a new Widget
     */
    public interface SwitchNoteConnectionInterface {
        void onOperationFinished();
    }

    /**
     * Interface for if Note widget connections have been updated
     */
    public interface UpdateWidgetConnectionsInterface {
        void onConnectionsUpdated();
    }

    /**
     * AsyncTask for getting the free Notes in the DB
     * If a titleQuery is passed as not null, the result only contains ones containing the query
     * @param titleQuery the title query to fetch with
     * @param database the DB to fetch in
     * @param mInterface the calling back interface
     */

    public static void getFreeNotes(final String titleQuery, final Database database, final GetFreeNotesInterface mInterface) {
        // Reads run in doInBackground, off the main thread. The callback in onPostExecute runs
        // back on the main thread, so callers may touch views there.
        class GetFreeNotesTask extends AsyncTask<Void, Void, List<Note>> {

            private Database mDatabase;

            public GetFreeNotesTask(Database database) {
                mDatabase = database;
            }

            @Override
            protected List<Note> doInBackground(Void... voids) {
                if (titleQuery != null) {
                    // The query is wrapped in % wildcards so it matches anywhere in the title,
                    // e.g. "shop" is passed as "%shop%". A null query fetches every free note
                    // instead.
                    return mDatabase.noteDao().getFreeWithTitle("%" + titleQuery + "%");
                } else {
                    return mDatabase.noteDao().getFree();
                }
            }
            @Override
            protected void onPostExecute(List<Note> result) {
                mInterface.onObjectsFetched(result);
            }
        }

        GetFreeNotesTask getFreeNotesTask = new GetFreeNotesTask(database);
        getFreeNotesTask.execute();
    }

    /**
     * Shorthand for fetching all free notes with no title filter.
     */
    public static void getFreeNotes(final Database database, final GetFreeNotesInterface mInterface) {
        getFreeNotes(null, database, mInterface);
    }

    /**
     * AsyncTask for getting the Note connected to a given Widget
     * @param database the DB to fetch in
     * @param widgetId the widget id to check with
     * @param mInterface the calling back interface
     */

    public static void getNoteWithWidgetId(final Database database, final long widgetId, final GetNoteWithWidgetIdInterface mInterface) {
        class GetNoteWithWidgetIdTask extends AsyncTask<Void, Void, Note> {

            private Database mDatabase;
            private long mWidgetId;

            public GetNoteWithWidgetIdTask(Database database, long widgetId) {
                mDatabase = database;
                mWidgetId = widgetId;
            }

            @Override
            protected Note doInBackground(Void... voids) {
                // The DAO returns a primitive long, so result is boxed here and holds 0 when the
                // widget has no assignment.
                Long result = mDatabase.widgetAssignmentDao().getNoteForWidget(mWidgetId);
                if (result != null) {
                    return mDatabase.noteDao().getNote(result);
                } else {
                    return null;
                }
            }
            @Override
            protected void onPostExecute(Note result) {
                mInterface.onObjectFetched(result);
            }
        }

        GetNoteWithWidgetIdTask noteWithWidgetIdTask = new GetNoteWithWidgetIdTask(database, widgetId);
        noteWithWidgetIdTask.execute();
    }

    /**
     * AsyncTask for switchin the connections of a Note and a new Widget
     * @param database the DB to change in
     * @param noteId the id of the Note
     * @param widgetId the new widget ID to be connected
     * @param mInterface the interface to be called back
     */
    public static void switchWidgetNoteConnection(final Database database, final long noteId, final int widgetId, final SwitchNoteConnectionInterface mInterface) {
        // The note's old link and any link on the target widget are removed before the new pair is
        // written, so each ends up with exactly this one link.
        class SwitchNoteConnectionTask extends AsyncTask<Void, Void, Void> {

            private Database mDatabase;
            private long mNoteId;
            private int mWidgetId;

            public SwitchNoteConnectionTask(Database database, long noteId, int widgetId) {
                mDatabase = database;
                mNoteId = noteId;
                mWidgetId = widgetId;
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // If the note has no widget this is 0, so rows for widget id 0 are deleted next.
                // If it has several widgets, only one of them is returned and removed.
                long oldWidgetId = mDatabase.widgetAssignmentDao().getWidgetForNote(mNoteId);
                mDatabase.widgetAssignmentDao().deleteAssignment(oldWidgetId);
                // Clears whatever note the target widget showed. This also removes an identical
                // existing pair, which would otherwise make the insert below abort on the
                // composite primary key.
                mDatabase.widgetAssignmentDao().deleteAssignment(mWidgetId);
                // The int widget id is widened to long for the entity.
                WidgetAssignment newWidgetAssignment = new WidgetAssignment(mWidgetId, mNoteId);
                mDatabase.widgetAssignmentDao().addAssignment(newWidgetAssignment);
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                mInterface.onOperationFinished();
            }
        }

        SwitchNoteConnectionTask switchNoteConnectionTask = new SwitchNoteConnectionTask(database, noteId, widgetId);
        switchNoteConnectionTask.execute();
    }

    /**
     * AsyncTask for updating the WidgetAssignment connections
     * @param database the DB to change in
     * @param oldWidgetIds old value for the widgets
     * @param newWidgetIds new values for the widgets
     * @param mInterface interface for calling back when done
     *
     * NOTE: assumes that the indexing is the same in both lists
     */

    public static void updateWidgetConnections(final Database database, final int[] oldWidgetIds, final int[] newWidgetIds, final UpdateWidgetConnectionsInterface mInterface) {
        // Remaps widget ids by position: oldWidgetIds[i] becomes newWidgetIds[i]. E.g. old {5, 9}
        // and new {12, 14} move the note on widget 9 to widget 14.
        class UpdateWidgetConnectionsTask extends AsyncTask<Void, Void, Void> {

            private Database mDatabase;
            private int[] mOldWidgetIds;
            private int[] mNewWidgetIds;

            public UpdateWidgetConnectionsTask(Database database, int[] oldValues, int[] newValues) {
                mDatabase = database;
                mOldWidgetIds = oldValues;
                mNewWidgetIds = newValues;
            }

            @Override
            protected Void doInBackground(Void... voids) {

                // Boxed into a list so indexOf can do the lookup.
                List<Integer> oldIds = new ArrayList<>();
                for (int oldId : mOldWidgetIds) {
                    oldIds.add(oldId);
                }

                List<WidgetAssignment> oldAssignments = mDatabase.widgetAssignmentDao().getAllAssignments();
                List<WidgetAssignment> newAssignments = new ArrayList<>();
                for (WidgetAssignment oldAssignment : oldAssignments) {
                    // Copies each row so the objects read from the DB are left as they were while
                    // ids are rewritten.
                    WidgetAssignment newAssignment = new WidgetAssignment(oldAssignment);
                    // The cast makes the boxed key an Integer; a long would box to Long and never
                    // equal the stored Integers. A stored widget id missing from oldWidgetIds
                    // gives -1 and keeps its row as it was.
                    int oldIndex = oldIds.indexOf((int) newAssignment.widgetId);
                    if (oldIndex != -1) {
                        newAssignment.widgetId = mNewWidgetIds[oldIndex];
                    }
                    newAssignments.add(newAssignment);
                }

                // All rows are cleared and re-inserted rather than updated one at a time, so a new
                // id equal to another row's old id cannot clash on the primary key partway
                // through.
                mDatabase.widgetAssignmentDao().deleteAllAssignments();
                mDatabase.widgetAssignmentDao().addAssignments(newAssignments);

                return null;
            }
            @Override
            protected void onPostExecute(Void na) {
                mInterface.onConnectionsUpdated();
            }
        }

        UpdateWidgetConnectionsTask updateWidgetConnectionsTask = new UpdateWidgetConnectionsTask(database, oldWidgetIds, newWidgetIds);
        updateWidgetConnectionsTask.execute();
    }

    /**
     * AsyncTask for removing the WidgetAssignment connections of the given widgets
     * @param database the DB to change in
     * @param widgetIds the ids to remove
     */
    public static void deleteWidgetConnections(final Database database, final int[] widgetIds) {
        // Runs without a callback, and its Note result is always null.
        class DeleteWidgetConnectionsTask extends AsyncTask<Void, Void, Note> {

            private Database mDatabase;
            private int[] mWidgetIds;

            public DeleteWidgetConnectionsTask(Database database, int[] widgetIds) {
                mDatabase = database;
                mWidgetIds = widgetIds;
            }

            @Override
            protected Note doInBackground(Void... voids) {
                // Deleting an id with no assignment changes nothing; an empty array deletes
                // nothing.
                for (int widgetIdToRemove : mWidgetIds) {
                    mDatabase.widgetAssignmentDao().deleteAssignment(widgetIdToRemove);
                }
                return null;
            }
        }

        DeleteWidgetConnectionsTask deleteWidgetConnectionsTask = new DeleteWidgetConnectionsTask(database, widgetIds);
        deleteWidgetConnectionsTask.execute();
    }

    /**
     * AsyncTask for creating a new Note object, along with its WidgetAssignment connection
     * @param database the DB to change in
     * @param widgetId the ID of the Widget to be connected to the Note
     * @param colourCode the colour code for the note
     * @param contents the contents of the Note
     * @param title the title of the Note
     * @param mInterface the interface to be called back with
     */
    public static void createNote(final Database database, final long widgetId, final int colourCode, final String contents, final String title, final CreateNoteInterface mInterface) {
        class CreateNoteTask extends AsyncTask<Void, Void, Note> {

            private Database mDatabase;
            private long mWidgetId;
            private int mColourCode;
            private String mContents;
            private String mTitle;

            public CreateNoteTask(Database database, long widgetId, int colourCode, String contents, String title) {
                mDatabase = database;
                mWidgetId = widgetId;
                mColourCode = colourCode;
                mContents = contents;
                mTitle = title;
            }

            @Override
            protected Note doInBackground(Void... voids) {

                // Creation time, stored as the note's lastUpdate.
                Calendar lastUpdate = Calendar.getInstance(Locale.getDefault());

                Note newNote = new Note(mColourCode, mContents, mTitle, lastUpdate);

                // addNote returns the generated row id. It must be set before building the
                // assignment, whose note_id is a foreign key to Note.id.
                long newNoteId =  mDatabase.noteDao().addNote(newNote);
                newNote.id = newNoteId;

                // The note is inserted first so the foreign key on note_id has a parent row; the
                // other order would fail the insert.
                WidgetAssignment newWidgetAssignment = new WidgetAssignment(mWidgetId, newNoteId);
                mDatabase.widgetAssignmentDao().addAssignment(newWidgetAssignment);

                return newNote;
            }
            @Override
            protected void onPostExecute(Note newNote) {
                mInterface.onObjectCreated(newNote);
            }
        }

        CreateNoteTask createNoteTask = new CreateNoteTask(database, widgetId, colourCode, contents, title);
        createNoteTask.execute();
    }

    /**
     * AsyncTask for creating a new Note object without a WidgetAssignment connection
     * @param database the DB to change in
     * @param colourCode the colour code for the note
     * @param contents the contents of the Note
     * @param title the title of the Note
     * @param mInterface the interface to be called back with
     */
    public static void createFreeNote(final Database database, final int colourCode, final String contents, final String title, final CreateNoteInterface mInterface) {
        // Same as createNote but writes no WidgetAssignment row, so the note is linked to no
        // widget.
        class CreateNoteTask extends AsyncTask<Void, Void, Note> {

            private Database mDatabase;
            private int mColourCode;
            private String mContents;
            private String mTitle;

            public CreateNoteTask(Database database, int colourCode, String contents, String title) {
                mDatabase = database;
                mColourCode = colourCode;
                mContents = contents;
                mTitle = title;
            }

            @Override
            protected Note doInBackground(Void... voids) {

                Calendar lastUpdate = Calendar.getInstance(Locale.getDefault());
                Note newNote = new Note(mColourCode, mContents, mTitle, lastUpdate);
                // The generated id is copied back so the Note handed to the callback carries its
                // database id.
                newNote.id =  mDatabase.noteDao().addNote(newNote);

                return newNote;
            }
            @Override
            protected void onPostExecute(Note newNote) {
                mInterface.onObjectCreated(newNote);
            }
        }

        CreateNoteTask createNoteTask = new CreateNoteTask(database, colourCode, contents, title);
        createNoteTask.execute();
    }

    /**
     * AsyncTask for updating a Note based ona given object
     * @param database the DB to change in
     * @param note the Note to be updated
     * @param mInterface the interface to call back to
     */
    public static void updateNote(final Database database, final Note note, final UpdateNoteInterface mInterface) {
        class UpdateNoteTask extends AsyncTask<Void, Void, Void> {

            private Database mDatabase;
            private Note mNote;

            public UpdateNoteTask(Database database, Note note) {
                mDatabase = database;
                mNote = note;
            }

            @Override
            protected Void doInBackground(Void... voids) {
                mDatabase.noteDao().updateNote(mNote);
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                mInterface.onObjectUpdated();
            }
        }

        UpdateNoteTask updateNoteTask = new UpdateNoteTask(database, note);
        updateNoteTask.execute();
    }

    /**
     * AsyncTask for deleting a given Note
     * @param database the DB to change in
     * @param note the Note to delete
     */
    public static void deleteNote(final Database database, final Note note) {
        // No callback, so the caller is not told when the delete completes.
        class DeleteNoteTask extends AsyncTask<Void, Void, Void> {

            private Database mDatabase;
            private Note mNote;

            public DeleteNoteTask(Database database, Note note) {
                mDatabase = database;
                mNote = note;
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // The note's widget_assignment rows go with it through the CASCADE foreign key on
                // note_id.
                mDatabase.noteDao().deleteNote(mNote);
                return null;
            }
        }

        DeleteNoteTask deleteNoteTask = new DeleteNoteTask(database, note);
        deleteNoteTask.execute();
    }
}
