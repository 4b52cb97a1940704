/*
 * Builds a swipeable weather page for every city stored in the weather_days SQLite table and lets
 * the user refresh the city on screen. onCreate puts the intent's city first, reads each city's
 * rows in date order and inflates one page per city into a ViewFlipper, plus a matching dot in the
 * points row. Flings move the flipper and keep the cityCode and position fields in step with the
 * visible page. The refresh menu hands cityCode to ProgressTask, which downloads, replaces that
 * city's rows and restarts this activity with the same code and position. A bottom ad area falls
 * back to a second banner when the first one fails.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.vpon.adon.android.AdListener;
import com.vpon.adon.android.AdOnPlatform;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CityWeatherDetailActivity extends Activity implements GestureDetector.OnGestureListener {

	private static final String TAG = "CityWeatherDetailActivity";
	private com.google.ads.AdView adViewAdmob;
	private ImageView adWeatherView;
	private com.vpon.adon.android.AdView adView;
	private String adOnKey = "YOUR_ADON_LICENSE_KEY";
	/**
	 * Number of city pages and dots; lightPoint wraps position inside 0..cityLen-1 using it.
	 */
	private int cityLen;
	private GestureDetector mGestureDetector;
	private ViewFlipper mViewFlipper;
	/**
	 * Result codes passed from doInBackground to onPostExecute.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_FINISH = 1;
	/**
	 * Dialog id shared by showDialog, dismissDialog and onCreateDialog.
	 */
	private static final int PROGRESS_DIALOG = 1;
	/**
	 * Code of the city whose page is showing: it starts from the intent extra, onFling rewrites it
	 * from the visible page, and refresh sends it to ProgressTask.
	 */
	private String cityCode;
	private Activity activity;
	private Context mContext;
	private String admobId = "YOUR_ADMOB_PUBLISHER_ID";
	private LinearLayout pointsLayout;
	/**
	 * Index of the lit dot: it comes from the intent, lightPoint moves it, and ProgressTask passes
	 * it back when it restarts the activity.
	 */
	private int position;
	/**
	 * Set on the background thread just before saveDataToDatabase reads it, so each reinserted row
	 * keeps the city's earlier order value.
	 */
	private int cityOrder;
	private FrameLayout frameLayout;
	private LinearLayout detailItemLayout;
	private RelativeLayout weatherDetailItemLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cityweatherdetail);
		mContext = this;
		activity = this;
		// The activity is the gesture listener; onTouchEvent feeds every touch to this detector.
		mGestureDetector = new GestureDetector(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		Intent intent = getIntent();
		cityCode = intent.getStringExtra("citycode");
		position = intent.getIntExtra("position", 0);
		mViewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		// Slot 0 holds the intent's city, so the first page, which the flipper shows first, is
		// always that city.
		String[] cityCodes = getAllAddedCitys(cityCode);
		int len = (cityCodes == null) ? 0 : cityCodes.length;
		cityLen = len;
		Date nowDate = new Date();
		String nowDateStr = WeatherUtil.dateFormatDateCN.format(nowDate);
		boolean isNight = false;
		// The formatted hour decides day or night for the header: 17 gives the day text and image,
		// 18 and later give the night ones, and early hours such as 3 count as day.
		int nowHour = Integer.parseInt(WeatherUtil.dateFormatHour
				.format(nowDate));
		if (nowHour >= 18) {
			isNight = true;
		}
		for (int i = 0; i < len; i++) {

			// The same points layout is found again on every pass; the field stays set for
			// lightPoint to use later.
			pointsLayout = (LinearLayout) findViewById(R.id.points);
			LinearLayout pointItem = (LinearLayout) inflater.inflate(
					R.layout.point, null);
			if (position == i) {
				pointItem.findViewById(R.id.point).setBackgroundResource(
						R.drawable.point_light);
			}else{
				pointItem.findViewById(R.id.point).setBackgroundResource(
						R.drawable.point);
			}
			// The Integer tag i is what lightPoint later looks up with findViewWithTag to relight
			// the dots.
			pointItem.findViewById(R.id.point).setTag(i);
			pointsLayout.addView(pointItem);

			// Reassigned for every city, so after the loop the field refers to the last page only.
			frameLayout = (FrameLayout) inflater.inflate(
					R.layout.singlecitydetail, null);
			ImageView infoView = (ImageView) frameLayout
					.findViewById(R.id.infoView);
			infoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, AboutActivity.class);
					startActivity(intent);
				}
			});
			detailItemLayout = (LinearLayout) frameLayout
					.findViewById(R.id.detail_item_layout);

			List<WeatherInfoModel> weatherModelList = this
					.getDetailWeather(cityCodes[i]);
			// True when no row carries today's date; in that case row 0, the earliest by
			// weather_date, fills the header instead.
			boolean isOutOfDate = this.isOutOfDate(nowDateStr, weatherModelList);
			int modelLen = weatherModelList.size();
			for (int j = 0; j < modelLen; j++) {
				WeatherInfoModel currentModel = weatherModelList.get(j);

				// A row fills the page header when its date is today, or when it is the first row
				// and no row is dated today. For rows dated yesterday, today and tomorrow,
				// yesterday and tomorrow become list rows and today fills the header.
				if (nowDateStr.equals(currentModel.getWeatherDate())
						|| (j == 0 && isOutOfDate)) {
					TextView cityCodeText = (TextView) frameLayout
							.findViewById(R.id.city_code);
					cityCodeText.setText(currentModel.getCityCode());
					TextView cityNameText = (TextView) frameLayout
							.findViewById(R.id.city_name);
					cityNameText.setText(currentModel.getCityName());
					TextView currentDateText = (TextView) frameLayout
							.findViewById(R.id.current_date);
					// The unit suffix is added only to a real temperature; a null value or one
					// equal to the "none" string shows that string on its own.
					if (currentModel.getCurrentTemp() != null
							&& !currentModel.getCurrentTemp().equals(
									getResources().getString(R.string.none))) {
						((TextView) frameLayout
								.findViewById(R.id.current_temp))
								.setText(currentModel.getCurrentTemp()
										+ getResources().getString(
												R.string.sheshidu));
					} else {
						((TextView) frameLayout
								.findViewById(R.id.current_temp))
								.setText(getResources().getString(
										R.string.none));
					}
					// Takes characters 5 to 10 of the stored date, so every date string must be at
					// least 11 characters long.
					currentDateText.setText(currentModel.getWeatherDate().substring(5, 11)
							+ "("
							+ WeatherUtil.getWeek(currentModel
									.getWeatherDate()) + ")");
					TextView sectionTempText = (TextView) frameLayout
							.findViewById(R.id.cension_weather);
					sectionTempText.setText(currentModel.getSectionTemp());
					TextView windText = (TextView) frameLayout
							.findViewById(R.id.current_wind);
					String windTypeStr = currentModel.getWindType();
					// The header allows 7 characters of wind text: a 10-character value shows its
					// first 7 characters followed by "...".
					if (windTypeStr != null && windTypeStr.length() > 7) {
						windTypeStr = windTypeStr.substring(0, 7);
						windTypeStr += "...";
					}
					windText.setText(windTypeStr);
					TextView humidityText = (TextView) frameLayout
							.findViewById(R.id.humidity);
					humidityText.setText(getResources().getString(R.string.humidity)
							+ currentModel.getHumidity());
					TextView updateTimeText = (TextView) frameLayout
							.findViewById(R.id.update_time);
					updateTimeText.setText(getResources().getString(
							R.string.update_time)
							+ currentModel.getUpdateTime());
					// Night mode takes both the text and the image from the night fields; the
					// image id is looked up by the weather text in the night image map.
					if (isNight) {
						((TextView) frameLayout
								.findViewById(R.id.current_weather))
								.setText(currentModel.getWeatherNight());
						((ImageView) frameLayout
								.findViewById(R.id.current_weather_img))
								.setBackgroundResource(WeatherUtil
										.getWeatherImgs_n().get(
												currentModel.getWeatherNight()));
					} else {
						((TextView) frameLayout
								.findViewById(R.id.current_weather))
								.setText(currentModel.getWeatherDay());
						((ImageView) frameLayout
								.findViewById(R.id.current_weather_img))
								.setBackgroundResource(WeatherUtil
										.getWeatherImgs().get(
												currentModel.getWeatherDay()));
					}

				} else {

					// Each row that is not the header gets its own inflated item, appended under
					// this city's page in date order.
					weatherDetailItemLayout = (RelativeLayout) inflater
							.inflate(R.layout.weather_detail_item, null);
					TextView dateText = (TextView) weatherDetailItemLayout
							.findViewById(R.id.date_1);
					dateText.setText(currentModel.getWeatherDate().substring(5, 11)
							+ "("
							+ WeatherUtil.getWeek(currentModel
									.getWeatherDate()) + ")");
					if (currentModel.getWeatherDay() != null) {
						((ImageView) weatherDetailItemLayout
								.findViewById(R.id.weather_day_img_1))
								.setBackgroundResource(WeatherUtil
										.getWeatherImgs().get(
												currentModel.getWeatherDay()));
					}
					if (currentModel.getWeatherNight() != null) {
						((ImageView) weatherDetailItemLayout
								.findViewById(R.id.weather_night_img_1))
								.setBackgroundResource(WeatherUtil
										.getWeatherImgs_n().get(
												currentModel.getWeatherNight()));
					}
					// Identical day and night, or no night text, show the day's one word;
					// otherwise the two are joined by the "to" string.
					if (currentModel.getWeatherNight() == null
							|| currentModel.getWeatherNight().equals(
									currentModel.getWeatherDay())) {
						((TextView) weatherDetailItemLayout
								.findViewById(R.id.weather_1))
								.setText(currentModel.getWeatherDay());
					} else {
						((TextView) weatherDetailItemLayout
								.findViewById(R.id.weather_1))
								.setText(currentModel.getWeatherDay()
										+ getResources().getString(R.string.to)
										+ currentModel.getWeatherNight());
					}
					String windTypeStr = currentModel.getWindType();
					// List rows allow 9 characters of wind text before cutting and adding "...".
					if (windTypeStr != null && windTypeStr.length() > 9) {
						windTypeStr = windTypeStr.substring(0, 9);
						windTypeStr += "...";
					}
					((TextView) weatherDetailItemLayout
							.findViewById(R.id.windtype_1))
							.setText(getResources().getString(R.string.wind)
									+ windTypeStr);
					((TextView) weatherDetailItemLayout
							.findViewById(R.id.section_temp_1))
							.setText(currentModel.getSectionTemp());
					detailItemLayout.addView(weatherDetailItemLayout);

				}

			}
			// Pages are added in cityCodes order, so flipper child i and dot tag i refer to the
			// same city.
			mViewFlipper.addView(frameLayout);

		}

		adWeatherView = (ImageView) this.findViewById(R.id.ad_weather);
		adWeatherView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AboutActivity.class);
				startActivity(intent);
			}
		});

		showAdView();// 广告

	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "ashion log---->onDestroy()");
		// adViewAdmob is created in showAdView, which onCreate calls last, so this relies on
		// onCreate having run to the end.
		adViewAdmob.destroy();

		super.onDestroy();
	}

	/**
	 * Returns false at the first row whose date equals nowDateStr; an empty list, or a list with
	 * no matching date, returns true. It calls equals on each row's date, so those dates must be
	 * non-null.
	 */
	private boolean isOutOfDate(String nowDateStr,
			List<WeatherInfoModel> weatherModelList) {
		boolean isOutOfDate = true;
		int len = weatherModelList.size();
		for (int i = 0; i < len; i++) {
			WeatherInfoModel model = weatherModelList.get(i);
			if (model.getWeatherDate().equals(nowDateStr)) {
				isOutOfDate = false;
				break;
			}
		}
		return isOutOfDate;
	}

	// Returns the given city first, followed by every other stored city
	private String[] getAllAddedCitys(String cityCode) {
		// A distinct query on city_code, excluding the given code, fills slots 1..n in list order
		// (city_order) from the city after the given one, wrapping, so that page i shows the city
		// of row position + i. With stored A, B, C and B given, the result is B followed by C and A.
		String[] resultStr = null;
		DatabaseHelper mOpenHelper = new DatabaseHelper(mContext);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String[] columns = new String[] { "city_code" };
		String selection = "city_code<>?";
		Cursor cursor = db.query(true, "weather_days",
				columns, selection, new String[] { String.valueOf(cityCode), String.valueOf(cityCode) },
				null, null, "city_order <= (select max(city_order) from weather_days where city_code=?), city_order", null);
		if (cursor != null && cursor.getCount() >= 0) {
			resultStr = new String[cursor.getCount() + 1];
			int i = 1;
			while (cursor.moveToNext()) {
				resultStr[i] = cursor.getString(cursor
						.getColumnIndex("city_code"));
				i++;
			}
		}
		resultStr[0] = cityCode;
		cursor.close();
		db.close();
		mOpenHelper.close();
		return resultStr;

	}

	/**
	 * Returns one model per stored row for the code, sorted by the weather_date string, or an
	 * empty list when there are none. Each call opens and closes its own helper and database.
	 */
	private List<WeatherInfoModel> getDetailWeather(String cityCode) {
		List<WeatherInfoModel> weatherList = new ArrayList<WeatherInfoModel>();

		DatabaseHelper mOpenHelper = new DatabaseHelper(mContext);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String[] columns = new String[] { "city_code",
				"city_name",
				"current_temp",
				"section_temp",
				"weather_day",
				"weather_day_img",
				"weather_night",
				"weather_night_IMG",
				"wind_level",
				"wind_type",
				"weather_date",
				"update_time",
				"humidity" };
		String selection = "city_code=?";
		String orderby = "weather_date";
		Cursor cursor = db.query("weather_days", columns,
				selection, new String[] { String.valueOf(cityCode) }, null,
				null, orderby);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				WeatherInfoModel model = new WeatherInfoModel();
				model.setCityCode(cursor.getString(cursor
						.getColumnIndex("city_code")));
				model.setCityName(cursor.getString(cursor
						.getColumnIndex("city_name")));
				model.setCurrentTemp(cursor
						.getString(cursor
								.getColumnIndex("current_temp")));
				model.setSectionTemp(cursor
						.getString(cursor
								.getColumnIndex("section_temp")));
				model.setWindLevel(cursor
						.getString(cursor
								.getColumnIndex("wind_level")));
				model.setWindType(cursor
						.getString(cursor
								.getColumnIndex("wind_type")));
				model.setWeatherDay(cursor
						.getString(cursor
								.getColumnIndex("weather_day")));
				model.setWeatherDayImg(cursor
						.getString(cursor
								.getColumnIndex("weather_day_img")));
				model.setWeatherNight(cursor
						.getString(cursor
								.getColumnIndex("weather_night")));
				model.setWeatherNightImg(cursor
						.getString(cursor
								.getColumnIndex("weather_night_IMG")));
				model.setWeatherDate(cursor
						.getString(cursor
								.getColumnIndex("weather_date")));
				model.setUpdateTime(cursor
						.getString(cursor
								.getColumnIndex("update_time")));
				model.setHumidity(cursor
						.getString(cursor
								.getColumnIndex("humidity")));
				weatherList.add(model);

			}
		}
		cursor.close();
		db.close();
		mOpenHelper.close();
		return weatherList;
	}

	/**
	 * A left fling moves forward and a right fling moves back, wrapping at the ends. With cityLen
	 * 3, moving forward from 2 gives 0 and moving back from 0 gives 2. All dots are then redrawn
	 * so that only the one at position is lit.
	 */
	private void lightPoint(boolean isScrollToLeft) {
		if (isScrollToLeft) {
			if (position == (cityLen - 1)) {
				position = 0;
			} else {
				position++;
			}
		} else {
			if (position == 0) {
				position = cityLen - 1;
			} else {
				position--;
			}
		}
		for (int i = 0; i < cityLen; i++) {
			// Finds the tagged inner point view set up in onCreate, not the inflated wrapper
			// around it.
			ImageView v=(ImageView) pointsLayout.findViewWithTag(i);
			if (i == position) {
				v.setBackgroundResource(R.drawable.point_light);
			} else {
				v.setBackgroundResource(R.drawable.point);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Adds the only menu item; onOptionsItemSelected matches it by the id Menu.FIRST + 1.
		menu.add(0, Menu.FIRST + 1, 1,
				getResources().getString(R.string.update)).setIcon(
				R.drawable.ic_menu_sync);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST + 1:// update
			// Refresh starts only when cityCode is non-empty and the network check passes;
			// otherwise the menu tap does nothing.
			if (!(WeatherUtil.isEmpty(cityCode))) {
				if (WeatherUtil.netWorkStatus(activity)) {
					ArrayList<String> taskData = new ArrayList<String>();
					taskData.add(cityCode);
					new ProgressTask().execute(taskData);
				}
			}
			break;

		}
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch (id) {
		// An indeterminate, cancelable progress dialog; any other id returns null.
		case PROGRESS_DIALOG:
			dialog = ProgressDialog.show(this, "", this.getResources()
					.getString(R.string.loading_wait), true);
			break;
		}
		return dialog;
	}

	/**
	 * Takes a list whose first element is the city code, refreshes that city's rows, and reports
	 * STATE_FINISH or STATE_ERROR.
	 */
	private class ProgressTask extends
			AsyncTask<ArrayList<String>, Void, Integer> {
		/**
		 * Stays empty unless both responses arrive and parsing yields rows, and an empty list
		 * leads to STATE_ERROR.
		 */
		List<WeatherInfoModel> modelList = new ArrayList<WeatherInfoModel>();

		@Override
		protected void onPreExecute() {
			showDialog(PROGRESS_DIALOG);
		}

		@Override
		protected Integer doInBackground(ArrayList<String>... datas) {
			int state = STATE_FINISH;
			ArrayList<String> data = datas[0];
			String cityid = data.get(0);
			WeatherJsonParse weatherJsonParse = new WeatherJsonParse();
			// Two requests for the same city id: one for the forecast and one for current
			// conditions. parseReceive needs both.
			String jsonStr = weatherJsonParse.getWeatherRequestResponse(
					WeatherUtil.BASE_URL1, cityid);
			String jsonStr2 = weatherJsonParse.getWeatherRequestResponse(
					WeatherUtil.BASE_URL2, cityid);
			// The name and order must be read before deletDataFromDatabase removes the rows they
			// come from.
			WeatherInfoModel cityInfo = getCityCommonInfo(cityid);
			Log.v(TAG, "ashion log---->cityid=" + cityid + " jsonStr="
					+ jsonStr);
			Log.v(TAG, "ashion log---->cityName=" + cityInfo.getCityName()
					+ " jsonStr2=" + jsonStr2);
			if (jsonStr != null && jsonStr2 != null) {
				modelList = WeatherJsonParse.parseReceive(jsonStr, jsonStr2,
						cityInfo.getCityName());

			}
			// Old rows are deleted only when new ones were parsed, so a failed download leaves the
			// stored forecast in place.
			if (modelList.size() > 0) {
				cityOrder = cityInfo.getCityOrder();
				deletDataFromDatabase(cityid);
				saveDataToDatabase(modelList);
				state = STATE_FINISH;
			} else {
				state = STATE_ERROR;
			}
			return state;
		}

		@Override
		protected void onPostExecute(Integer state) {
			// Both outcomes dismiss the dialog and show a toast. The activity is then always
			// restarted with the current code and position, so onCreate rebuilds every page from
			// the database.
			switch (state) {
			case STATE_ERROR:
				dismissDialog(PROGRESS_DIALOG);
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.loading_error),
						Toast.LENGTH_SHORT).show();
				break;
			case STATE_FINISH:
				dismissDialog(PROGRESS_DIALOG);
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.loading_finish),
						Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(mContext, CityWeatherDetailActivity.class);
			intent.putExtra("citycode", cityCode);
			intent.putExtra("position", position);
			startActivity(intent);
			CityWeatherDetailActivity.this.finish();

		}

	}

	/**
	 * Removes every weather_days row for the given code; each call opens and closes its own
	 * helper.
	 */
	private void deletDataFromDatabase(String citycode) {
		Log.v(TAG, "ashion log---->enter deletDataFromDatabase()");
		DatabaseHelper mOpenHelper = new DatabaseHelper(mContext);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String whereClause = "city_code=?";
		db.delete("weather_days", whereClause,
				new String[] { String.valueOf(citycode) });
		db.close();
		mOpenHelper.close();
	}

	/**
	 * Only the first matching row is read because of the break. If no row matches, the model comes
	 * back without a name or order set from the table.
	 */
	private WeatherInfoModel getCityCommonInfo(String cityCode) {
		Log.v(TAG, "ashion log---->enter getCityName()");
		WeatherInfoModel model = new WeatherInfoModel();
		DatabaseHelper mOpenHelper = new DatabaseHelper(mContext);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String selection = "city_code=?";
		String[] columns = new String[] { "city_name",
				"city_order" };
		Cursor c = db.query(true, "weather_days",
				columns, selection, new String[] { String.valueOf(cityCode) },
				null, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				model.setCityName(c.getString(c
						.getColumnIndex("city_name")));
				model.setCityOrder(c
						.getInt(c
								.getColumnIndex("city_order")));
				break;
			}
			c.close();
		}
		db.close();
		mOpenHelper.close();
		return model;
	}

	/**
	 * Inserts one weather_days row per model, in list order, and gives every row the same
	 * cityOrder value.
	 */
	private boolean saveDataToDatabase(List<WeatherInfoModel> modelList) {
		Log.v(TAG, "ashion log---->call saveDataToDatabase()");
		boolean isSuccess = false;
		DatabaseHelper mOpenHelper = new DatabaseHelper(mContext);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long addRowId = 0;
		int modelLen = 0;
		if (modelList != null) {
			modelLen = modelList.size();
		}
		WeatherInfoModel model = null;
		for (int i = 0; i < modelLen; i++) {
			model = modelList.get(i);
			ContentValues values = new ContentValues();
			values.put("city_code",
					model.getCityCode());
			values.put("city_name",
					model.getCityName());
			values.put("weather_date",
					model.getWeatherDate());
			// only the first day carries the current temperature
			if (i == 0) {
				values.put("current_temp",
						model.getCurrentTemp());
			}
			values.put("humidity",
					model.getHumidity());
			values.put("section_temp",
					model.getSectionTemp());
			values.put("weather_day",
					model.getWeatherDay());
			values.put("weather_day_img",
					model.getWeatherDayImg());
			values.put("weather_night",
					model.getWeatherNight());
			values.put("weather_night_IMG",
					model.getWeatherNightImg());
			values.put("wind_type",
					model.getWindType());
			values.put("wind_level",
					model.getWindLevel());
			values.put("update_time",
					model.getUpdateTime());
			values.put("refresh_num",
					model.getRefreshNum());
			// cityOrder is written by doInBackground just before this call.
			values.put("city_order", cityOrder);
			addRowId = db.insert("weather_days", null,
					values);
		}
		db.close();
		mOpenHelper.close();
		if (addRowId > 0) {
			isSuccess = true;
			Log.v(TAG, "ashion log---->saveDataToDatabase success");
		}
		return isSuccess;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean isScrollToLeft = false;
		Log.d(TAG, "...onFling...");
		// The start x greater than the end x means the finger moved left: the next page appears
		// with the flipper's current, left-moving animations. Equal x values consume nothing and
		// change no state.
		if (e1.getX() > e2.getX()) {
			// Fling left
			isScrollToLeft = true;
			mViewFlipper.showNext();
		} else if (e1.getX() < e2.getX()) {
			// Fling right
			isScrollToLeft = false;
			// Right-moving animations are set only for this showPrevious, then the left ones are
			// restored so the next forward fling animates correctly.
			mViewFlipper.setInAnimation(getApplicationContext(),
					R.anim.push_right_in);
			mViewFlipper.setOutAnimation(getApplicationContext(),
					R.anim.push_right_out);
			mViewFlipper.showPrevious();
			mViewFlipper.setInAnimation(getApplicationContext(),
					R.anim.push_left_in);
			mViewFlipper.setOutAnimation(getApplicationContext(),
					R.anim.push_left_out);
		} else {
			return false;
		}
		// Reads the city code text of the page now showing, so refresh targets the visible city;
		// the cast expects getText to return a String.
		TextView text = (TextView) mViewFlipper.getCurrentView().findViewById(
				R.id.city_code);
		cityCode = (String) text.getText();
		// Called after the flipper moves; both wrap at the ends, so the lit dot follows the page.
		lightPoint(isScrollToLeft);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes through the gesture detector; onFling is the only callback here that
		// consumes one.
		return mGestureDetector.onTouchEvent(event);
	}

	private void showAdView() {
		// The AdOn view is added at the bottom of the ad area straight away. The Google banner is
		// built now but is added and loaded only after AdOn reports a failed ad.
		final FrameLayout adLayout = (FrameLayout) findViewById(R.id.adLayout);
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// no margin
		params.bottomMargin = 0;
		params.gravity = Gravity.BOTTOM;
		adViewAdmob = new com.google.ads.AdView(this, AdSize.BANNER, admobId);
		adView = new com.vpon.adon.android.AdView(this);
		adLayout.addView(adView, params);
		boolean autoshift = true;
		adView.setLicenseKey(adOnKey, AdOnPlatform.CN, autoshift);

		// Event Listener for AdOn
		AdListener adonListener = new AdListener() {
			@Override
			public void onRecevieAd(com.vpon.adon.android.AdView adView) {
				Log.i("AdOn", "OnRecevieAd");
			}

			@Override
			public void onFailedToRecevieAd(
					com.vpon.adon.android.AdView adView) {
				// On failure the fallback banner is attached to the same ad area and a request is
				// started for it.
				Log.i("AdOn", "OnFailesToRecevieAd");
				// Initiate a generic request to load it with an ad
				adLayout.addView(adViewAdmob);
				adViewAdmob.loadAd(new AdRequest());
			}
		};
		adView.setAdListener(adonListener);
		Log.i("AdOn SDK Version", adView.getVersion());
	}

}
