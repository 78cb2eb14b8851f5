/*
 * Database_Impl is the concrete Database that Room.databaseBuilder builds. createOpenHelper
 * creates both tables and the note index on a new database and turns foreign keys on at every
 * open; createInvalidationTracker names both tables for change tracking; the DAO getters build
 * each DAO once and share it. clearAllTables empties both tables in one transaction and then
 * compacts the file.
 */
package eu.dorrorix.notebox.NoteData;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

/**
 * Written in the form of the code that Room's annotation processor generates for Database, which
 * this build does not run. Room.databaseBuilder finds this class by its name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class Database_Impl extends Database {
  // volatile, so the unlocked first check in noteDao sees the field only once it is fully set by
  // another thread.
  private volatile NoteDao _noteDao;

  private volatile WidgetAssignmentDao _widgetAssignmentDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) matches version = 1 on Database; the hash passed at the end must equal the one
    // stored in room_master_table, or Room refuses to open the file as a different schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Note` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `colour` INTEGER NOT NULL, `title` TEXT, `content` TEXT, `lastUpdate` INTEGER)");
        // The composite key lets a widget and note pair appear once; ON DELETE CASCADE removes a
        // note's widget links when the note is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `widget_assignment` (`widget_id` INTEGER NOT NULL, `note_id` INTEGER NOT NULL, PRIMARY KEY(`widget_id`, `note_id`), FOREIGN KEY(`note_id`) REFERENCES `Note`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // note_id is the second key column, so this index serves lookups by note, such as the
        // cascade when a note is deleted.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_widget_assignment_note_id` ON `widget_assignment` (`note_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema hash in row 42, which Room reads back on each open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6c5a5a3a0f0e6cfd1bd6e2c1ad3e0a51')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Note`");
        _db.execSQL("DROP TABLE IF EXISTS `widget_assignment`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds callbacks added on the builder and may be null when there are none.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // widget_assignment's CASCADE works only with foreign keys on, which SQLite leaves off.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking in this connection so writes to Note and widget_assignment can
        // notify observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }
    }, "6c5a5a3a0f0e6cfd1bd6e2c1ad3e0a51");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the tables named here are watched for changes; a new table must be added here too.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Note","widget_assignment");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Deferring the foreign-key check to commit lets Note be emptied before widget_assignment
      // without a violation in between.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `Note`");
      _db.execSQL("DELETE FROM `widget_assignment`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction, a full WAL checkpoint and, outside any transaction, VACUUM shrink
      // the file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public NoteDao noteDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside stops two threads from each building one.
    if (_noteDao != null) {
      return _noteDao;
    } else {
      synchronized(this) {
        if(_noteDao == null) {
          _noteDao = new NoteDao_Impl(this);
        }
        return _noteDao;
      }
    }
  }

  @Override
  public WidgetAssignmentDao widgetAssignmentDao() {
    if (_widgetAssignmentDao != null) {
      return _widgetAssignmentDao;
    } else {
      synchronized(this) {
        if(_widgetAssignmentDao == null) {
          _widgetAssignmentDao = new WidgetAssignmentDao_Impl(this);
        }
        return _widgetAssignmentDao;
      }
    }
  }
}
