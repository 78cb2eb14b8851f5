package eu.dorrorix.notebox.NoteData;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;

import static androidx.room.ForeignKey.CASCADE;

/**
 * Basic Assignment class for storing the connections between
 * noteID (Note at question) and widgetID (corresponding Widget in the Home screen)
 */


// Set appWidgetId and noteID as the primary keys
@Entity(primaryKeys = {"widget_id", "note_id"}, tableName = "widget_assignment",
        foreignKeys = @ForeignKey(entity = Note.class, parentColumns = "id", childColumns = "note_id", onDelete = CASCADE)
)
public class WidgetAssignment {

    // The key is the (widget_id, note_id) pair, so the schema allows one widget with several
    // notes. One note per widget is kept only by deleting before inserting in NoteTasks.
    @ColumnInfo(name = "widget_id")
    public long widgetId;

    // Indexed as the foreign key column, so cascading deletes and lookups by note avoid a full
    // table scan.
    @ColumnInfo(name = "note_id", index = true)
    public long noteId;

    public WidgetAssignment(long widget_id, long note_id) {
        widgetId = widget_id;
        noteId = note_id;
    }
    // Field-by-field copy, used when rewriting widget ids.
    public WidgetAssignment(WidgetAssignment oldInstance) {
        widgetId = oldInstance.widgetId;
        noteId = oldInstance.noteId;
    }

}
