/*
 * Implements ItemDao over the subscriptions table, mapping rows to and from PurchaseInfo. Each
 * suspend method wraps its work in a Callable handed to CoroutinesRoom.execute with the caller's
 * continuation. observeAll instead returns a Flow that re-runs the same select whenever the
 * subscriptions table is invalidated, and deleteById runs at once on the calling thread. Writes
 * share one insertion adapter and two reusable delete statements created in the constructor; each
 * statement is acquired, used inside a transaction and released in a finally block. Both read
 * paths look up columns by name and build one PurchaseInfo per row in cursor order.
 */
package com.tp.inappbilling.room.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tp.inappbilling.model.PurchaseInfo;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class SubscriptionDaoImpl implements ItemDao {
	private final RoomDatabase database;
	/**
	 * Every insert path goes through this adapter, so insert and insertAll get the same column
	 * list and bind order.
	 */
	private final EntityInsertionAdapter<PurchaseInfo> insertAdapter;
	private final SharedSQLiteStatement deleteAllStatement;
	private final SharedSQLiteStatement deleteByKeyStatement;

	public SubscriptionDaoImpl(RoomDatabase database) {
		this.database = database;
		this.insertAdapter = new EntityInsertionAdapter<PurchaseInfo>(database) {
			public String createQuery() {
				// nullif turns a bound id of 0 into NULL, letting AUTOINCREMENT assign a fresh
				// key; any other id is used as the key, and OR REPLACE swaps out an existing row
				// with it. Example: id 0 adds a new row, while id 7 overwrites row 7 if it exists
				// and otherwise inserts with key 7.
				return "INSERT OR REPLACE INTO `subscriptions` (`primaryKey`,`subscriptionStatusJson`,`isLocalPurchase`,`email`,`sku`,`purchaseToken`,`isEntitlementActive`,`willRenew`,`activeUntilMillisec`,`isFreeTrial`,`isGracePeriod`,`isAccountHold`,`isPaused`,`autoResumeTimeMillis`,`cancelReason`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			}

			public void bind(SupportSQLiteStatement stmt, PurchaseInfo value) {
				// Bind positions follow the column list in the query above, starting at 1;
				// reordering one without the other stores values in the wrong columns.
				stmt.bindLong(1, value.getId());
				if (value.getSubscriptionStatusJson() == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, value.getSubscriptionStatusJson());
				}

				// Booleans are stored as 1 or 0; the isLocalPurchase column is filled from
				// getPending(), and the read paths return it as the third constructor argument.
				stmt.bindLong(3, (long)(value.getPending() ? 1 : 0));
				if (value.getEmail() == null) {
					stmt.bindNull(4);
				} else {
					stmt.bindString(4, value.getEmail());
				}

				// sku and purchaseToken are NOT NULL with no default, so a null in either makes
				// the insert abort with a constraint error.
				if (value.getSku() == null) {
					stmt.bindNull(5);
				} else {
					stmt.bindString(5, value.getSku());
				}

				if (value.getPurchaseToken() == null) {
					stmt.bindNull(6);
				} else {
					stmt.bindString(6, value.getPurchaseToken());
				}

				stmt.bindLong(7, (long)(value.getActive() ? 1 : 0));
				stmt.bindLong(8, (long)(value.getWillRenew() ? 1 : 0));
				// The expiry time is stored in activeUntilMillisec, and the readers pass it back
				// in the same constructor position.
				stmt.bindLong(9, value.getExpiredTime());
				stmt.bindLong(10, (long)(value.isFreeTrial() ? 1 : 0));
				stmt.bindLong(11, (long)(value.isGracePeriod() ? 1 : 0));
				stmt.bindLong(12, (long)(value.isAccountHold() ? 1 : 0));
				stmt.bindLong(13, (long)(value.isPaused() ? 1 : 0));
				stmt.bindLong(14, value.getAutoResumeTimeMillis());
				// cancelReason is NOT NULL too; under OR REPLACE SQLite puts in the column default
				// when the table has one, as a migrated table does with an empty string, and
				// aborts otherwise.
				if (value.getStatus() == null) {
					stmt.bindNull(15);
				} else {
					stmt.bindString(15, value.getStatus());
				}

			}
		};
		// SharedSQLiteStatement keeps one compiled statement for reuse; callers must release what
		// they acquire so the next call can reuse it.
		this.deleteAllStatement = new SharedSQLiteStatement(database) {
			public String createQuery() {
				return "DELETE FROM subscriptions";
			}
		};
		this.deleteByKeyStatement = new SharedSQLiteStatement(database) {
			public String createQuery() {
				return "DELETE FROM subscriptions WHERE primaryKey = ?";
			}
		};

	}

	/**
	 * Empty because the DAO uses no type converters; BillingDatabase_Impl reports this list to
	 * Room.
	 */
	public static List<Class<?>> getDependencies() {
		return Collections.emptyList();
	}

	@Override
	public Object getAll(Continuation<? super List<PurchaseInfo>> continuation) {
		// Zero bind arguments; the pooled query object is released in the finally block once the
		// cursor has been read.
		RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM subscriptions", 0);
		// false means the query runs outside a transaction; the cancellation signal lets a
		// cancelled coroutine stop the query.
		return CoroutinesRoom.execute(this.database, false, androidx.room.util.DBUtil.createCancellationSignal(), new Callable<List<PurchaseInfo>>() {
			public List<PurchaseInfo> call() throws Exception {
				Cursor _cursor = androidx.room.util.DBUtil.query(SubscriptionDaoImpl.this.database, _statement, false, (CancellationSignal)null);

				List<PurchaseInfo> _items;
				try {
					// Indices are looked up by name once per query and throw if a column is
					// absent, so the order of columns returned by SELECT * does not matter.
					int _cursorIndexOfPrimaryKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "primaryKey");
					int _cursorIndexOfSubscriptionStatusJson = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "subscriptionStatusJson");
					int _cursorIndexOfIsLocalPurchase = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isLocalPurchase");
					int _cursorIndexOfEmail = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "email");
					int _cursorIndexOfSku = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
					int _cursorIndexOfPurchaseToken = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseToken");
					int _cursorIndexOfIsEntitlementActive = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isEntitlementActive");
					int _cursorIndexOfWillRenew = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "willRenew");
					int _cursorIndexOfActiveUntilMillisec = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "activeUntilMillisec");
					int _cursorIndexOfIsFreeTrial = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isFreeTrial");
					int _cursorIndexOfIsGracePeriod = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isGracePeriod");
					int _cursorIndexOfIsAccountHold = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isAccountHold");
					int _cursorIndexOfIsPaused = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isPaused");
					int _cursorIndexOfAutoResumeTimeMillis = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "autoResumeTimeMillis");
					int _cursorIndexOfCancelReason = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cancelReason");
					// getCount sizes the list up front; an empty table yields an empty list, never
					// null.
					List<PurchaseInfo> _result = new ArrayList(_cursor.getCount());

					while(_cursor.moveToNext()) {
						int _tmpPrimaryKey = _cursor.getInt(_cursorIndexOfPrimaryKey);
						String _tmpItemJson = _cursor.getString(_cursorIndexOfSubscriptionStatusJson);
						// Any nonzero stored value reads back as true.
						boolean _tmpIsLocalPurchase = _cursor.getInt(_cursorIndexOfIsLocalPurchase) != 0;
						String _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
						String _tmpSku = _cursor.getString(_cursorIndexOfSku);
						String _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
						boolean _tmpIsActive = _cursor.getInt(_cursorIndexOfIsEntitlementActive) != 0;
						boolean _tmpWillAutoRenew = _cursor.getInt(_cursorIndexOfWillRenew) != 0;
						long _tmpActiveUntilMillisec = _cursor.getLong(_cursorIndexOfActiveUntilMillisec);
						boolean _tmpIsFreeTrial = _cursor.getInt(_cursorIndexOfIsFreeTrial) != 0;
						boolean _tmpIsGracePeriod = _cursor.getInt(_cursorIndexOfIsGracePeriod) != 0;
						boolean _tmpIsAccountHold = _cursor.getInt(_cursorIndexOfIsAccountHold) != 0;
						boolean _tmpIsPaused = _cursor.getInt(_cursorIndexOfIsPaused) != 0;
						long _tmpAutoResumeTimeMillis = _cursor.getLong(_cursorIndexOfAutoResumeTimeMillis);
						String _tmpCancelReason = _cursor.getString(_cursorIndexOfCancelReason);
						// Argument order must match the PurchaseInfo constructor; swapping two
						// values of the same type would still compile and mix up fields.
						PurchaseInfo _item = new PurchaseInfo(_tmpPrimaryKey, _tmpItemJson, _tmpIsLocalPurchase, _tmpEmail, _tmpSku, _tmpPurchaseToken, _tmpIsActive, _tmpWillAutoRenew, _tmpActiveUntilMillisec, _tmpIsFreeTrial, _tmpIsGracePeriod, _tmpIsAccountHold, _tmpIsPaused, _tmpAutoResumeTimeMillis, _tmpCancelReason);
						_result.add(_item);
					}

					_items = _result;
				} finally {
					_cursor.close();
					_statement.release();
				}

				return _items;
			}
		}, continuation);
	}

	@Override
	public Object insert(final PurchaseInfo subscriptionStatus, Continuation<? super Unit> continuation) {
		// true marks the work as transactional, so CoroutinesRoom runs it on the database's
		// transaction executor.
		return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
			public Unit call() throws Exception {
				SubscriptionDaoImpl.this.database.beginTransaction();

				Unit _result;
				try {
					// setTransactionSuccessful is reached only when the insert returns normally. endTransaction in the finally block
					// runs either way.
					SubscriptionDaoImpl.this.insertAdapter.insert(subscriptionStatus);
					SubscriptionDaoImpl.this.database.setTransactionSuccessful();
					_result = Unit.INSTANCE;
				} finally {
					SubscriptionDaoImpl.this.database.endTransaction();
				}

				return _result;
			}
		}, continuation);
	}

	@Override
	public kotlinx.coroutines.flow.Flow<List<PurchaseInfo>> observeAll() {
		// Acquired once per Flow rather than per run, since every re-query binds the same zero
		// arguments.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM subscriptions", 0);
		// createFlow runs the callable once on collection and again each time the invalidation
		// tracker reports a change to subscriptions, emitting a fresh list each time.
		return CoroutinesRoom.createFlow(this.database, false, new String[]{"subscriptions"}, new Callable<List<PurchaseInfo>>() {
			public List<PurchaseInfo> call() throws Exception {
				Cursor _cursor = androidx.room.util.DBUtil.query(SubscriptionDaoImpl.this.database, _statement, false, (CancellationSignal)null);

				List<PurchaseInfo> _items;
				try {
					int _cursorIndexOfPrimaryKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "primaryKey");
					int _cursorIndexOfSubscriptionStatusJson = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "subscriptionStatusJson");
					int _cursorIndexOfIsLocalPurchase = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isLocalPurchase");
					int _cursorIndexOfEmail = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "email");
					int _cursorIndexOfSku = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
					int _cursorIndexOfPurchaseToken = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseToken");
					int _cursorIndexOfIsEntitlementActive = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isEntitlementActive");
					int _cursorIndexOfWillRenew = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "willRenew");
					int _cursorIndexOfActiveUntilMillisec = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "activeUntilMillisec");
					int _cursorIndexOfIsFreeTrial = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isFreeTrial");
					int _cursorIndexOfIsGracePeriod = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isGracePeriod");
					int _cursorIndexOfIsAccountHold = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isAccountHold");
					int _cursorIndexOfIsPaused = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isPaused");
					int _cursorIndexOfAutoResumeTimeMillis = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "autoResumeTimeMillis");
					int _cursorIndexOfCancelReason = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cancelReason");
					List<PurchaseInfo> _result = new ArrayList(_cursor.getCount());

					while(_cursor.moveToNext()) {
						int _tmpPrimaryKey = _cursor.getInt(_cursorIndexOfPrimaryKey);
						String _tmpItemJson = _cursor.getString(_cursorIndexOfSubscriptionStatusJson);
						boolean _tmpIsLocalPurchase = _cursor.getInt(_cursorIndexOfIsLocalPurchase) != 0;
						String _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
						String _tmpSku = _cursor.getString(_cursorIndexOfSku);
						String _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
						boolean _tmpIsActive = _cursor.getInt(_cursorIndexOfIsEntitlementActive) != 0;
						boolean _tmpWillAutoRenew = _cursor.getInt(_cursorIndexOfWillRenew) != 0;
						long _tmpActiveUntilMillisec = _cursor.getLong(_cursorIndexOfActiveUntilMillisec);
						boolean _tmpIsFreeTrial = _cursor.getInt(_cursorIndexOfIsFreeTrial) != 0;
						boolean _tmpIsGracePeriod = _cursor.getInt(_cursorIndexOfIsGracePeriod) != 0;
						boolean _tmpIsAccountHold = _cursor.getInt(_cursorIndexOfIsAccountHold) != 0;
						boolean _tmpIsPaused = _cursor.getInt(_cursorIndexOfIsPaused) != 0;
						long _tmpAutoResumeTimeMillis = _cursor.getLong(_cursorIndexOfAutoResumeTimeMillis);
						String _tmpCancelReason = _cursor.getString(_cursorIndexOfCancelReason);
						PurchaseInfo _item = new PurchaseInfo(_tmpPrimaryKey, _tmpItemJson, _tmpIsLocalPurchase, _tmpEmail, _tmpSku, _tmpPurchaseToken, _tmpIsActive, _tmpWillAutoRenew, _tmpActiveUntilMillisec, _tmpIsFreeTrial, _tmpIsGracePeriod, _tmpIsAccountHold, _tmpIsPaused, _tmpAutoResumeTimeMillis, _tmpCancelReason);
						_result.add(_item);
					}

					_items = _result;
				} finally {
					// Only the cursor is closed here; the statement is reused by every re-run of
					// this callable.
					_cursor.close();
				}

				return _items;
			}

			protected void finalize() {
				// The pooled statement goes back only when this callable is garbage collected,
				// since no single run owns it.
				_statement.release();
			}
		});
	}

	@Override
	public Object insertAll(final List<PurchaseInfo> subscriptionStatuses, Continuation<? super Unit> continuation) {
		return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
			public Unit call() throws Exception {
				SubscriptionDaoImpl.this.database.beginTransaction();

				Unit _result;
				try {
					// The whole list goes in one transaction, so a row that fails rolls back the
					// rows before it; an empty list commits without any change.
					SubscriptionDaoImpl.this.insertAdapter.insert(subscriptionStatuses);
					SubscriptionDaoImpl.this.database.setTransactionSuccessful();
					_result = Unit.INSTANCE;
				} finally {
					SubscriptionDaoImpl.this.database.endTransaction();
				}

				return _result;
			}
		}, continuation);
	}

	@Override
	public Object deleteAll(Continuation<? super Unit> continuation) {
		return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
			public Unit call() throws Exception {
				// Acquired before the transaction begins and released after it ends in the finally
				// block, so the shared statement is freed even when the delete throws.
				SupportSQLiteStatement _stmt = SubscriptionDaoImpl.this.deleteAllStatement.acquire();
				SubscriptionDaoImpl.this.database.beginTransaction();

				Unit _result;
				try {
					_stmt.executeUpdateDelete();
					SubscriptionDaoImpl.this.database.setTransactionSuccessful();
					_result = Unit.INSTANCE;
				} finally {
					SubscriptionDaoImpl.this.database.endTransaction();
					SubscriptionDaoImpl.this.deleteAllStatement.release(_stmt);
				}

				return _result;
			}
		}, continuation);
	}

	@Override
	public void deleteById(final int id) {
		// Blocking call that runs on the calling thread after Room's check against use from a
		// suspending transaction's context.
		this.database.assertNotSuspendingTransaction();
		SupportSQLiteStatement _stmt = this.deleteByKeyStatement.acquire();
		_stmt.bindLong(1, (long)id);
		this.database.beginTransaction();

		try {
			// An id with no matching row deletes nothing and still commits.
			_stmt.executeUpdateDelete();
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
			this.deleteByKeyStatement.release(_stmt);
		}

	}

	@Override public Object updateAll(final List<PurchaseInfo> purchaseInfo, Continuation<? super Unit> continuation) {
		// withTransaction makes every step of updateAll commit together or not at all.
		return RoomDatabaseKt.withTransaction(database, new Function1<Continuation<? super Unit>, Object>() {
			public Object invoke(Continuation<? super Unit> d) {
				// The update steps come from ItemDao's default updateAll body, invoked with this
				// DAO as receiver and with the transaction's continuation.
				return ItemDao.DefaultImpls.updateAll(SubscriptionDaoImpl.this, purchaseInfo, d);
			}
		}, continuation);
	}
}
