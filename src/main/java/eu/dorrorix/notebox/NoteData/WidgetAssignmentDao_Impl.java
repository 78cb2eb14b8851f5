/*
 * Implements WidgetAssignmentDao over a RoomDatabase. Inserts go through one shared
 * EntityInsertionAdapter, both deletes reuse cached SharedSQLiteStatement objects, and reads bind
 * their argument to a pooled RoomSQLiteQuery and build results from the cursor by hand. Each write
 * runs in its own transaction that commits only when the statement returns without throwing, and
 * each read closes its cursor and releases its query in a finally block.
 */
package eu.dorrorix.notebox.NoteData;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WidgetAssignmentDao_Impl implements WidgetAssignmentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WidgetAssignment> __insertionAdapterOfWidgetAssignment;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAssignment;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllAssignments;

  public WidgetAssignmentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Uses INSERT OR ABORT, so a row whose (widget_id, note_id) pair already exists breaks the
    // composite primary key and throws; the caller then skips setTransactionSuccessful, so in
    // addAssignments the whole list is rolled back, not just the failing row.
    this.__insertionAdapterOfWidgetAssignment = new EntityInsertionAdapter<WidgetAssignment>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `widget_assignment` (`widget_id`,`note_id`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WidgetAssignment value) {
        // Bind indexes follow the column order in createQuery: 1 is widget_id, 2 is note_id.
        stmt.bindLong(1, value.widgetId);
        stmt.bindLong(2, value.noteId);
      }
    };
    this.__preparedStmtOfDeleteAssignment = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM widget_assignment WHERE widget_id IS ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllAssignments = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM widget_assignment";
        return _query;
      }
    };
  }

  @Override
  public void addAssignment(final WidgetAssignment widgetAssignment) {
    // Room's guard against calling this blocking method from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWidgetAssignment.insert(widgetAssignment);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void addAssignments(final List<WidgetAssignment> widgetAssignment) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWidgetAssignment.insert(widgetAssignment);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAssignment(final long widgetId) {
    __db.assertNotSuspendingTransaction();
    // The cached statement is bound before the transaction and handed back in finally, even on
    // failure, so the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAssignment.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, widgetId);
    __db.beginTransaction();
    try {
      // Removes every row for this widget, whatever its note, since the key is the pair; matching
      // no rows is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAssignment.release(_stmt);
    }
  }

  @Override
  public void deleteAllAssignments() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllAssignments.acquire();
    __db.beginTransaction();
    try {
      // Clears the whole table; NoteTasks.updateWidgetConnections calls this before
      // addAssignments, and the two calls run in separate transactions.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllAssignments.release(_stmt);
    }
  }

  @Override
  public long getNoteForWidget(final long widgetId) {
    final String _sql = "SELECT note_id FROM widget_assignment WHERE widget_id IS ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, widgetId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // Only the first matching row is read, in no set order; with no match the method returns 0
      // instead of failing.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getWidgetForNote(final long noteId) {
    final String _sql = "SELECT widget_id FROM widget_assignment WHERE note_id IS ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, noteId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // Same rule as getNoteForWidget: first match only, 0 when the note has no widget.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<WidgetAssignment> getAllAssignments() {
    final String _sql = "SELECT * FROM widget_assignment";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looks columns up by name and throws if either is missing from the result.
      final int _cursorIndexOfWidgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "widget_id");
      final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "note_id");
      // Presized to the row count; the cursor starts before the first row, so moveToNext visits
      // every row and an empty table gives an empty list.
      final List<WidgetAssignment> _result = new ArrayList<WidgetAssignment>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WidgetAssignment _item;
        final long _tmpWidgetId;
        _tmpWidgetId = _cursor.getLong(_cursorIndexOfWidgetId);
        final long _tmpNoteId;
        _tmpNoteId = _cursor.getLong(_cursorIndexOfNoteId);
        _item = new WidgetAssignment(_tmpWidgetId,_tmpNoteId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
