/*
 * Shares one writable SQLite connection across callers and counts how many of them currently hold
 * it. initialize must run before getInstance, which otherwise throws. getInstance also sets the
 * Crashlytics logger that openDatabase uses. Each openDatabase call raises the count and each
 * release lowers it, and the connection closes when the count returns to zero. Calls must
 * therefore come in pairs.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class DatabaseManager{

        private static DatabaseManager instance;
        private static CallDatabaseHelper helper;
        private static FirebaseCrashlytics logger;

        private SQLiteDatabase database;
        /**
         * Number of callers that currently hold the connection.
         */
        private int openCount;

        public static synchronized DatabaseManager getInstance() {
            if (instance == null)
                throw new IllegalStateException(DatabaseManager.class.getSimpleName() + " is not initialized," + " call initialize(..) method first.");
            logger = FirebaseCrashlytics.getInstance();
            return instance;
        }

        public static synchronized void initialize(Context context){
            if (instance == null) {
                instance = new DatabaseManager();
                helper = new CallDatabaseHelper(context);
            }
        }

        public static synchronized boolean isInitialized(){
            return !(instance == null);
        }

        public synchronized void release() {
            openCount--;
            if(openCount == 0){
                if (database != null)
                    database.close();
            }
        }


        /**
         * The first holder opens the connection, and later holders reuse it.
         */
        public synchronized SQLiteDatabase openDatabase() {
            logger.log("DBM->OPDB");
            openCount++;
            if(openCount == 1) {
                try {
                    database = helper.getWritableDatabase();
                }catch(Exception e){
                    logger.recordException(e);
                }
            }
            if(database != null && database.isOpen()){
                return this.database;
            }else{
                // When the connection is missing or was closed, the count drops back to 1 and a
                // fresh open is tried. The method returns null if that open also fails.
                if(openCount > 1)
                    openCount = 1;
                try {
                    database = helper.getWritableDatabase();
                }catch(Exception e){
                    logger.recordException(e);
                }
                return database;
            }
        }
}
