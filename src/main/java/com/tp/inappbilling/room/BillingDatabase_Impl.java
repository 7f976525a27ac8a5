/*
 * Concrete Room database for schema version 5 with one table, subscriptions. Room calls
 * createOpenHelper, whose delegate creates the table in a fresh file and runs hooks around
 * migrations. On every open it checks the real table against the expected column list before the
 * database is used. onOpen stores the open database and starts the invalidation tracker, which
 * watches subscriptions so observing queries re-run after writes. subscriptionDao lazily creates
 * one SubscriptionDaoImpl per database object and returns it on later calls.
 */
package com.tp.inappbilling.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.tp.inappbilling.room.dao.ItemDao;
import com.tp.inappbilling.room.dao.SubscriptionDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class BillingDatabase_Impl extends BillingDatabase {
	private volatile ItemDao _subscriptionDao;

	@Override
	protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
		// The version 5 passed here must match the end version of the registered migration,
		// otherwise opening a version 4 file finds no migration path.
		final RoomOpenHelper databaseMetadata = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
			public void createAllTables(final SupportSQLiteDatabase _db) {
				// This column list must stay in step with the expected columns in onValidateSchema below and with
				// the insert column order in SubscriptionDaoImpl. Unlike the migration, it gives
				// cancelReason no default.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `subscriptions` (`primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subscriptionStatusJson` TEXT, `isLocalPurchase` INTEGER NOT NULL, `email` TEXT, `sku` TEXT NOT NULL, `purchaseToken` TEXT NOT NULL, `isEntitlementActive` INTEGER NOT NULL, `willRenew` INTEGER NOT NULL, `activeUntilMillisec` INTEGER NOT NULL, `isFreeTrial` INTEGER NOT NULL, `isGracePeriod` INTEGER NOT NULL, `isAccountHold` INTEGER NOT NULL, `isPaused` INTEGER NOT NULL, `autoResumeTimeMillis` INTEGER NOT NULL, `cancelReason` TEXT NOT NULL)");
				_db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// Stores the identity hash, which the helper compares on open with the first hash
				// passed to RoomOpenHelper below; the two strings must stay identical.
				_db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f42dea7dfd6a054010c7c6d345bbae1d')");
			}

			// Used when Room rebuilds the file destructively: the table is dropped and each
			// registered callback is told, in registration order.
			public void dropAllTables(final SupportSQLiteDatabase _db) {
				_db.execSQL("DROP TABLE IF EXISTS `subscriptions`");
				if (BillingDatabase_Impl.this.mCallbacks != null) {
					int _size = BillingDatabase_Impl.this.mCallbacks.size();
					for (int _i = 0; _i < _size; _i++) {
						BillingDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
					}
				}
			}

			protected void onCreate(final SupportSQLiteDatabase _db) {
				if (BillingDatabase_Impl.this.mCallbacks != null) {
					int _size = BillingDatabase_Impl.this.mCallbacks.size();
					for (int _i = 0; _i < _size; _i++) {
						BillingDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
					}
				}
			}

			public void onOpen(final SupportSQLiteDatabase _db) {
				// mDatabase is set before the invalidation tracker is initialised, and both happen
				// before user callbacks run, so callbacks see a database whose tracker is ready.
				BillingDatabase_Impl.this.mDatabase = _db;
				BillingDatabase_Impl.this.internalInitInvalidationTracker(_db);
				if (BillingDatabase_Impl.this.mCallbacks != null) {
					int _size = BillingDatabase_Impl.this.mCallbacks.size();
					for (int _i = 0; _i < _size; _i++) {
						BillingDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
					}
				}
			}

			public void onPostMigrate(final SupportSQLiteDatabase _db) {
			}

			public void onPreMigrate(final SupportSQLiteDatabase _db) {
				androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
			}

			protected RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
				// One entry per table column, 15 in all; the Column arguments are name, SQL type,
				// not-null flag, primary key position (1 only for primaryKey, 0 otherwise),
				// default value and origin.
				final HashMap<String, androidx.room.util.TableInfo.Column> _columnsSubscriptions = new HashMap(15);
				_columnsSubscriptions.put("primaryKey", new androidx.room.util.TableInfo.Column("primaryKey", "INTEGER", true, 1, null, 1));
				_columnsSubscriptions.put("subscriptionStatusJson", new androidx.room.util.TableInfo.Column("subscriptionStatusJson", "TEXT", false, 0, null, 1));
				_columnsSubscriptions.put("isLocalPurchase", new androidx.room.util.TableInfo.Column("isLocalPurchase", "INTEGER", true, 0, null, 1));
				_columnsSubscriptions.put("email", new androidx.room.util.TableInfo.Column("email", "TEXT", false, 0, null, 1));
				_columnsSubscriptions.put("sku", new androidx.room.util.TableInfo.Column("sku", "TEXT", true, 0, null, 1));
				_columnsSubscriptions.put("purchaseToken", new androidx.room.util.TableInfo.Column("purchaseToken", "TEXT", true, 0, null, 1));
				_columnsSubscriptions.put("isEntitlementActive", new androidx.room.util.TableInfo.Column("isEntitlementActive", "INTEGER", true, 0, null, 1));
				_columnsSubscriptions.put("willRenew", new androidx.room.util.TableInfo.Column("willRenew", "INTEGER", true, 0, null, 1));
				_columnsSubscriptions.put("activeUntilMillisec", new androidx.room.util.TableInfo.Column("activeUntilMillisec", "INTEGER", true, 0, null, 1));
				_columnsSubscriptions.put("isFreeTrial", new androidx.room.util.TableInfo.Column("isFreeTrial", "INTEGER", true, 0, null, 1));
				_columnsSubscriptions.put("isGracePeriod", new androidx.room.util.TableInfo.Column("isGracePeriod", "INTEGER", true, 0, null, 1));
				_columnsSubscriptions.put("isAccountHold", new androidx.room.util.TableInfo.Column("isAccountHold", "INTEGER", true, 0, null, 1));
				_columnsSubscriptions.put("isPaused", new androidx.room.util.TableInfo.Column("isPaused", "INTEGER", true, 0, null, 1));
				_columnsSubscriptions.put("autoResumeTimeMillis", new androidx.room.util.TableInfo.Column("autoResumeTimeMillis", "INTEGER", true, 0, null, 1));
				_columnsSubscriptions.put("cancelReason", new androidx.room.util.TableInfo.Column("cancelReason", "TEXT", true, 0, null, 1));
				final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysSubscriptions = new HashSet(0);
				final HashSet<androidx.room.util.TableInfo.Index> _indicesSubscriptions = new HashSet(0);
				final androidx.room.util.TableInfo _infoSubscriptions = new androidx.room.util.TableInfo("subscriptions", _columnsSubscriptions, _foreignKeysSubscriptions, _indicesSubscriptions);
				// Reads the table as it actually exists in the file, including columns added by
				// migrations.
				final androidx.room.util.TableInfo _existingSubscriptions = androidx.room.util.TableInfo.read(_db, "subscriptions");
				// Any difference in columns, foreign keys or indices makes validation fail, and
				// the message lists the expected and found schemas so a mismatched migration can
				// be spotted.
				if (!_infoSubscriptions.equals(_existingSubscriptions)) {
					return new RoomOpenHelper.ValidationResult(false, "subscriptions(com.tp.inappbilling.model.SubscriptionStatus).\n Expected:\n" + _infoSubscriptions + "\n Found:\n" + _existingSubscriptions);
				}
				return new RoomOpenHelper.ValidationResult(true, null);
			}
		}, "f42dea7dfd6a054010c7c6d345bbae1d", "4d0c02e2ac9fcc776d0a338e859bc67e");
		final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(config.context);
		_sqliteConfigBuilder.name(config.name);
		_sqliteConfigBuilder.callback(databaseMetadata);
		final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
		// The actual SQLite helper comes from the factory in the configuration Room was built
		// with; this code only supplies the name and the callback.
		final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
		return _helper;
	}

	protected InvalidationTracker createInvalidationTracker() {
		final HashMap<String, String> _shadowTablesMap = new HashMap(0);
		final HashMap<String, Set<String>> _viewTables = new HashMap(0);
		// Only subscriptions is tracked; the flow from SubscriptionDaoImpl.observeAll listens on
		// this name, so a table left out here would never trigger re-queries.
		return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "subscriptions");
	}

	@Override
	protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
		final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap();
		// The DAO needs no type converters, since getDependencies returns an empty list.
		_typeConvertersMap.put(ItemDao.class, SubscriptionDaoImpl.getDependencies());
		return _typeConvertersMap;
	}

	/**
	 * Deletes every subscription row in one transaction. Like every Room query it must not run on
	 * the main thread.
	 */
	@Override
	public void clearAllTables() {
		super.assertNotMainThread();
		final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
		try {
			super.beginTransaction();
			_db.execSQL("DELETE FROM `subscriptions`");
			super.setTransactionSuccessful();
		} finally {
			super.endTransaction();
			// The full WAL checkpoint runs after the transaction ends so the deleted pages are
			// written back to the main file before VACUUM.
			_db.query("PRAGMA wal_checkpoint(FULL)").close();
			// VACUUM fails inside a transaction, so it is skipped when an outer transaction is
			// still open on this connection.
			if (!_db.inTransaction()) {
				_db.execSQL("VACUUM");
			}
		}
	}

	@Override
	public ItemDao subscriptionDao() {
		if (_subscriptionDao != null) {
			return _subscriptionDao;
		} else {
			synchronized (this) {
				// Checked again inside the lock so two threads racing past the first check still
				// share one DAO object.
				if(_subscriptionDao == null) {
					_subscriptionDao = new SubscriptionDaoImpl(this);
				}
				return _subscriptionDao;
			}
		}
	}
}
