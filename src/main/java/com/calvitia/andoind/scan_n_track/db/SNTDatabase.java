/*
 * Keeps one shared Room database for the app, built on the first getInstance call and handing out
 * the DAOs for stored QR data and used QR codes. It also holds hand-written SQL steps for schema
 * versions 1 through 5.
 */
package com.calvitia.andoind.scan_n_track.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import data.QRDataDao;
import data.UsedQRCodeDao;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class SNTDatabase extends RoomDatabase {
    /**
     * Cached database; getInstance and clearInstance both lock on the class, so reads and writes
     * of this field never overlap.
     */
    private static SNTDatabase instance;

    public abstract QRDataDao qrDataDao();
    public abstract UsedQRCodeDao usedQRCodeDao();

    public static synchronized void clearInstance() {
        instance = null;
    }

    public static synchronized SNTDatabase getInstance(Context context) {
        if(null == instance) {
            // The application context keeps the cached database from holding an Activity;
            // allowMainThreadQueries lets DAO calls run on the UI thread, and
            // fallbackToDestructiveMigration lets Room drop and rebuild tables, losing stored
            // rows, when it finds no migration path.
            instance = Room.databaseBuilder(context.getApplicationContext(), SNTDatabase.class, "snt-database")
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }

    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `AutoSuggestQRCodes` (id TEXT NOT NULL, `code` TEXT NOT NULL, PRIMARY KEY(`code`))");
        }
    };

    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Each added column is nullable, so existing QRData rows simply get NULL in it.
            database.execSQL("ALTER TABLE QRData ADD COLUMN formTitle TEXT NULL");
            database.execSQL("ALTER TABLE QRData ADD COLUMN fieldType INTEGER NULL");
            database.execSQL("ALTER TABLE QRData ADD COLUMN skipScanningCompletionScreen INTEGER NULL");
        }
    };

    static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Dropping first discards any old UsedQRCode rows; IF NOT EXISTS alone would keep the
            // old layout.
            database.execSQL("DROP TABLE IF EXISTS `UsedQRCode`");
            database.execSQL("CREATE TABLE IF NOT EXISTS `UsedQRCode` (id TEXT NOT NULL, `code` TEXT NOT NULL, PRIMARY KEY(`code`))");
        }
    };

    static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Rebuilt again with an integer id as the primary key in place of code, so two rows
            // may now share a code value.
            database.execSQL("DROP TABLE IF EXISTS `UsedQRCode`");
            database.execSQL("CREATE TABLE IF NOT EXISTS `UsedQRCode` (id INTEGER NOT NULL, `code` TEXT NOT NULL, PRIMARY KEY(`id`))");
        }
    };

}
