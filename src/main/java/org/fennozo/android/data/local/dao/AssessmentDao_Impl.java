/*
 * Stores and reads therapy assessment rows in two SQLite tables through Room: `assessments`, and
 * `local_assessments`, which has the same columns plus a nullable `assessment_id`. The constructor
 * builds two insert adapters and two shared delete statements over one database handle, and every
 * write uses one of them inside an explicit transaction. Reads bind their arguments into a pooled
 * `RoomSQLiteQuery`, run the query, and turn each row into an `Assessment` or `AssessmentLocal` by
 * looking columns up by name. Most methods are suspending and hand their work to
 * `CoroutinesRoom.execute`; `getLocalForTherapistAndStep` and `getForTherapistAndStep` block on
 * the caller's thread instead. Every filtered read compares `session_key` with `IS ?`, so a null
 * session key selects the rows whose key is NULL.
 */
package org.fennozo.android.data.local.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import org.fennozo.android.data.model.Assessment;
import org.fennozo.android.data.model.AssessmentLocal;

/**
 * Each method that takes a `Continuation` is a Kotlin suspend function seen from Java. It returns
 * `Object`, which is either the finished result or the coroutine library's suspension marker, and
 * the real value reaches the caller through the continuation.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AssessmentDao_Impl implements AssessmentDao {
  // The one database handle behind all four statement helpers and every query. Transactions begin
  // and end on it, so the insert and delete methods, and any DAO calls made inside `setAll`, share
  // its transaction state.
  private final RoomDatabase __db;

  // Writes `Assessment` rows to `assessments`. The adapter keeps its compiled INSERT, so
  // `insertAll` does not rebuild the SQL for each call or each element.
  private final EntityInsertionAdapter<Assessment> __insertionAdapterOfAssessment;

  // Writes `AssessmentLocal` rows to `local_assessments`, using twelve bound columns rather than
  // eleven because of the extra `assessment_id`.
  private final EntityInsertionAdapter<AssessmentLocal> __insertionAdapterOfAssessmentLocal;

  // Reusable `DELETE FROM assessments` statement. Each use must acquire it and later release it,
  // as `deleteAll` does, so that callers do not hold the same compiled statement at once.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Reusable `DELETE FROM local_assessments` statement. It is used only by `deleteAllLocal` and
  // follows the same acquire and release rule.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllLocal;

  // Only builds the helper objects and runs no SQL. Each helper's `createQuery` supplies its SQL
  // text when Room first prepares that statement, so the database does not have to be open yet
  // when this constructor runs.
  public AssessmentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAssessment = new EntityInsertionAdapter<Assessment>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the bind positions: `id` is position 1 and `child_absent` is
        // position 11, and `bind` below must follow the same order. With `OR REPLACE`, a row whose
        // key or unique value matches an existing row takes that row's place instead of making the
        // insert fail.
        return "INSERT OR REPLACE INTO `assessments` (`id`,`session_key`,`child_id`,`therapist_id`,`objective_id`,`step_id`,`a_count`,`f_count`,`nc_count`,`p_count`,`child_absent`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Assessment value) {
        // The id is a nullable `Integer`, so a missing id is written as SQL NULL instead of
        // failing on unboxing. What NULL means for this column depends on the table schema.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // A null session key is stored as NULL. The `IS ?` reads below then find these rows only
        // when they are passed a null key.
        if (value.getSessionKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSessionKey());
        }
        // These getters give primitive values that cannot be null, so they are bound without a
        // null check. `child_absent` goes in as an integer like the counts, and nothing here
        // limits its range.
        stmt.bindLong(3, value.getChildId());
        stmt.bindLong(4, value.getTherapistId());
        stmt.bindLong(5, value.getObjectiveId());
        stmt.bindLong(6, value.getStepId());
        stmt.bindLong(7, value.getACount());
        stmt.bindLong(8, value.getFCount());
        stmt.bindLong(9, value.getNCount());
        stmt.bindLong(10, value.getPCount());
        stmt.bindLong(11, value.getChildAbsent());
      }
    };
    this.__insertionAdapterOfAssessmentLocal = new EntityInsertionAdapter<AssessmentLocal>(__db) {
      @Override
      public String createQuery() {
        // The extra `assessment_id` at position 3 pushes every later column one place to the right
        // compared with the `assessments` adapter. For example, `a_count` is bound at 8 here but
        // at 7 there, so the two `bind` bodies cannot be swapped or merged.
        return "INSERT OR REPLACE INTO `local_assessments` (`id`,`session_key`,`assessment_id`,`child_id`,`therapist_id`,`objective_id`,`step_id`,`a_count`,`f_count`,`nc_count`,`p_count`,`child_absent`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AssessmentLocal value) {
        // A null local id is bound as NULL, the same way the `assessments` adapter handles its id.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getSessionKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSessionKey());
        }
        // `assessment_id` is the one column that only the local table has, and it may be null. The
        // reads below map it back to a nullable `Integer`, so NULL survives a write followed by a
        // read.
        if (value.getAssessmentId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getAssessmentId());
        }
        // From here on, the values are the same primitive fields as in the other adapter, each one
        // bound one position later.
        stmt.bindLong(4, value.getChildId());
        stmt.bindLong(5, value.getTherapistId());
        stmt.bindLong(6, value.getObjectiveId());
        stmt.bindLong(7, value.getStepId());
        stmt.bindLong(8, value.getACount());
        stmt.bindLong(9, value.getFCount());
        stmt.bindLong(10, value.getNCount());
        stmt.bindLong(11, value.getPCount());
        stmt.bindLong(12, value.getChildAbsent());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row of `assessments` is removed, whatever its session
        // key or therapist.
        final String _query = "DELETE FROM assessments";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllLocal = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Likewise clears all of `local_assessments` and leaves `assessments` unchanged.
        final String _query = "DELETE FROM local_assessments";
        return _query;
      }
    };
  }

  // Inserts a whole list in a single transaction: if any element throws while being bound or
  // inserted, none of the earlier elements in this call are kept. An empty list writes nothing and
  // the empty transaction still commits.
  @Override
  public Object insertAll(final List<Assessment> assessments,
      Continuation<? super Unit> continuation) {
    // The `true` argument marks the block as one that runs in a transaction, so Room executes it
    // in its transaction context rather than as a plain read.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The order is begin, write, mark successful, and end in `finally`. If `insert` throws,
        // `setTransactionSuccessful` is skipped and `endTransaction` rolls the work back, and the
        // exception goes on to the awaiting coroutine.
        __db.beginTransaction();
        try {
          __insertionAdapterOfAssessment.insert(assessments);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Inserts or replaces a single local row. It uses the same transaction pattern as `insertAll`,
  // so a failed insert leaves the table as it was before the call.
  @Override
  public Object insertLocalAssessment(final AssessmentLocal localAssessment,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Passing one object rather than a list goes to the adapter's single-entity `insert`,
          // which runs the same prepared statement once.
          __insertionAdapterOfAssessmentLocal.insert(localAssessment);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Local-table version of `insertAll`: all elements are committed together or none are.
  @Override
  public Object insertLocalAll(final List<AssessmentLocal> localAssessments,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAssessmentLocal.insert(localAssessments);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Does not write anything itself. It runs the interface's default `setAll` body inside
  // `withTransaction`, so every database call that body makes through this DAO is committed or
  // rolled back together.
  @Override
  public Object setAll(final List<Assessment> assessments,
      Continuation<? super Unit> continuation) {
    // `withTransaction` is the suspending form of a transaction. It holds the transaction across
    // suspension points in the wrapped block, which the begin and end calls used by the other
    // writers cannot do.
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> __cont) {
        // Kotlin keeps an interface's default method bodies in `DefaultImpls`, and from Java they
        // can only be reached this way. Passing `AssessmentDao_Impl.this` means any DAO calls
        // inside that body go back through this class and join the outer transaction.
        return AssessmentDao.DefaultImpls.setAll(AssessmentDao_Impl.this, assessments, __cont);
      }
    }, continuation);
  }

  // Clears `assessments` in its own transaction. Run on its own, it commits straight away; called
  // from inside `setAll`'s block, it becomes part of that larger transaction.
  @Override
  public Object deleteAll(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is taken before the transaction begins and given back only after
        // `endTransaction`, in `finally`. This means it is released even when the delete throws,
        // and another caller cannot reuse it while this transaction is still open.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          // `executeUpdateDelete` returns the number of rows removed. The count is dropped here,
          // so callers cannot tell whether the table was already empty.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }

  // Same steps as `deleteAll` but for `local_assessments`. Each of the two delete methods clears
  // only its own table.
  @Override
  public Object deleteAllLocal(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired from its own shared statement, so clearing the local table at the same time as
        // `deleteAll` does not compete for the same compiled statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllLocal.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllLocal.release(_stmt);
        }
      }
    }, continuation);
  }

  // Finds the `assessments` row with the given id, or returns null when there is none. The id is
  // bound before the coroutine hands off, so only the query itself runs on Room's executor.
  @Override
  public Object get(final int id, Continuation<? super Assessment> continuation) {
    final String _sql = "SELECT * FROM assessments WHERE id = ? LIMIT 1";
    // Takes a pooled query object that has room for exactly one argument. It must be returned with
    // `release`, which happens in the `finally` block below once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // `false` marks this as a read that does not need a transaction, so Room can run it outside
    // its transaction context.
    return CoroutinesRoom.execute(__db, false, new Callable<Assessment>() {
      @Override
      public Assessment call() throws Exception {
        // The two trailing arguments mean the cursor is not copied into memory first and the query
        // cannot be cancelled through a signal. The cursor therefore stays live until it is closed
        // in `finally`.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, and each lookup throws if a column is missing. This means
          // the mapping does not depend on the column order that `SELECT *` returns, only on the
          // names staying the same.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "session_key");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfTherapistId = CursorUtil.getColumnIndexOrThrow(_cursor, "therapist_id");
          final int _cursorIndexOfObjectiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "objective_id");
          final int _cursorIndexOfStepId = CursorUtil.getColumnIndexOrThrow(_cursor, "step_id");
          final int _cursorIndexOfACount = CursorUtil.getColumnIndexOrThrow(_cursor, "a_count");
          final int _cursorIndexOfFCount = CursorUtil.getColumnIndexOrThrow(_cursor, "f_count");
          final int _cursorIndexOfNCount = CursorUtil.getColumnIndexOrThrow(_cursor, "nc_count");
          final int _cursorIndexOfPCount = CursorUtil.getColumnIndexOrThrow(_cursor, "p_count");
          final int _cursorIndexOfChildAbsent = CursorUtil.getColumnIndexOrThrow(_cursor, "child_absent");
          final Assessment _result;
          // `moveToFirst` is false when no row matched, and the method then returns null rather
          // than throwing. Because of `LIMIT 1`, there is at most one row to read.
          if(_cursor.moveToFirst()) {
            final Integer _tmpId;
            // The id is the only value here read through a null check, so a NULL id becomes a null
            // `Integer`. The other `int` columns are read directly with `getInt`.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpSessionKey;
            // The session key is read with `getString` without a null check. A NULL in this column
            // passes on whatever the cursor returns for it.
            _tmpSessionKey = _cursor.getString(_cursorIndexOfSessionKey);
            final int _tmpChildId;
            _tmpChildId = _cursor.getInt(_cursorIndexOfChildId);
            final int _tmpTherapistId;
            _tmpTherapistId = _cursor.getInt(_cursorIndexOfTherapistId);
            final int _tmpObjectiveId;
            _tmpObjectiveId = _cursor.getInt(_cursorIndexOfObjectiveId);
            final int _tmpStepId;
            _tmpStepId = _cursor.getInt(_cursorIndexOfStepId);
            final int _tmpACount;
            _tmpACount = _cursor.getInt(_cursorIndexOfACount);
            final int _tmpFCount;
            _tmpFCount = _cursor.getInt(_cursorIndexOfFCount);
            final int _tmpNCount;
            _tmpNCount = _cursor.getInt(_cursorIndexOfNCount);
            final int _tmpPCount;
            _tmpPCount = _cursor.getInt(_cursorIndexOfPCount);
            final int _tmpChildAbsent;
            _tmpChildAbsent = _cursor.getInt(_cursorIndexOfChildAbsent);
            // The constructor arguments follow the entity's own parameter order, which is not the
            // column lookup order above. Reordering the entity's fields would mean changing this
            // call.
            _result = new Assessment(_tmpId,_tmpSessionKey,_tmpChildId,_tmpTherapistId,_tmpObjectiveId,_tmpStepId,_tmpACount,_tmpFCount,_tmpNCount,_tmpPCount,_tmpChildAbsent);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed before the query object goes back to the pool. After `release`,
          // the query object may be reused by another call, so nothing may touch it afterwards.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns every row of `local_assessments` with no filter. The query has no arguments, so the
  // pooled statement is acquired with a count of zero.
  @Override
  public Object getAllLocal(Continuation<? super List<AssessmentLocal>> continuation) {
    final String _sql = "SELECT * FROM local_assessments";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<AssessmentLocal>>() {
      @Override
      public List<AssessmentLocal> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The local table is read with its extra `assessment_id` index. All the lookups still
          // throw if a named column is missing from the result.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "session_key");
          final int _cursorIndexOfAssessmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "assessment_id");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfTherapistId = CursorUtil.getColumnIndexOrThrow(_cursor, "therapist_id");
          final int _cursorIndexOfObjectiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "objective_id");
          final int _cursorIndexOfStepId = CursorUtil.getColumnIndexOrThrow(_cursor, "step_id");
          final int _cursorIndexOfACount = CursorUtil.getColumnIndexOrThrow(_cursor, "a_count");
          final int _cursorIndexOfFCount = CursorUtil.getColumnIndexOrThrow(_cursor, "f_count");
          final int _cursorIndexOfNCount = CursorUtil.getColumnIndexOrThrow(_cursor, "nc_count");
          final int _cursorIndexOfPCount = CursorUtil.getColumnIndexOrThrow(_cursor, "p_count");
          final int _cursorIndexOfChildAbsent = CursorUtil.getColumnIndexOrThrow(_cursor, "child_absent");
          // The list is sized from the cursor's row count, so it is not resized while rows are
          // added. An empty table gives an empty list, never null.
          final List<AssessmentLocal> _result = new ArrayList<AssessmentLocal>(_cursor.getCount());
          // A new cursor sits before the first row, so `moveToNext` both moves forward and stops
          // the loop once the rows run out.
          while(_cursor.moveToNext()) {
            final AssessmentLocal _item;
            // The local id is read as a `Long` with `getLong`, while `Assessment` ids are read as
            // `Integer` with `getInt`. Each choice has to match the id type of its entity's
            // constructor.
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final String _tmpSessionKey;
            _tmpSessionKey = _cursor.getString(_cursorIndexOfSessionKey);
            final Integer _tmpAssessmentId;
            // A NULL `assessment_id` stays null in the object instead of turning into 0.
            if (_cursor.isNull(_cursorIndexOfAssessmentId)) {
              _tmpAssessmentId = null;
            } else {
              _tmpAssessmentId = _cursor.getInt(_cursorIndexOfAssessmentId);
            }
            final int _tmpChildId;
            _tmpChildId = _cursor.getInt(_cursorIndexOfChildId);
            final int _tmpTherapistId;
            _tmpTherapistId = _cursor.getInt(_cursorIndexOfTherapistId);
            final int _tmpObjectiveId;
            _tmpObjectiveId = _cursor.getInt(_cursorIndexOfObjectiveId);
            final int _tmpStepId;
            _tmpStepId = _cursor.getInt(_cursorIndexOfStepId);
            final int _tmpACount;
            _tmpACount = _cursor.getInt(_cursorIndexOfACount);
            final int _tmpFCount;
            _tmpFCount = _cursor.getInt(_cursorIndexOfFCount);
            final int _tmpNCount;
            _tmpNCount = _cursor.getInt(_cursorIndexOfNCount);
            final int _tmpPCount;
            _tmpPCount = _cursor.getInt(_cursorIndexOfPCount);
            final int _tmpChildAbsent;
            _tmpChildAbsent = _cursor.getInt(_cursorIndexOfChildAbsent);
            // The twelve arguments put `assessment_id` third, matching its place in the local
            // insert adapter's column list.
            _item = new AssessmentLocal(_tmpId,_tmpSessionKey,_tmpAssessmentId,_tmpChildId,_tmpTherapistId,_tmpObjectiveId,_tmpStepId,_tmpACount,_tmpFCount,_tmpNCount,_tmpPCount,_tmpChildAbsent);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Builds the SQL at runtime because the `IN` list needs one placeholder per step id. Example:
  // with stepIds of [4, 7, 9], the query ends `step_id IN (?,?,?) AND therapist_id = ? AND
  // session_key IS ?`, with five arguments in total.
  @Override
  public Object getAllForStepsAndTherapist(final String sessionKey, final List<Integer> stepIds,
      final int therapistId, Continuation<? super List<Assessment>> continuation) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM assessments WHERE step_id IN (");
    // Calls `size()` on `stepIds`, so a null list throws here, before any query object is taken
    // from the pool.
    final int _inputSize = stepIds.size();
    // Appends n question marks separated by commas. For an empty list it appends none, giving `IN
    // ()`, which SQLite accepts and treats as matching no rows.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND therapist_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND session_key IS ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // The count is the step ids, plus one for the therapist, plus one for the session key. With
    // three step ids this gives 5, the size of the pooled statement's argument slots.
    final int _argCount = 1 + _inputSize + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // The step ids fill positions 1 to n in list order. A null element is bound as NULL, and since
    // `IN` never matches NULL, that element can never select a row.
    for (Integer _item : stepIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The therapist's position is worked out again from the list size rather than taken from the
    // loop counter. With three step ids it lands at 4, right after the last step id.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, therapistId);
    _argIndex = 1 + _inputSize + 1;
    // The session key always takes the last position, n + 2. With `IS`, a NULL here matches rows
    // whose `session_key` is NULL, which `=` would never do.
    if (sessionKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionKey);
    }
    // Once binding is done, the statement is complete, and the callable only runs it and maps the
    // rows. A duplicate step id in the list does not return a row twice, because `IN` tests
    // membership.
    return CoroutinesRoom.execute(__db, false, new Callable<List<Assessment>>() {
      @Override
      public List<Assessment> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "session_key");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfTherapistId = CursorUtil.getColumnIndexOrThrow(_cursor, "therapist_id");
          final int _cursorIndexOfObjectiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "objective_id");
          final int _cursorIndexOfStepId = CursorUtil.getColumnIndexOrThrow(_cursor, "step_id");
          final int _cursorIndexOfACount = CursorUtil.getColumnIndexOrThrow(_cursor, "a_count");
          final int _cursorIndexOfFCount = CursorUtil.getColumnIndexOrThrow(_cursor, "f_count");
          final int _cursorIndexOfNCount = CursorUtil.getColumnIndexOrThrow(_cursor, "nc_count");
          final int _cursorIndexOfPCount = CursorUtil.getColumnIndexOrThrow(_cursor, "p_count");
          final int _cursorIndexOfChildAbsent = CursorUtil.getColumnIndexOrThrow(_cursor, "child_absent");
          // The list is sized to the number of matching rows. Rows come back in the order SQLite
          // returns them, since the query has no `ORDER BY`.
          final List<Assessment> _result = new ArrayList<Assessment>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Assessment _item_1;
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpSessionKey;
            _tmpSessionKey = _cursor.getString(_cursorIndexOfSessionKey);
            final int _tmpChildId;
            _tmpChildId = _cursor.getInt(_cursorIndexOfChildId);
            final int _tmpTherapistId;
            _tmpTherapistId = _cursor.getInt(_cursorIndexOfTherapistId);
            final int _tmpObjectiveId;
            _tmpObjectiveId = _cursor.getInt(_cursorIndexOfObjectiveId);
            final int _tmpStepId;
            _tmpStepId = _cursor.getInt(_cursorIndexOfStepId);
            final int _tmpACount;
            _tmpACount = _cursor.getInt(_cursorIndexOfACount);
            final int _tmpFCount;
            _tmpFCount = _cursor.getInt(_cursorIndexOfFCount);
            final int _tmpNCount;
            _tmpNCount = _cursor.getInt(_cursorIndexOfNCount);
            final int _tmpPCount;
            _tmpPCount = _cursor.getInt(_cursorIndexOfPCount);
            final int _tmpChildAbsent;
            _tmpChildAbsent = _cursor.getInt(_cursorIndexOfChildAbsent);
            // The loop variable is `_item_1` because `_item` is already used by the binding loop
            // above.
            _item_1 = new Assessment(_tmpId,_tmpSessionKey,_tmpChildId,_tmpTherapistId,_tmpObjectiveId,_tmpStepId,_tmpACount,_tmpFCount,_tmpNCount,_tmpPCount,_tmpChildAbsent);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Local-table version of `getAllForStepsAndTherapist`. It builds the placeholders, counts the
  // arguments and places the therapist and session key the same way; only the table and the row
  // mapping differ.
  @Override
  public Object getAllLocalForStepsAndTherapist(final String sessionKey, final List<Integer> stepIds,
      final int therapistId, Continuation<? super List<AssessmentLocal>> continuation) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM local_assessments WHERE step_id IN (");
    final int _inputSize = stepIds.size();
    // As in the other method, an empty `stepIds` gives `IN ()` and an empty result.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND therapist_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND session_key IS ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // Example: two step ids make four arguments, so the therapist goes at position 3 and the
    // session key at 4.
    final int _argCount = 1 + _inputSize + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : stepIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, therapistId);
    _argIndex = 1 + _inputSize + 1;
    if (sessionKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionKey);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<List<AssessmentLocal>>() {
      @Override
      public List<AssessmentLocal> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "session_key");
          final int _cursorIndexOfAssessmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "assessment_id");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfTherapistId = CursorUtil.getColumnIndexOrThrow(_cursor, "therapist_id");
          final int _cursorIndexOfObjectiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "objective_id");
          final int _cursorIndexOfStepId = CursorUtil.getColumnIndexOrThrow(_cursor, "step_id");
          final int _cursorIndexOfACount = CursorUtil.getColumnIndexOrThrow(_cursor, "a_count");
          final int _cursorIndexOfFCount = CursorUtil.getColumnIndexOrThrow(_cursor, "f_count");
          final int _cursorIndexOfNCount = CursorUtil.getColumnIndexOrThrow(_cursor, "nc_count");
          final int _cursorIndexOfPCount = CursorUtil.getColumnIndexOrThrow(_cursor, "p_count");
          final int _cursorIndexOfChildAbsent = CursorUtil.getColumnIndexOrThrow(_cursor, "child_absent");
          // Every matching local row is collected. Nothing stops several rows from sharing a step
          // id and therapist, so the result may hold more than one row per step.
          final List<AssessmentLocal> _result = new ArrayList<AssessmentLocal>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AssessmentLocal _item_1;
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final String _tmpSessionKey;
            _tmpSessionKey = _cursor.getString(_cursorIndexOfSessionKey);
            final Integer _tmpAssessmentId;
            if (_cursor.isNull(_cursorIndexOfAssessmentId)) {
              _tmpAssessmentId = null;
            } else {
              _tmpAssessmentId = _cursor.getInt(_cursorIndexOfAssessmentId);
            }
            final int _tmpChildId;
            _tmpChildId = _cursor.getInt(_cursorIndexOfChildId);
            final int _tmpTherapistId;
            _tmpTherapistId = _cursor.getInt(_cursorIndexOfTherapistId);
            final int _tmpObjectiveId;
            _tmpObjectiveId = _cursor.getInt(_cursorIndexOfObjectiveId);
            final int _tmpStepId;
            _tmpStepId = _cursor.getInt(_cursorIndexOfStepId);
            final int _tmpACount;
            _tmpACount = _cursor.getInt(_cursorIndexOfACount);
            final int _tmpFCount;
            _tmpFCount = _cursor.getInt(_cursorIndexOfFCount);
            final int _tmpNCount;
            _tmpNCount = _cursor.getInt(_cursorIndexOfNCount);
            final int _tmpPCount;
            _tmpPCount = _cursor.getInt(_cursorIndexOfPCount);
            final int _tmpChildAbsent;
            _tmpChildAbsent = _cursor.getInt(_cursorIndexOfChildAbsent);
            _item_1 = new AssessmentLocal(_tmpId,_tmpSessionKey,_tmpAssessmentId,_tmpChildId,_tmpTherapistId,_tmpObjectiveId,_tmpStepId,_tmpACount,_tmpFCount,_tmpNCount,_tmpPCount,_tmpChildAbsent);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Blocking lookup: it returns its result directly instead of through a continuation, so the
  // query runs on whatever thread calls it. It returns the first matching local row, or null.
  @Override
  public AssessmentLocal getLocalForTherapistAndStep(final String sessionKey, final int therapistId,
      final int stepId) {
    // With `LIMIT 1`, if several rows share this therapist, step and session key, only one of them
    // is returned. Without an `ORDER BY`, which one is not fixed by this query.
    final String _sql = "SELECT * FROM local_assessments WHERE therapist_id = ? AND step_id = ? AND session_key IS ? LIMIT 1";
    // The arguments are bound in the same order as the placeholders: therapist at 1, step at 2,
    // session key at 3.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, therapistId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, stepId);
    _argIndex = 3;
    if (sessionKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionKey);
    }
    // Throws if it is called while a suspending transaction, such as `setAll`'s block, is active.
    // A blocking read in that situation would not take part in that transaction.
    __db.assertNotSuspendingTransaction();
    // The query runs straight away on the calling thread, with no coroutine hand-off, and the
    // cursor is closed and the statement released in `finally` below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSessionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "session_key");
      final int _cursorIndexOfAssessmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "assessment_id");
      final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
      final int _cursorIndexOfTherapistId = CursorUtil.getColumnIndexOrThrow(_cursor, "therapist_id");
      final int _cursorIndexOfObjectiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "objective_id");
      final int _cursorIndexOfStepId = CursorUtil.getColumnIndexOrThrow(_cursor, "step_id");
      final int _cursorIndexOfACount = CursorUtil.getColumnIndexOrThrow(_cursor, "a_count");
      final int _cursorIndexOfFCount = CursorUtil.getColumnIndexOrThrow(_cursor, "f_count");
      final int _cursorIndexOfNCount = CursorUtil.getColumnIndexOrThrow(_cursor, "nc_count");
      final int _cursorIndexOfPCount = CursorUtil.getColumnIndexOrThrow(_cursor, "p_count");
      final int _cursorIndexOfChildAbsent = CursorUtil.getColumnIndexOrThrow(_cursor, "child_absent");
      final AssessmentLocal _result;
      // No matching row gives null. Callers that check for an existing local record before
      // inserting need to handle that case.
      if(_cursor.moveToFirst()) {
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final String _tmpSessionKey;
        _tmpSessionKey = _cursor.getString(_cursorIndexOfSessionKey);
        final Integer _tmpAssessmentId;
        if (_cursor.isNull(_cursorIndexOfAssessmentId)) {
          _tmpAssessmentId = null;
        } else {
          _tmpAssessmentId = _cursor.getInt(_cursorIndexOfAssessmentId);
        }
        final int _tmpChildId;
        _tmpChildId = _cursor.getInt(_cursorIndexOfChildId);
        final int _tmpTherapistId;
        _tmpTherapistId = _cursor.getInt(_cursorIndexOfTherapistId);
        final int _tmpObjectiveId;
        _tmpObjectiveId = _cursor.getInt(_cursorIndexOfObjectiveId);
        final int _tmpStepId;
        _tmpStepId = _cursor.getInt(_cursorIndexOfStepId);
        final int _tmpACount;
        _tmpACount = _cursor.getInt(_cursorIndexOfACount);
        final int _tmpFCount;
        _tmpFCount = _cursor.getInt(_cursorIndexOfFCount);
        final int _tmpNCount;
        _tmpNCount = _cursor.getInt(_cursorIndexOfNCount);
        final int _tmpPCount;
        _tmpPCount = _cursor.getInt(_cursorIndexOfPCount);
        final int _tmpChildAbsent;
        _tmpChildAbsent = _cursor.getInt(_cursorIndexOfChildAbsent);
        _result = new AssessmentLocal(_tmpId,_tmpSessionKey,_tmpAssessmentId,_tmpChildId,_tmpTherapistId,_tmpObjectiveId,_tmpStepId,_tmpACount,_tmpFCount,_tmpNCount,_tmpPCount,_tmpChildAbsent);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking version for the `assessments` table. Its binding and assertion match
  // `getLocalForTherapistAndStep`, but it reads the eleven `assessments` columns and returns an
  // `Assessment`.
  @Override
  public Assessment getForTherapistAndStep(final String sessionKey, final int therapistId,
      final int stepId) {
    final String _sql = "SELECT * FROM assessments WHERE therapist_id = ? AND step_id = ? AND session_key IS ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, therapistId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, stepId);
    _argIndex = 3;
    if (sessionKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionKey);
    }
    // The same guard against being called inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSessionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "session_key");
      final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
      final int _cursorIndexOfTherapistId = CursorUtil.getColumnIndexOrThrow(_cursor, "therapist_id");
      final int _cursorIndexOfObjectiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "objective_id");
      final int _cursorIndexOfStepId = CursorUtil.getColumnIndexOrThrow(_cursor, "step_id");
      final int _cursorIndexOfACount = CursorUtil.getColumnIndexOrThrow(_cursor, "a_count");
      final int _cursorIndexOfFCount = CursorUtil.getColumnIndexOrThrow(_cursor, "f_count");
      final int _cursorIndexOfNCount = CursorUtil.getColumnIndexOrThrow(_cursor, "nc_count");
      final int _cursorIndexOfPCount = CursorUtil.getColumnIndexOrThrow(_cursor, "p_count");
      final int _cursorIndexOfChildAbsent = CursorUtil.getColumnIndexOrThrow(_cursor, "child_absent");
      final Assessment _result;
      // Null is returned when no row matches. Otherwise the first row given by `LIMIT 1` is turned
      // into an `Assessment` with an `Integer` id.
      if(_cursor.moveToFirst()) {
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpSessionKey;
        _tmpSessionKey = _cursor.getString(_cursorIndexOfSessionKey);
        final int _tmpChildId;
        _tmpChildId = _cursor.getInt(_cursorIndexOfChildId);
        final int _tmpTherapistId;
        _tmpTherapistId = _cursor.getInt(_cursorIndexOfTherapistId);
        final int _tmpObjectiveId;
        _tmpObjectiveId = _cursor.getInt(_cursorIndexOfObjectiveId);
        final int _tmpStepId;
        _tmpStepId = _cursor.getInt(_cursorIndexOfStepId);
        final int _tmpACount;
        _tmpACount = _cursor.getInt(_cursorIndexOfACount);
        final int _tmpFCount;
        _tmpFCount = _cursor.getInt(_cursorIndexOfFCount);
        final int _tmpNCount;
        _tmpNCount = _cursor.getInt(_cursorIndexOfNCount);
        final int _tmpPCount;
        _tmpPCount = _cursor.getInt(_cursorIndexOfPCount);
        final int _tmpChildAbsent;
        _tmpChildAbsent = _cursor.getInt(_cursorIndexOfChildAbsent);
        _result = new Assessment(_tmpId,_tmpSessionKey,_tmpChildId,_tmpTherapistId,_tmpObjectiveId,_tmpStepId,_tmpACount,_tmpFCount,_tmpNCount,_tmpPCount,_tmpChildAbsent);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every local row for one therapist and session key. A null key selects only the rows
  // whose `session_key` is NULL.
  @Override
  public Object getAllLocalForTherapist(final String sessionKey, final int therapistId,
      Continuation<? super List<AssessmentLocal>> continuation) {
    final String _sql = "SELECT * FROM local_assessments WHERE therapist_id = ? AND session_key IS ?";
    // The statement has two slots: the therapist at 1 and the session key at 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, therapistId);
    _argIndex = 2;
    if (sessionKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionKey);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<List<AssessmentLocal>>() {
      @Override
      public List<AssessmentLocal> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "session_key");
          final int _cursorIndexOfAssessmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "assessment_id");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfTherapistId = CursorUtil.getColumnIndexOrThrow(_cursor, "therapist_id");
          final int _cursorIndexOfObjectiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "objective_id");
          final int _cursorIndexOfStepId = CursorUtil.getColumnIndexOrThrow(_cursor, "step_id");
          final int _cursorIndexOfACount = CursorUtil.getColumnIndexOrThrow(_cursor, "a_count");
          final int _cursorIndexOfFCount = CursorUtil.getColumnIndexOrThrow(_cursor, "f_count");
          final int _cursorIndexOfNCount = CursorUtil.getColumnIndexOrThrow(_cursor, "nc_count");
          final int _cursorIndexOfPCount = CursorUtil.getColumnIndexOrThrow(_cursor, "p_count");
          final int _cursorIndexOfChildAbsent = CursorUtil.getColumnIndexOrThrow(_cursor, "child_absent");
          // If nothing matches, an empty list is returned, never null.
          final List<AssessmentLocal> _result = new ArrayList<AssessmentLocal>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AssessmentLocal _item;
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final String _tmpSessionKey;
            _tmpSessionKey = _cursor.getString(_cursorIndexOfSessionKey);
            final Integer _tmpAssessmentId;
            if (_cursor.isNull(_cursorIndexOfAssessmentId)) {
              _tmpAssessmentId = null;
            } else {
              _tmpAssessmentId = _cursor.getInt(_cursorIndexOfAssessmentId);
            }
            final int _tmpChildId;
            _tmpChildId = _cursor.getInt(_cursorIndexOfChildId);
            final int _tmpTherapistId;
            _tmpTherapistId = _cursor.getInt(_cursorIndexOfTherapistId);
            final int _tmpObjectiveId;
            _tmpObjectiveId = _cursor.getInt(_cursorIndexOfObjectiveId);
            final int _tmpStepId;
            _tmpStepId = _cursor.getInt(_cursorIndexOfStepId);
            final int _tmpACount;
            _tmpACount = _cursor.getInt(_cursorIndexOfACount);
            final int _tmpFCount;
            _tmpFCount = _cursor.getInt(_cursorIndexOfFCount);
            final int _tmpNCount;
            _tmpNCount = _cursor.getInt(_cursorIndexOfNCount);
            final int _tmpPCount;
            _tmpPCount = _cursor.getInt(_cursorIndexOfPCount);
            final int _tmpChildAbsent;
            _tmpChildAbsent = _cursor.getInt(_cursorIndexOfChildAbsent);
            _item = new AssessmentLocal(_tmpId,_tmpSessionKey,_tmpAssessmentId,_tmpChildId,_tmpTherapistId,_tmpObjectiveId,_tmpStepId,_tmpACount,_tmpFCount,_tmpNCount,_tmpPCount,_tmpChildAbsent);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Narrows `getAllLocalForTherapist` to one child. All three arguments must match, and the
  // session key is still compared with `IS`.
  @Override
  public Object getAllLocalForTherapistAndChild(final String sessionKey, final int therapistId,
      final int childId, Continuation<? super List<AssessmentLocal>> continuation) {
    final String _sql = "SELECT * FROM local_assessments WHERE therapist_id = ? AND child_id = ? AND session_key IS ?";
    // Three slots, in the placeholder order: therapist, then child, then session key.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, therapistId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, childId);
    _argIndex = 3;
    if (sessionKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionKey);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<List<AssessmentLocal>>() {
      @Override
      public List<AssessmentLocal> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "session_key");
          final int _cursorIndexOfAssessmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "assessment_id");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfTherapistId = CursorUtil.getColumnIndexOrThrow(_cursor, "therapist_id");
          final int _cursorIndexOfObjectiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "objective_id");
          final int _cursorIndexOfStepId = CursorUtil.getColumnIndexOrThrow(_cursor, "step_id");
          final int _cursorIndexOfACount = CursorUtil.getColumnIndexOrThrow(_cursor, "a_count");
          final int _cursorIndexOfFCount = CursorUtil.getColumnIndexOrThrow(_cursor, "f_count");
          final int _cursorIndexOfNCount = CursorUtil.getColumnIndexOrThrow(_cursor, "nc_count");
          final int _cursorIndexOfPCount = CursorUtil.getColumnIndexOrThrow(_cursor, "p_count");
          final int _cursorIndexOfChildAbsent = CursorUtil.getColumnIndexOrThrow(_cursor, "child_absent");
          // The result list is sized from the cursor's count and filled in cursor order.
          final List<AssessmentLocal> _result = new ArrayList<AssessmentLocal>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AssessmentLocal _item;
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final String _tmpSessionKey;
            _tmpSessionKey = _cursor.getString(_cursorIndexOfSessionKey);
            final Integer _tmpAssessmentId;
            if (_cursor.isNull(_cursorIndexOfAssessmentId)) {
              _tmpAssessmentId = null;
            } else {
              _tmpAssessmentId = _cursor.getInt(_cursorIndexOfAssessmentId);
            }
            final int _tmpChildId;
            _tmpChildId = _cursor.getInt(_cursorIndexOfChildId);
            final int _tmpTherapistId;
            _tmpTherapistId = _cursor.getInt(_cursorIndexOfTherapistId);
            final int _tmpObjectiveId;
            _tmpObjectiveId = _cursor.getInt(_cursorIndexOfObjectiveId);
            final int _tmpStepId;
            _tmpStepId = _cursor.getInt(_cursorIndexOfStepId);
            final int _tmpACount;
            _tmpACount = _cursor.getInt(_cursorIndexOfACount);
            final int _tmpFCount;
            _tmpFCount = _cursor.getInt(_cursorIndexOfFCount);
            final int _tmpNCount;
            _tmpNCount = _cursor.getInt(_cursorIndexOfNCount);
            final int _tmpPCount;
            _tmpPCount = _cursor.getInt(_cursorIndexOfPCount);
            final int _tmpChildAbsent;
            _tmpChildAbsent = _cursor.getInt(_cursorIndexOfChildAbsent);
            _item = new AssessmentLocal(_tmpId,_tmpSessionKey,_tmpAssessmentId,_tmpChildId,_tmpTherapistId,_tmpObjectiveId,_tmpStepId,_tmpACount,_tmpFCount,_tmpNCount,_tmpPCount,_tmpChildAbsent);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns every `assessments` row for one therapist and session key. This mirrors
  // `getAllLocalForTherapist`, but ids are read as `Integer` and there is no `assessment_id`
  // column.
  @Override
  public Object getAllForTherapist(final String sessionKey, final int therapistId,
      Continuation<? super List<Assessment>> continuation) {
    final String _sql = "SELECT * FROM assessments WHERE therapist_id = ? AND session_key IS ?";
    // Two slots: `therapist_id` at 1, then `session_key` at 2, compared with `IS`.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, therapistId);
    _argIndex = 2;
    if (sessionKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionKey);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<List<Assessment>>() {
      @Override
      public List<Assessment> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "session_key");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfTherapistId = CursorUtil.getColumnIndexOrThrow(_cursor, "therapist_id");
          final int _cursorIndexOfObjectiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "objective_id");
          final int _cursorIndexOfStepId = CursorUtil.getColumnIndexOrThrow(_cursor, "step_id");
          final int _cursorIndexOfACount = CursorUtil.getColumnIndexOrThrow(_cursor, "a_count");
          final int _cursorIndexOfFCount = CursorUtil.getColumnIndexOrThrow(_cursor, "f_count");
          final int _cursorIndexOfNCount = CursorUtil.getColumnIndexOrThrow(_cursor, "nc_count");
          final int _cursorIndexOfPCount = CursorUtil.getColumnIndexOrThrow(_cursor, "p_count");
          final int _cursorIndexOfChildAbsent = CursorUtil.getColumnIndexOrThrow(_cursor, "child_absent");
          // An empty match gives an empty list, and each row becomes one `Assessment`.
          final List<Assessment> _result = new ArrayList<Assessment>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Assessment _item;
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpSessionKey;
            _tmpSessionKey = _cursor.getString(_cursorIndexOfSessionKey);
            final int _tmpChildId;
            _tmpChildId = _cursor.getInt(_cursorIndexOfChildId);
            final int _tmpTherapistId;
            _tmpTherapistId = _cursor.getInt(_cursorIndexOfTherapistId);
            final int _tmpObjectiveId;
            _tmpObjectiveId = _cursor.getInt(_cursorIndexOfObjectiveId);
            final int _tmpStepId;
            _tmpStepId = _cursor.getInt(_cursorIndexOfStepId);
            final int _tmpACount;
            _tmpACount = _cursor.getInt(_cursorIndexOfACount);
            final int _tmpFCount;
            _tmpFCount = _cursor.getInt(_cursorIndexOfFCount);
            final int _tmpNCount;
            _tmpNCount = _cursor.getInt(_cursorIndexOfNCount);
            final int _tmpPCount;
            _tmpPCount = _cursor.getInt(_cursorIndexOfPCount);
            final int _tmpChildAbsent;
            _tmpChildAbsent = _cursor.getInt(_cursorIndexOfChildAbsent);
            _item = new Assessment(_tmpId,_tmpSessionKey,_tmpChildId,_tmpTherapistId,_tmpObjectiveId,_tmpStepId,_tmpACount,_tmpFCount,_tmpNCount,_tmpPCount,_tmpChildAbsent);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Narrows `getAllForTherapist` to one child. All three conditions must hold, so a row for
  // another child in the same session is left out.
  @Override
  public Object getAllForTherapistAndChild(final String sessionKey, final int therapistId,
      final int childId, Continuation<? super List<Assessment>> continuation) {
    final String _sql = "SELECT * FROM assessments WHERE therapist_id = ? AND child_id = ? AND session_key IS ?";
    // The arguments are therapist at 1, child at 2 and session key at 3, which must line up with
    // the order of the `?` marks in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, therapistId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, childId);
    _argIndex = 3;
    if (sessionKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionKey);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<List<Assessment>>() {
      @Override
      public List<Assessment> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "session_key");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfTherapistId = CursorUtil.getColumnIndexOrThrow(_cursor, "therapist_id");
          final int _cursorIndexOfObjectiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "objective_id");
          final int _cursorIndexOfStepId = CursorUtil.getColumnIndexOrThrow(_cursor, "step_id");
          final int _cursorIndexOfACount = CursorUtil.getColumnIndexOrThrow(_cursor, "a_count");
          final int _cursorIndexOfFCount = CursorUtil.getColumnIndexOrThrow(_cursor, "f_count");
          final int _cursorIndexOfNCount = CursorUtil.getColumnIndexOrThrow(_cursor, "nc_count");
          final int _cursorIndexOfPCount = CursorUtil.getColumnIndexOrThrow(_cursor, "p_count");
          final int _cursorIndexOfChildAbsent = CursorUtil.getColumnIndexOrThrow(_cursor, "child_absent");
          // If nothing matches, an empty list is returned, never null.
          final List<Assessment> _result = new ArrayList<Assessment>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Assessment _item;
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpSessionKey;
            _tmpSessionKey = _cursor.getString(_cursorIndexOfSessionKey);
            final int _tmpChildId;
            _tmpChildId = _cursor.getInt(_cursorIndexOfChildId);
            final int _tmpTherapistId;
            _tmpTherapistId = _cursor.getInt(_cursorIndexOfTherapistId);
            final int _tmpObjectiveId;
            _tmpObjectiveId = _cursor.getInt(_cursorIndexOfObjectiveId);
            final int _tmpStepId;
            _tmpStepId = _cursor.getInt(_cursorIndexOfStepId);
            final int _tmpACount;
            _tmpACount = _cursor.getInt(_cursorIndexOfACount);
            final int _tmpFCount;
            _tmpFCount = _cursor.getInt(_cursorIndexOfFCount);
            final int _tmpNCount;
            _tmpNCount = _cursor.getInt(_cursorIndexOfNCount);
            final int _tmpPCount;
            _tmpPCount = _cursor.getInt(_cursorIndexOfPCount);
            final int _tmpChildAbsent;
            _tmpChildAbsent = _cursor.getInt(_cursorIndexOfChildAbsent);
            _item = new Assessment(_tmpId,_tmpSessionKey,_tmpChildId,_tmpTherapistId,_tmpObjectiveId,_tmpStepId,_tmpACount,_tmpFCount,_tmpNCount,_tmpPCount,_tmpChildAbsent);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Room's generated TenantDatabase_Impl asks each DAO for the type converters it needs; this one
  // reads and writes only plain columns.
  public static List<Class<?>> getRequiredConverters() {
    // Returns an empty list that cannot be changed.
    return Collections.emptyList();
  }
}
