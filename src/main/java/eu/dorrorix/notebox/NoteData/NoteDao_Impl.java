/*
 * NoteDao_Impl carries out NoteDao's calls on the Room database passed in. Writes go through three
 * adapters built once in the constructor, each pairing a SQL statement with a binder, and each
 * write runs in its own transaction so a failure keeps nothing. Queries for whole rows share
 * queryNotes, which maps each cursor row to a Note, while getAllNoteIds reads only the id column.
 * Every query releases its RoomSQLiteQuery in a finally block, returning it to Room's pool.
 */
package eu.dorrorix.notebox.NoteData;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Written in the form of the code that Room's annotation processor generates for NoteDao, which
 * this build does not run.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NoteDao_Impl implements NoteDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Note> __insertionAdapterOfNote;

  // Deletes by id only; the other fields of the given Note play no part.
  private final EntityDeletionOrUpdateAdapter<Note> __deletionAdapterOfNote;

  private final EntityDeletionOrUpdateAdapter<Note> __updateAdapterOfNote;

  public NoteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNote = new EntityInsertionAdapter<Note>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite gives the row a new id.
        return "INSERT OR ABORT INTO `Note` (`id`,`colour`,`title`,`content`,`lastUpdate`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Note value) {
        // Binds parameters 1 to 5 in the order of the column list above.
        bindNote(stmt, value);
      }
    };
    this.__deletionAdapterOfNote = new EntityDeletionOrUpdateAdapter<Note>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Note` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Note value) {
        // An id that matches no row deletes nothing and raises no error.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfNote = new EntityDeletionOrUpdateAdapter<Note>(__db) {
      @Override
      public String createQuery() {
        // Both the SET id and the WHERE id come from value.id, so the row keeps its id; parameters
        // 1 to 5 are the new values and 6 is the WHERE id.
        return "UPDATE OR ABORT `Note` SET `id` = ?,`colour` = ?,`title` = ?,`content` = ?,`lastUpdate` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Note value) {
        bindNote(stmt, value);
        // Parameter 6 is the WHERE id, bound after the five SET values.
        stmt.bindLong(6, value.id);
      }
    };
  }

  private static void bindNote(SupportSQLiteStatement stmt, Note value) {
    stmt.bindLong(1, value.id);
    stmt.bindLong(2, value.colour);
    // title and content are nullable TEXT columns, so null binds as SQL NULL; id and colour are
    // primitives and always bind as numbers.
    if (value.title == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.title);
    }
    if (value.content == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.content);
    }
    final long _tmp;
    // lastUpdate is stored as a long through the converter, the counterpart of millisToCalendar in
    // queryNotes.
    _tmp = NoteTypeConverters.calendarToMillis(value.lastUpdate);
    stmt.bindLong(5, _tmp);
  }

  @Override
  public long addNote(final Note note) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, e.g. 5 for the fifth insert into a fresh table when id was 0;
      // ABORT makes a clashing id throw instead of replacing the row.
      long _result = __insertionAdapterOfNote.insertAndReturnId(note);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Also reached when the insert throws; without setTransactionSuccessful the transaction is
      // rolled back.
      __db.endTransaction();
    }
  }

  @Override
  public void addNotes(final List<Note> notes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so if one note fails none of the list is kept.
      __insertionAdapterOfNote.insert(notes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteNote(final Note note) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfNote.handle(note);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateNote(final Note note) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A note whose id has no row updates nothing; it is not inserted.
      __updateAdapterOfNote.handle(note);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Note> getFree() {
    final String _sql = "SELECT * FROM Note WHERE id NOT IN (SELECT note_id FROM widget_assignment)";
    // The second argument is the number of ? parameters, none here.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return queryNotes(_statement);
  }

  @Override
  public List<Note> getFreeWithTitle(final String titleQuery) {
    // The pattern is used as given, so wildcards must be in titleQuery itself, e.g. '%shop%' finds
    // 'Shopping' since SQLite's LIKE ignores ASCII case.
    final String _sql = "SELECT * FROM Note WHERE id NOT IN (SELECT note_id FROM widget_assignment) AND title LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (titleQuery == null) {
      // LIKE NULL matches no row, so a null pattern gives an empty list.
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, titleQuery);
    }
    return queryNotes(_statement);
  }

  @Override
  public Note getNote(final long noteId) {
    final String _sql = "SELECT * FROM Note WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, noteId);
    final List<Note> _result = queryNotes(_statement);
    // id is the primary key, so there is at most one row; no row gives null, not an exception.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<Long> getAllNoteIds() {
    final String _sql = "SELECT id FROM Note";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Column 0 is the only column, id.
        _result.add(_cursor.getLong(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs a query of whole Note rows and releases the statement.
   */
  private List<Note> queryNotes(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the mapping does not depend on the table's column order; a
      // missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfColour = CursorUtil.getColumnIndexOrThrow(_cursor, "colour");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdate");
      final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Calendar _tmpLastUpdate;
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfLastUpdate);
        _tmpLastUpdate = NoteTypeConverters.millisToCalendar(_tmp);
        // The constructor takes colour, content, title and lastUpdate in that order, unlike the
        // column order.
        final Note _item = new Note(_cursor.getInt(_cursorIndexOfColour), _cursor.getString(_cursorIndexOfContent), _cursor.getString(_cursorIndexOfTitle), _tmpLastUpdate);
        // id is not a constructor parameter, so it is set afterwards.
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement goes back to Room's pool and must not be used after this.
      _statement.release();
    }
  }
}
