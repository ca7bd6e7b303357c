/*
 * Room DAO implementation that stores UserDevice pairs in the user_device table. Inserts and
 * deletes run through prebuilt statement adapters inside a transaction, which commits only if the
 * adapter call returns without throwing. The lookup binds the user id into a pooled query and maps
 * the first row back to a UserDevice. Every method first asserts that it is not inside a
 * suspending transaction.
 */
package com.ixreria.database;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixreria.model.UserDevice;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ManagerModelDAO_Impl implements ManagerModelDAO {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<UserDevice> __insertionAdapterOfUserDevice;

  public final EntityDeletionOrUpdateAdapter<UserDevice> __deletionAdapterOfUserDevice;

  public ManagerModelDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserDevice = new EntityInsertionAdapter<UserDevice>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // If a table constraint reports a conflict, SQLite removes the old row and writes this one
        // instead of failing.
        return "INSERT OR REPLACE INTO `user_device` (`user_id`,`device_id`) VALUES (?,?)";
      }

      @Override
      public void bind(@NonNull SupportSQLiteStatement stmt, UserDevice value) {
        // Placeholders are 1-based and follow the column list, so 1 is user_id and 2 is device_id;
        // null fields become SQL NULL.
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
      }
    };
    this.__deletionAdapterOfUserDevice = new EntityDeletionOrUpdateAdapter<UserDevice>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Matches on user_id only, so every row for that user is deleted, whatever the device_id
        // of the passed object.
        return "DELETE FROM `user_device` WHERE `user_id` = ?";
      }

      @Override
      public void bind(@NonNull SupportSQLiteStatement stmt, UserDevice value) {
        if (value.getUserId() == null) {
          // A null user_id binds NULL, and user_id = NULL is never true in SQL, so no row is
          // deleted.
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
      }
    };
  }

  @Override
  public void insertUserDevice(UserDevice userDevice) {
    __db.assertNotSuspendingTransaction();
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserDevice.insert(userDevice);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUserDevice(UserDevice userDevice) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfUserDevice.handle(userDevice);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public UserDevice checkUserRegisterDevice(String userId) {
    final String _sql = "SELECT * FROM user_device WHERE user_id =?";
    // Pooled statement sized for one argument; it must be released, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so the method then returns null.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if the result lacks either column.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final UserDevice _result;
      // Only the first row is mapped; an empty result yields null, and any further rows for the
      // same user are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        _result = new UserDevice(_tmpUserId,_tmpDeviceId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor and then returns the statement to the pool, on both success and
      // exception.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The entity needs no type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
