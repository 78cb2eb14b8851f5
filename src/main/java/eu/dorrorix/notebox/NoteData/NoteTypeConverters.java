package eu.dorrorix.notebox.NoteData;

import androidx.room.TypeConverter;

import java.util.Calendar;

/**
 * Builds a converter he database for for converting  java.util.Calendar
 * to Room-compatible type (long)
 */

public class  NoteTypeConverters {

    /**
     * Returns epoch milliseconds, e.g. 1.5 s after the epoch gives 1500.
     */
    @TypeConverter
    public static long calendarToSeconds(Calendar date) {
        return date.getTimeInMillis();
    }

    /**
     * Takes epoch milliseconds as written by calendarToSeconds. The result uses the default time
     * zone.
     */
    @TypeConverter
    public static Calendar secondsToCalendar(long dateTimeInSeconds) {
        Calendar newDate = Calendar.getInstance();
        newDate.setTimeInMillis(dateTimeInSeconds);
        return newDate;
    }
}
