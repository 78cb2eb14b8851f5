package eu.dorrorix.notebox.NoteData;

import android.content.Context;
import android.text.format.DateFormat;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import eu.dorrorix.notebox.R;
import eu.dorrorix.notebox.Util;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A note: its title, content, colour and the time it was last changed. It is Serializable so it
 * can travel in an Intent extra.
 */
@Entity
public class Note implements Serializable
{
    // 0 until the note is inserted, when Room gives it a new id.
    @PrimaryKey(autoGenerate = true)
    public long id;

    public int colour;

    public String title;

    public String content;

    // Stored as epoch milliseconds through NoteTypeConverters.
    public Calendar lastUpdate;

    public Note(int colour, String content, String title, Calendar lastUpdate)
    {
        this.colour = colour;
        this.content = content;
        this.title = title;
        this.lastUpdate = lastUpdate;
    }

    /**
     * The last change in the device's date and time format, for the note list.
     */
    public String getLastEditedString(Context context)
    {
        String date = DateFormat.getDateFormat(context).format(lastUpdate.getTime()) + " "
                + DateFormat.getTimeFormat(context).format(lastUpdate.getTime());
        return context.getString(R.string.list_last_edited, date);
    }

    /**
     * The backup entry name without extension, e.g. "shopping_2020-01-31T10:00:00.000Z".
     * Util.loadNotesFromFile parses the title and the date back from it.
     */
    public String getFileName()
    {
        return title + "_" + Util.calendarToISO8601(lastUpdate);
    }
}
