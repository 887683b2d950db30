/*
 * Base for step-counter sensor listeners that keeps step counts in the local step table, keyed by
 * date. Subclasses supply registerStepListener and unregisterStep. registerStep fetches the
 * SensorManager before calling registerStepListener, so the subclass can use it. updateStep is the
 * write path: it counts calls and, every 31st call, inserts a row for today and resets the shared
 * static CURRENT_STEP. Reads add up all rows stored for a date, and clearCapacity deletes rows by
 * date.
 */
package f.x.step;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 计步传感器基类.
 */
public abstract class StepSensorBase implements SensorEventListener {
    /** 当前实时步数 */
    public static int CURRENT_STEP = 0;
    /**
     * Returned by registerStep; this class never sets it, so it stays false unless
     * registerStepListener changes it.
     */
    public boolean isAvailable = false;
    protected Context context;
    private static final String DATE_PATTERN_YYYY_MM_DD = "yyyy-MM-dd";
    private static final int DB_SAVE_COUNTER = 30;
    private static final String SQL_QUERY_STEP_BY_DATE = "SELECT * FROM step WHERE date = ?";
    private static final String SQL_QUERY_ALL = "SELECT * FROM step";
    private static final String SQL_DELETE_TODAY = "DELETE FROM step WHERE date = ?";
    public static final String TABLE_NAME = "step";
    /**
     * Column names come from TodayStepDBHelper, so inserts and queries here match the table it
     * creates.
     */
    public static final String DATE = TodayStepDBHelper.DATE;
    public static final String STEP = TodayStepDBHelper.STEP;
    /** 用于计数保存数据库次数 */
    private int mDbSaveCount = 0;
    /**
     * Set to today's date each time saveStep runs.
     */
    public String mDate;
    public SensorManager sensorManager;
    private TodayStepDBHelper databaseHelper;

    public StepSensorBase(Context context) {
        this.context = context;
        databaseHelper = new TodayStepDBHelper(context);
    }


    /**
     * 读取指定日期的步数
     * @param date 日期
     * @return 对于日期存在记录时为步数，不存在记录时为 0 .
     */
    private int getStepCountByDate(String date) {
        // Adds up every row for the date, because saveStep inserts a new row on each save rather
        // than updating one; a date with no rows gives 0.
        int count = 0;
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery(SQL_QUERY_STEP_BY_DATE, new String[]{date});
        while (cursor.moveToNext()) {
            long step = cursor.getLong(cursor.getColumnIndex(STEP));
            count += step;
        }
        cursor.close();
        return count;
    }

    /**
     * 清理数据库
     * <ul>
     * <li>清理日期比今日晚一天以上的数据</li>
     * </ul>
     */
    public void clearCapacity() {
        // Midnight of today, parsed back from its yyyy-MM-dd string, is the base for each row's
        // offset.
        long today = DateUtils.getDateMillis(getTodayDate(), DATE_PATTERN_YYYY_MM_DD);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery(SQL_QUERY_ALL, new String[]{});
        List<String> oldRecords = new ArrayList<>();
        while (cursor.moveToNext()) {
            String date = cursor.getString(cursor.getColumnIndex(DATE));
            // A row whose date fails to parse gets 0 from getDateMillis, so its interval is
            // negative and the row is kept.
            long interval = DateUtils.getDateMillis(date, DATE_PATTERN_YYYY_MM_DD) - today;
            // Only dates more than one full day after today qualify. With today as the base,
            // tomorrow gives exactly 86400000 and is kept, while the day after gives 172800000 and
            // is deleted.
            if (interval > 24 * 60 * 60 * 1000) {
                // Each date is collected once and deleted after the cursor is closed; one DELETE
                // per date removes all of that date's rows.
                if (!oldRecords.contains(date)) {
                    oldRecords.add(date);
                }
            }
        }
        cursor.close();
        for (String date : oldRecords) {
            databaseHelper.getWritableDatabase().execSQL(SQL_DELETE_TODAY, new String[]{date});
        }
    }

    /**
     * 获取日期 yyyy-MM-dd .
     * @param millis ms
     */
    protected String getDateString(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN_YYYY_MM_DD);
        return simpleDateFormat.format(date);
    }

    /** 获取实时步数 */
    public int getLiveStep() {
        System.out.println("------------------------步数获取---->>>" + String.valueOf(CURRENT_STEP));
        return CURRENT_STEP;
    }

    /** @return 日期 yyyy-MM-dd */
    protected String getTodayDate() {
        return getDateString(System.currentTimeMillis());
    }

    public int getTodayStepCount() {
        return getStepCountByDate(getTodayDate());
    }

    public int getYesterdayStepCount() {
        // Yesterday is found by stepping back 24 hours from now and formatting that instant as
        // yyyy-MM-dd.
        return getStepCountByDate(getDateString(System.currentTimeMillis() - 1000 * 60 * 60 * 24));
    }

    protected abstract void registerStepListener();

    /**
     * 注册计步监听.
     */
    public boolean registerStep() {
        // 注销已有监听
        if (sensorManager != null) {
            // Dropping the previous registration first keeps this listener from being registered
            // twice on repeated calls.
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        registerStepListener();
        // This is whatever value registerStepListener left in isAvailable.
        return isAvailable;
    }

    public abstract void unregisterStep();

    /**
     * save to db .
     * @param step steps
     */
    public void saveStep(int step) {
        mDate = getTodayDate();
        ContentValues values = new ContentValues();
        values.put(DATE, mDate);
        values.put(STEP, step);
        // Always inserts; earlier rows for the same date stay and are added up by the read
        // methods.
        databaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    public void updateStep(int step) {
        System.out.println("------------------------步数更新---->>>" + String.valueOf(step));
        // With the limit at 30, calls 1 to 30 raise the counter from 0 to 30. The 31st call resets
        // it, stores the given step and clears CURRENT_STEP, so one row is written per 31 calls.
        if (DB_SAVE_COUNTER > mDbSaveCount) {
            mDbSaveCount++;
        } else {
            mDbSaveCount = 0;
            saveStep(step);
            CURRENT_STEP = 0;
        }
    }
}
