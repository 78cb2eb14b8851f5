/*
 * Room database holding the Note and widget_assignment tables, reached through noteDao and
 * widgetAssignmentDao. getInstance builds it on the first call under the class lock and gives
 * every later caller that same object.
 */
package eu.dorrorix.notebox.NoteData;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

/**
 * The app's Room database of Notes and their WidgetAssignments
 */

@androidx.room.Database(entities = {Note.class, WidgetAssignment.class}, version = 1, exportSchema = false)
@TypeConverters(NoteTypeConverters.class)
public abstract class Database extends RoomDatabase {

    private static final String DATABASE_NAME = "notebox_database";

    private static Database sInstance;

    public abstract NoteDao noteDao();

    public abstract WidgetAssignmentDao widgetAssignmentDao();

    /**
     * One instance serves the whole process.
     */
    public static synchronized Database getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept, so an activity passed in is not held by the static
            // instance.
            sInstance = Room.databaseBuilder(context.getApplicationContext(), Database.class, DATABASE_NAME).build();
        }
        return sInstance;
    }
}
