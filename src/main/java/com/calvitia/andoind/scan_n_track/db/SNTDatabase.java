package com.calvitia.andoind.scan_n_track.db;

import android.content.Context;

import j0.i0_2;
import j0.j0_2;

import data.QRDataDao;
import data.UsedQRCodeDao;

import n0.p_2;

public abstract class SNTDatabase extends j0_2 {
    private static SNTDatabase instance;

    public abstract QRDataDao qrDataDao();
    public abstract UsedQRCodeDao usedQRCodeDao();

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Builds the database once from the application context, so the static field never holds an
     * activity. Later calls return the same object until clearInstance clears it.
     */
    public static SNTDatabase getInstance(Context context) {
        if(null == instance) {
            instance = i0_2.a(context.getApplicationContext(), SNTDatabase.class, "snt-database")
                    .a()
                    .c()
                    .b();
        }
        return instance;
    }

    static final k0.a_2 MIGRATION_1_2 = new k0.a_2(1, 2) {
        @Override
        public void a(p_2 database) {
            database.j("CREATE TABLE IF NOT EXISTS `AutoSuggestQRCodes` (id TEXT NOT NULL, `code` TEXT NOT NULL, PRIMARY KEY(`code`))");
        }
    };

    static final k0.a_2 MIGRATION_2_3 = new k0.a_2(2, 3) {
        @Override
        public void a(p_2 database) {
            // The new columns are nullable, so rows already present read NULL in them.
            database.j("ALTER TABLE QRData ADD COLUMN formTitle TEXT NULL");
            database.j("ALTER TABLE QRData ADD COLUMN fieldType INTEGER NULL");
            database.j("ALTER TABLE QRData ADD COLUMN skipScanningCompletionScreen INTEGER NULL");
        }
    };

    static final k0.a_2 MIGRATION_3_4 = new k0.a_2(3, 4) {
        @Override
        public void a(p_2 database) {
            // Rows already in UsedQRCode are discarded, not copied, when upgrading from version 3.
            database.j("DROP TABLE IF EXISTS `UsedQRCode`");
            database.j("CREATE TABLE IF NOT EXISTS `UsedQRCode` (id TEXT NOT NULL, `code` TEXT NOT NULL, PRIMARY KEY(`code`))");
        }
    };

    static final k0.a_2 MIGRATION_4_5 = new k0.a_2(4, 5) {
        @Override
        public void a(p_2 database) {
            // Recreates the table keyed by an integer id instead of by code. Every stored row is
            // lost on this step.
            database.j("DROP TABLE IF EXISTS `UsedQRCode`");
            database.j("CREATE TABLE IF NOT EXISTS `UsedQRCode` (id INTEGER NOT NULL, `code` TEXT NOT NULL, PRIMARY KEY(`id`))");
        }
    };

}
