package eu.dorrorix.notebox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.TextView;

import eu.dorrorix.notebox.NoteData.Database;
import eu.dorrorix.notebox.NoteData.Note;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the app's AsyncTasks on one background thread that the tests can wait for, gives each test
 * a new database, and serves files to the app as a document provider would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase
{
    static final String AUTHORITY = "eu.dorrorix.notebox.test.files";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected final Application context = RuntimeEnvironment.getApplication();
    protected Database database;
    protected final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

    private final AtomicInteger pending = new AtomicInteger();
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    @Before
    public void setUpApp()
    {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            pending.incrementAndGet();
            background.execute(() -> {
                try { task.run(); } finally { pending.decrementAndGet(); }
            });
        });
        Robolectric.setupContentProvider(Files.class, AUTHORITY);
        Files.root = folder.getRoot();
        database = Database.getInstance(context);
    }

    @After
    public void tearDownApp() throws Exception
    {
        settle();
        background.shutdown();
        database.close();
        Field instance = Database.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Waits until every background task and everything it posted to the main thread has run. */
    protected void settle() throws InterruptedException
    {
        do
        {
            while (pending.get() > 0)
            {
                Thread.sleep(2);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (pending.get() > 0);
    }

    /** Places a widget, as the home screen would, and waits until it is drawn. */
    protected int placeWidget() throws InterruptedException
    {
        int widgetId = widgets.createWidget(NoteboxWidgetProvider.class, R.layout.widget_layout);
        settle();
        return widgetId;
    }

    protected String shownTitle(int widgetId)
    {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.titleTextView)).getText().toString();
    }

    /** The id of the note linked to the widget, or 0 when there is none. */
    protected long linkedNoteId(int widgetId) throws Exception
    {
        return query(() -> database.widgetAssignmentDao().getNoteForWidget(widgetId));
    }

    protected Note widgetNote(int widgetId) throws Exception
    {
        return query(() -> database.noteDao().getNote(database.widgetAssignmentDao().getNoteForWidget(widgetId)));
    }

    /** The one note that no widget shows; fails unless there is exactly one. */
    protected Note onlyFreeNote() throws Exception
    {
        List<Note> free = query(() -> database.noteDao().getFree());
        assertEquals(1, free.size());
        return free.get(0);
    }

    /** Adds a note that no widget shows. */
    protected Note addNote(String title, String content, int colourRes) throws Exception
    {
        Note note = new Note(context.getColor(colourRes), content, title, Calendar.getInstance());
        note.id = query(() -> database.noteDao().addNote(note));
        return note;
    }

    /** Runs a database call off the main thread, where Room allows it. */
    protected <T> T query(Callable<T> call) throws Exception
    {
        return background.submit(call).get();
    }

    protected static Uri fileUri(String path)
    {
        return Uri.parse("content://" + AUTHORITY + "/" + path);
    }

    /** The picked documents: files below the test's folder, typed by their extension; others have no type. */
    public static class Files extends ContentProvider
    {
        static File root;

        @Override
        public boolean onCreate() { return true; }

        @Override
        public String getType(Uri uri)
        {
            String path = uri.getPath();
            return path.endsWith(".zip") ? Util.MIMETYPE_ZIP_FILE : path.endsWith(".txt") ? Util.MIMETYPE_TEXT_FILE : null;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
        {
            return ParcelFileDescriptor.open(new File(root, uri.getPath()), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
