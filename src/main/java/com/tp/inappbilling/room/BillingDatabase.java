/*
 * Declares the Room database that holds the subscriptions table and hands out one shared instance
 * of it. DatabaseProvider.getDatabase builds the instance on first use from the application
 * context, with the version 4 to 5 migration registered, then keeps returning it from the volatile
 * INSTANCE field. getInstance reads that field directly, so it is null until something builds or
 * sets an instance. setInstance replaces the instance that later getDatabase calls return.
 */
package com.tp.inappbilling.room;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.tp.inappbilling.room.dao.ItemDao;

abstract public class BillingDatabase extends RoomDatabase {

	public static final DatabaseProvider provider = new DatabaseProvider();

	private static final String databaseName = "subscriptions-db";
	private static final Migration4To5 migration4To5 = new Migration4To5();

	// Adds the cancelReason column; a failure is only logged.
	static public final class Migration4To5 extends Migration {
		public Migration4To5() {
			super(4, 5);
		}

		@Override
		public void migrate(SupportSQLiteDatabase database) {
			try {
				// SQLite needs a non-null default to add a NOT NULL column, so rows that already
				// exist get an empty string.
				database.execSQL("ALTER TABLE `subscriptions` ADD COLUMN `cancelReason` TEXT NOT NULL DEFAULT '' ");
			} catch (SQLiteException e) {
				Log.d("BillingDatabase", "Altering Subscriptions " + e.getMessage());
			}
		}
	}

	private static volatile BillingDatabase INSTANCE;

	public static final class DatabaseProvider { // singleton

		private DatabaseProvider() {
		}

		/**
		 * Gets the database singleton instance.
		 *
		 * @param context Any {Context}
		 */
		public final BillingDatabase getDatabase(final Context context) {
			BillingDatabase instance = INSTANCE;
			if (instance == null) {
				synchronized (this) {
					// Re-read under the lock because another thread may have built the database
					// between the first check and this point.
					instance = INSTANCE;
					if (instance == null) {
						// Using the application context keeps the long-lived instance from holding
						// on to whichever context was passed in.
						instance = provider.buildDatabase(context.getApplicationContext());
						INSTANCE = instance;
					}
				}
			}
			return instance;
		}

		/**
		 * Builds the database.
		 */
		private BillingDatabase buildDatabase(final Context context) {
			RoomDatabase.Builder databaseBuilder = Room.databaseBuilder(context, BillingDatabase.class, databaseName);
			databaseBuilder.addMigrations(getMigration4To5());
			return (BillingDatabase) databaseBuilder.build();
		}
	}

	public abstract ItemDao subscriptionDao();

	public static Migration4To5 getMigration4To5() {
		return migration4To5;
	}

	public static BillingDatabase getInstance() {
		return INSTANCE;
	}

	public static void setInstance(final BillingDatabase instance) {
		BillingDatabase.INSTANCE = instance;
	}

	public static String getDatabaseName() {
		return databaseName;
	}
}
