package eu.dorrorix.notebox.NoteData;

import androidx.room.TypeConverter;

import java.util.Calendar;

/**
 * Converters for the database, turning java.util.Calendar
 * into a Room-compatible type (long) and back
 */

public class  NoteTypeConverters {

    /**
     * Returns epoch milliseconds, e.g. 1.5 s after the epoch gives 1500.
     */
    @TypeConverter
    public static long calendarToMillis(Calendar date) {
        return date.getTimeInMillis();
    }

    /**
     * Takes epoch milliseconds as written by calendarToMillis. The result uses the default time
     * zone.
     */
    @TypeConverter
    public static Calendar millisToCalendar(long dateTimeInMillis) {
        Calendar newDate = Calendar.getInstance();
        newDate.setTimeInMillis(dateTimeInMillis);
        return newDate;
    }
}
