/*
 * Splash screen that, on first run, copies the bundled city database from a raw resource into the
 * app's database directory. If a network is available, it refreshes stored forecasts on a
 * background thread, and after about one second it opens CityWeatherListActivity. The refresh runs
 * getNeedUpdatCitys, then autoUpdateThread, then autoUpdate. For each city code, autoUpdate reads
 * the city's name and order, fetches and parses two responses, then deletes and reinserts that
 * city's weather_days rows. The field cityOrder is shared state: autoUpdate sets it just before
 * saveDataToDatabase writes it into every new row, so those two calls must stay in that order.
 */
package com.pelderex.weatherreport;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//启动页：首次运行时将内置的城市数据库复制到应用的数据库目录，然后跳转到城市天气列表
public class MainActivity extends Activity {

	private static final String TAG = "MainActivity";
	private DatabaseHelper mOpenHelper;
	private Context mContext;
	/**
	 * Read in onCreate to work out how long the splash has already been showing.
	 */
	private long startTime;// start time 
	private int cityOrder;//便于更新后，对于城市的order不会存在变化
	private static final int  PROGRESS_DIALOG = 1;//表示progressDialog的ID，f方便调用
	
	private static final int STATE_ERROR = -1;
	private static final int STATE_FINISH = 1;
	
	/**
	 * Created with no looper argument while the activity is built on the main thread, so the
	 * posted Runnable r runs on the main thread.
	 */
	private Handler handler = new Handler();
	int  second=0;
	
	
	private boolean isNeedToUpdate = false;//此标志位，用来设置是否要更新城市列表中的信息
	
	private boolean netWorkStatus = false;//网络状态标志
	
	//跳转到城市天气列表，并结束当前页面
	Runnable r = new Runnable() {
		@Override
		public void run() {
			Intent cityList = new Intent();
			cityList.setClass(mContext, CityWeatherListActivity.class);
			startActivity(cityList);
			// Finishing removes the splash from the back stack, so pressing back in the list does
			// not return here.
			MainActivity.this.finish();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);   
		connectivityManager.getActiveNetworkInfo();
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		startTime = System.currentTimeMillis();
		
		// A missing database file is the first-run test, so the bundled data is copied only once
		// and never overwrites later updates.
		File dbFile = getDatabasePath(WeatherUtil.DATABASE_FILE_NAME);
		if(!dbFile.exists()){
			copyAndCreateDatabases();
			mOpenHelper = new DatabaseHelper(mContext);//只是为了创建数据库,所以后期再实际打开
			mOpenHelper.getWritableDatabase();
			mOpenHelper.close();
		}
		// getActiveNetworkInfo returns null when there is no active network, and then
		// netWorkStatus stays false and no update starts.
		if(connectivityManager.getActiveNetworkInfo()!=null){
			netWorkStatus = connectivityManager.getActiveNetworkInfo().isAvailable(); //和当前网络的连接状态
		}
		if(netWorkStatus){
			// The update thread is not waited for, so the jump below can open the list while rows
			// are still being replaced.
			new autoUpdateThread(getNeedUpdatCitys()).start();
		}
		
		if(!isNeedToUpdate){
			long endTime = System.currentTimeMillis();	
			//启动页至少停留约1秒后再跳转
			handler.postDelayed(r, 1000 - (endTime - startTime));
		}
	}

	/**
	 * 根据已有的城市名称列表，获取所有城市的天气，并且更新到数据库中去
	 * @param cityCodeList
	 */
	public void autoUpdate(ArrayList<String> cityCodeList) {
		// Each city is handled on its own, so a failed download or parse for one city leaves its
		// old rows in place and moves on to the next.
		int len = cityCodeList.size();
		for(int i=0; i<len; i++){
			String cityCode = cityCodeList.get(i);
			List<WeatherInfoModel> modelList = new ArrayList<WeatherInfoModel>();//每个城市重新开始，下载失败时不会沿用上一个城市的数据
			WeatherJsonParse weatherJsonParse = new WeatherJsonParse();
			String jsonStr = weatherJsonParse.getWeatherRequestResponse(WeatherUtil.BASE_URL1, cityCode);
			String jsonStr2 = weatherJsonParse.getWeatherRequestResponse(WeatherUtil.BASE_URL2, cityCode);
			
			WeatherInfoModel cityInfo = getCityCommonInfo(cityCode);
			
			// Both responses are needed; if either is null, modelList stays empty and nothing is
			// written for this city.
			if(jsonStr!=null && jsonStr2!=null){
				modelList = WeatherJsonParse.parseReceive(jsonStr, jsonStr2, cityInfo.getCityName());
			}
			// Old rows are deleted only when new data exists, and deletion happens before
			// insertion, so the city ends up with only the new rows.
			if(modelList.size() > 0){
				cityOrder = cityInfo.getCityOrder();
				deletDataFromDatabase(cityCode);
				saveDataToDatabase(modelList);
			}
		}
	}
	
	/**
	 * Runs autoUpdate off the main thread, because it does network requests and database writes
	 * for every listed city.
	 */
	class autoUpdateThread extends Thread{
		
		ArrayList<String> cityList;
		
		public autoUpdateThread(ArrayList<String> cityList){
			this.cityList = cityList;
		}
		
		@Override
		public void run(){
			
			autoUpdate(cityList);
			
		}
		
		
	}
	/**
	 * 获取需要更新的城市名称列表
	 * @return
	 */
	private ArrayList<String> getNeedUpdatCitys() {
		ArrayList<String> cityList = new ArrayList<String>();
		DatabaseHelper mOpenHelper = new DatabaseHelper(mContext);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Date dateNow = new Date();
		String dateNowStr = WeatherUtil.dateFormatDateTime.format(dateNow).substring(0, 10);//取得当天日期部分，用于匹配当天的更新记录
		// The subquery excludes codes whose update_time contains today's date string, so a city
		// already refreshed today is not fetched again.
		String sql = "select distinct city_code from "+WeatherDaysTable.TABLE_NAME+"  where " +
				WeatherDaysTable.CITY_CODE + " not in " +
						"(select distinct  "+WeatherDaysTable.CITY_CODE+" where "+WeatherDaysTable.UPDATE_TIME+" like '%"+dateNowStr+"%');";
		Cursor cursor = db.rawQuery(sql, null);
		// With no matching rows the list is empty, and autoUpdate then loops zero times.
		if(cursor!=null && cursor.getCount()>0){
			while(cursor.moveToNext()){
				String cityCode = cursor.getString(cursor.getColumnIndex(WeatherDaysTable.CITY_CODE));
				cityList.add(cityCode);
			}
		}
		cursor.close();
		db.close();
		mOpenHelper.close();
		return cityList;
	}
	
	public boolean copyAndCreateDatabases(){
		// mkdir below creates only this last directory, so its parent must already exist.
		File dir = getDatabasePath(WeatherUtil.DATABASE_FILE_NAME).getParentFile();
		Log.v(TAG, "dir exists is"+dir.exists());
		boolean isDirReady = true;
		if(!dir.exists()){//创建一个文件夹
			isDirReady = dir.mkdir();
			Log.v(TAG, "isDirReady is"+isDirReady);
		}
		
		if(isDirReady){//目录已存在或创建成功
			InputStream dbInputStream = this.getResources().openRawResource(R.raw.syscity);
			try {
				Log.v(TAG, "available"+dbInputStream.available());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				// Opening the stream creates the file, or truncates it if it exists, before the
				// raw bytes are copied in.
				FileOutputStream fos = new FileOutputStream(getDatabasePath(WeatherUtil.DATABASE_FILE_NAME));
				byte[] buffer = new byte[1024];
				int count = 0;//循环读取输入流，并写入到输出留中去
				
				// Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the
				// loop.
				while((count = dbInputStream.read(buffer))>0){
					fos.write(buffer, 0, count);
				}
				fos.close();
				dbInputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        // Failures are only printed, and onCreate ignores the returned value.
        return true;
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case PROGRESS_DIALOG:
			// ProgressDialog.show builds and shows an indeterminate dialog with an empty title and
			// the loading_wait text.
			dialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading_wait), true);
		default:
			break;
		}
		return dialog;
	}
	
	
	/**
	 * 根据城市代码，删除数据库中的记录
	 * @param cityCode
	 */
	private void deletDataFromDatabase(String cityCode){
		DatabaseHelper mOpenHelper = new DatabaseHelper(mContext);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String whereClause= WeatherDaysTable.CITY_CODE+"=?";
		// Removes every weather_days row for this city code, so saveDataToDatabase can insert a
		// fresh set without duplicates.
		db.delete(WeatherDaysTable.TABLE_NAME, whereClause, new String[]{String.valueOf(cityCode)});
		db.close();
		mOpenHelper.close();
	}
	
	private WeatherInfoModel getCityCommonInfo(String cityCode){
		WeatherInfoModel model = new WeatherInfoModel();
		DatabaseHelper mOpenHelper = new DatabaseHelper(mContext);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String selection = WeatherDaysTable.CITY_CODE+"=?";
		String[] columns = {WeatherDaysTable.CITY_NAME, WeatherDaysTable.CITY_ORDER};
		Cursor c = db.query(true, WeatherDaysTable.TABLE_NAME, columns, selection, new String[]{String.valueOf(cityCode)}, null, null, null, null);
		// Only the first row is used; with no row for the code, the model keeps a null name and
		// order 0, and those values are passed on.
		if(c!=null && c.moveToNext()){
			model.setCityName(c.getString(c.getColumnIndex(WeatherDaysTable.CITY_NAME)));
			model.setCityOrder(c.getInt(c.getColumnIndex(WeatherDaysTable.CITY_ORDER)));
		}
		c.close();
		db.close();
		mOpenHelper.close();
		return model;
	}
	
	
	
	/**
	 * 将记录存储到与数据库中去
	 * @param modelList
	 * @return
	 */
	private boolean saveDataToDatabase(List<WeatherInfoModel> modelList){
		Log.v(TAG,"ashion log---->call saveDataToDatabase()");
		// The result reflects only the last insert: insert returns -1 on error, and an empty or
		// null list leaves the id at 0, so both give false.
		boolean result = false;
		int len = 0;
		long insertFutureDaysTableId = 0;
		DatabaseHelper mOpenHelper = new DatabaseHelper(mContext);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		if(modelList!=null){
			len = modelList.size();
		}
		for(int i=0; i<len; i++){
			WeatherInfoModel model = modelList.get(i);
			ContentValues values = new ContentValues();
			values.put(WeatherDaysTable.CITY_CODE, model.getCityCode());
			values.put(WeatherDaysTable.CITY_NAME, model.getCityName());
			values.put(WeatherDaysTable.WEATHER_DATE, model.getWeatherDate());
			// Only the first model in the list gets a current temperature; the rows after it are
			// inserted without that column.
			if(i==0){
				values.put(WeatherDaysTable.CURRENT_TEMP, model.getCurrentTemp());
			}
			values.put(WeatherDaysTable.HUMIDITY, model.getHumidity());
			values.put(WeatherDaysTable.SECTION_TEMP, model.getSectionTemp());
			values.put(WeatherDaysTable.WEATHER_DAY, model.getWeatherDay());
			values.put(WeatherDaysTable.WEATHER_DAY_IMG, model.getWeatherDayImg());
			values.put(WeatherDaysTable.WEATHER_NIGHT, model.getWeatherNight());
			values.put(WeatherDaysTable.WEATHER_NIGHT_IMG, model.getWeatherNightImg());
			values.put(WeatherDaysTable.WIND_TYPE, model.getWindType());
			values.put(WeatherDaysTable.WIND_LEVEL, model.getWindLevel());
			values.put(WeatherDaysTable.UPDATE_TIME, model.getUpdateTime());
			values.put(WeatherDaysTable.REFRESH_NUM, model.getRefreshNum());
			// The order comes from the shared field set in autoUpdate, not from the model, so
			// every row of the city gets the order it had before the delete.
			values.put(WeatherDaysTable.CITY_ORDER, cityOrder);///很重要，必须保持city_order不变，否则在更新后，可能会出现城市order混乱现象
			insertFutureDaysTableId = db.insert(WeatherDaysTable.TABLE_NAME, null, values);
		}
		db.close();
		mOpenHelper.close();
		if(insertFutureDaysTableId > 0){
			result = true;
			Log.v(TAG,"ashion log---->saveDataToDatabase success");
		}
		return result;
	}
}
