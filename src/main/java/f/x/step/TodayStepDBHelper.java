/*
 * Opens the step.db SQLite database at version 1 and owns the single step table that
 * StepSensorBase reads and writes. onCreate builds the table when the database is first created.
 * onUpgrade drops and rebuilds it, so a version change discards all stored rows.
 */
package f.x.step;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class TodayStepDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "TodayStepDBHelper";

    private static final String DATABASE_NAME = "step.db";
    private static final String TABLE_NAME = "step";
    private static final int VERSION = 1;
    private static final String DATE_PATTERN_YYYY_MM_DD = "yyyy-MM-dd";

    private static final String PRIMARY_KEY = "_id";
    private static final String SQL_QUERY_STEP = "SELECT * FROM step WHERE date = ? AND step = ?";
    public static final String DATE = "date";
    public static final String STEP = "step";
    private static final String SQL_QUERY_STEP_BY_DATE = "SELECT * FROM step WHERE date = ?";
    private static final String SQL_QUERY_ALL = "SELECT * FROM step";
    private static final String SQL_DELETE_TODAY = "DELETE FROM step WHERE date = ?";
    /**
     * Each row has an autoincrement _id, a date text, and a step column declared long, which
     * SQLite gives numeric affinity.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + PRIMARY_KEY
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + DATE + " TEXT, " + STEP + " long);";
    private static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private int mLimit = -1;


    public TodayStepDBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);

    }


    /**
     * Drops the table through a writable handle; the table is not rebuilt here, only by onCreate
     * or onUpgrade.
     */
    public void deleteTable() {
        getWritableDatabase().execSQL(SQL_DELETE_TABLE);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On the database being opened; getWritableDatabase here would open it again and throw.
        db.execSQL(SQL_DELETE_TABLE);
        // Rebuilds the table, now empty, on the same handle.
        onCreate(db);
    }
}
