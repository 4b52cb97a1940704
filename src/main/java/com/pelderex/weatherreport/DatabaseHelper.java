/*
 * Opens the app's city database through SQLiteOpenHelper at version 1. When the helper finds no
 * schema version recorded, it creates the weather_days table, which holds one row per city per
 * day. Every caller builds its own helper on this one file.
 */
package com.pelderex.weatherreport;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 打开复制到数据库目录的城市数据库syscity.db，首次打开时在其中创建weather_days表
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * onUpgrade is empty, so raising this number would run no schema change.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, WeatherUtil.DATABASE_FILE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only weather_days is created here. Every column is TEXT except the integer key and
		// city_order, so dates and temperatures are stored and compared as strings.
		db.execSQL("CREATE TABLE " + WeatherDaysTable.TABLE_NAME + " ("
				+ WeatherDaysTable._ID + " INTEGER PRIMARY KEY,"
				+ WeatherDaysTable.CITY_CODE + " TEXT,"
				+ WeatherDaysTable.CITY_NAME + " TEXT,"
				+ WeatherDaysTable.WEATHER_DATE + " TEXT,"
				+ WeatherDaysTable.REFRESH_NUM + " TEXT,"
				+ WeatherDaysTable.CITY_ORDER + " INTEGER,"
				+ WeatherDaysTable.CURRENT_TEMP + " TEXT,"
				+ WeatherDaysTable.SECTION_TEMP + " TEXT,"
				+ WeatherDaysTable.HUMIDITY + " TEXT,"
				+ WeatherDaysTable.WEATHER_DAY + " TEXT,"
				+ WeatherDaysTable.WEATHER_NIGHT + " TEXT,"
				+ WeatherDaysTable.WEATHER_DAY_IMG + " TEXT,"
				+ WeatherDaysTable.WEATHER_NIGHT_IMG + " TEXT,"
				+ WeatherDaysTable.WIND_TYPE + " TEXT,"
				+ WeatherDaysTable.WIND_LEVEL + " TEXT,"
				+ WeatherDaysTable.UPDATE_TIME + " TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
