/*
 * Shared helpers for the note features: UTC date strings, file names from content URIs, reading
 * notes from a picked file, closing streams and picking a readable text colour. loadNotesFromFile
 * is the main path. It runs an AsyncTask whose background step opens the URI and reads either a
 * plain text file as one note or a zip as one note per file entry. Its main-thread step then hands
 * the list, or an error code, to the caller's callback. Notes read from a zip take their name and
 * date from the entry name when it ends in a parsable timestamp, and otherwise get the current
 * time.
 */
package eu.dorrorix.notebox;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import eu.dorrorix.notebox.NoteData.Note;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Util
{
    public static final String MIMETYPE_TEXT_FILE = "text/plain";
    public static final String MIMETYPE_ZIP_FILE = "application/zip";

    /**
     * Result codes passed to onLoadingFailed. FILE_RESULT_NO_FILE means the URI could not be
     * opened; FILE_RESULT_CANT_READ_FILE means reading the content failed.
     */
    public static final int FILE_RESULT_NO_FILE = 11; // For IO operations regarding files
    public static final int FILE_RESULT_CANT_READ_FILE = 12;

    /**
     * Exactly one of the two methods is called per load, on the main thread.
     */
    public interface OnNotesLoadedInterface
    {
        void onNotesLoaded(List<Note> noteList);

        void onLoadingFailed(int resultCode);
    }

    public static String calendarToISO8601(Calendar cal)
    {
        // The 'Z' is a quoted literal, not a zone pattern, so the text is only correct because the
        // zone is fixed to UTC below.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(cal.getTime());
    }

    public static Calendar ISO8601ToCalendar(String date) throws ParseException
    {
        // A new formatter per call, since SimpleDateFormat is not thread-safe and this method runs
        // inside the background loader.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The returned Calendar uses the device's default zone but holds the same instant as the
        // UTC text.
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(date));
        return cal;
    }

    public static String getFilenameFromUri(Uri uri, Context context)
    {
        // A null projection asks for all columns; only DISPLAY_NAME is read.
        Cursor fileCursor = context.getContentResolver().query(uri, null
                , null, null, null, null);

        if (fileCursor != null && fileCursor.moveToFirst())
        {
            String fileName = fileCursor.getString(fileCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            fileCursor.close();
            return fileName;
        }
        else
        {
            if (fileCursor != null)
            {
                fileCursor.close();
            }
            // Used when the provider returns no cursor or no rows, so callers always get some
            // name.
            return context.getString(R.string.backup_invalid_file_name);
        }
    }

    public static void loadNotesFromFile(final Uri fileUri, final Context context, final OnNotesLoadedInterface onNotesLoaded)
    {
        class LoadNotesTask extends AsyncTask<Void, Void, List<Note>>
        {
            /**
             * Stays -1 on success. Every path that returns null sets one of the two FILE_RESULT
             * codes first, and onPostExecute uses the null to choose the failure callback.
             */
            private int mResultCode = -1;

            @Override
            protected List<Note> doInBackground(Void... voids)
            {
                // Only the provider's reported MIME type decides how the content is read; the file
                // name's extension plays no part.
                String mimeType = context.getContentResolver().getType(fileUri);

                List<Note> notes = new ArrayList<>();
                InputStream stream;
                try
                {
                    stream = context.getContentResolver().openInputStream(fileUri);
                }
                catch (FileNotFoundException e)
                {
                    mResultCode = FILE_RESULT_NO_FILE;
                    return null;
                }

                // loadNoteFromTextFile closes the stream itself on both of its paths.
                if (MIMETYPE_TEXT_FILE.equals(mimeType))
                {
                    Note note = loadNoteFromTextFile(stream, fileUri, context);

                    if (note != null)
                    {
                        notes.add(note);
                    }
                    else
                    {
                        mResultCode = FILE_RESULT_CANT_READ_FILE;
                        return null;
                    }
                }
                else if (MIMETYPE_ZIP_FILE.equals(mimeType))
                {
                    // Each getNextEntry moves to the next entry, and reads from zipInStream stop
                    // at the end of the current entry.
                    ZipInputStream zipInStream = new ZipInputStream(stream);
                    try
                    {
                        ZipEntry entry;
                        while ((entry = zipInStream.getNextEntry()) != null)
                        {
                            if (!entry.isDirectory())
                            {
                                // Read the .txt file. First get the text
                                Scanner sc = new Scanner(zipInStream);
                                StringBuilder contentBuilder = new StringBuilder();
                                while (sc.hasNextLine())
                                {
                                    contentBuilder.append(sc.nextLine());
                                    contentBuilder.append("\n");
                                }

                                // Also get the filename and creation date if possible
                                String filename = entry.getName();
                                Calendar calendar = Calendar.getInstance(Locale.getDefault());

                                // For a name such as "shop_list_<timestamp>.txt" the split gives
                                // three parts. The last is parsed as the date and the first two
                                // are joined back into "shop_list". DateFormat.parse reads from
                                // the start of the text, so the trailing ".txt" does not stop it.
                                // A name with no underscore, or whose last part fails to parse,
                                // keeps the full entry name and the current time.
                                String[] splitFilename = filename.split("_");
                                if (splitFilename.length >= 2)
                                {
                                    try
                                    {
                                        calendar = Util.ISO8601ToCalendar(splitFilename[splitFilename.length - 1]);
                                        filename = TextUtils.join("_"
                                                , Arrays.copyOfRange(splitFilename, 0, splitFilename.length - 1));
                                    }
                                    catch (ParseException e)
                                    {
                                        // Leave the calendar and file name unchanged
                                    }
                                }

                                // Notes read from a zip always get the cp_blue colour resource,
                                // whatever colour they had before.
                                Note note = new Note(ContextCompat.getColor(context, R.color.cp_blue)
                                        , contentBuilder.toString(), filename, calendar);

                                notes.add(note);
                            }
                        }

                        zipInStream.close();
                    }
                    catch (IOException e)
                    {
                        closeQuietly(zipInStream);
                        mResultCode = FILE_RESULT_CANT_READ_FILE;
                        return null;
                    }
                }
                else
                {
                    // Nothing is read from a file of another type.
                    closeQuietly(stream);
                }

                // A file of another type arrives here with an empty list, so the caller gets
                // onNotesLoaded with no notes rather than a failure.
                return notes;
            }

            @Override
            protected void onPostExecute(List<Note> noteList)
            {
                // onPostExecute runs on the main thread, so both callbacks may touch views.
                if (noteList != null)
                {
                    onNotesLoaded.onNotesLoaded(noteList);
                }
                else
                {
                    onNotesLoaded.onLoadingFailed(mResultCode);
                }
            }
        }

        LoadNotesTask task = new LoadNotesTask();
        // Each call makes a new task; the default AsyncTask executor runs tasks one after another.
        task.execute();
    }

    /**
     * Returns null on a read error, which the caller turns into FILE_RESULT_CANT_READ_FILE. The
     * name comes from the URI's display name and the date is the current time.
     */
    private static Note loadNoteFromTextFile(InputStream fileStream, Uri fileUri, Context context)
    {
        // Read text
        BufferedReader reader = new BufferedReader(new InputStreamReader(fileStream));
        StringBuilder textBuilder = new StringBuilder();

        String line;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                textBuilder.append(line);
                textBuilder.append("\n");
            }

            fileStream.close();
        }
        catch (IOException e)
        {
            closeQuietly(fileStream);
            return null;
        }

        // Create the note instance
        return new Note(ContextCompat.getColor(context, R.color.cp_blue), textBuilder.toString()
                , Util.getFilenameFromUri(fileUri, context)
                , Calendar.getInstance(Locale.getDefault()));
    }

    /**
     * Closes a stream that is given up on, if there is one. An error while closing is only printed.
     */
    public static void closeQuietly(Closeable stream)
    {
        try
        {
            if (stream != null)
            {
                stream.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The weights sum to 1, so brightness runs from 0 to 255 and the alpha bits are ignored. Pure
     * red gives 0.2126 × 255 ≈ 54, which is below 140, so the text is white. Pure green gives
     * 0.7152 × 255 ≈ 182, so the text takes the textPrimary colour.
     */
    public static int getTextColourForBackground(int backgroundColour, Context context)
    {
        // Perceived brightness of the rgb components
        double perceivedBrightness = (0.2126 * ((backgroundColour >> 16) & 0xFF))     // red
                + (0.7152 * ((backgroundColour >> 8) & 0xFF))      // green
                + (0.0722 * (backgroundColour & 0xFF));           // blue

        if (perceivedBrightness < 140)
            return Color.WHITE;
        else
            return context.getColor(R.color.textPrimary);
    }
}
