/*
 * Lists the saved cities with one weather summary each, rebuilt from the weather_days table every
 * time the screen resumes. Tapping a row starts the detail screen with the city code and the row's
 * position. The add button starts the search screen unless twelve cities are already listed. The
 * edit button toggles edit mode, which shows each row's edit area and clears all delete marks. A
 * row's status image toggles its mark, and the delete button it reveals removes the city's rows
 * from the database and from the list. The cityList field is shared by the adapter, the click
 * handlers and onResume, which replaces it with a new list.
 */
package com.pelderex.weatherreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//城市天气列表：显示已添加的城市，可进入城市详情、添加城市、编辑删除城市
public class CityWeatherListActivity extends Activity {

	/**
	 * Compared with the current list size, so once the list holds 12 cities the add button shows a
	 * toast instead of opening the search.
	 */
	private static final int MAX_CITY_NUM = 12;//最多可添加的城市数
	private Context mContext;
	private ListView cityListView;
	private Button editBtn;
	private CityListAdapter cityListAdapter;
	/**
	 * Read by getView on each bind, so flipping it changes the rows only after
	 * notifyDataSetChanged.
	 */
	private boolean isEditMode = false;//是否处于编辑状态
	/**
	 * Replaced rather than refilled in onResume; the adapter and the click handlers read this
	 * field at call time, so they always use the latest list.
	 */
	private List<WeatherInfoModel> cityList = new ArrayList<WeatherInfoModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView adds the content, or
		// Android rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cityweatherlist);
		mContext = this;
		cityListView = (ListView) findViewById(R.id.citylistview);
		cityListAdapter = new CityListAdapter();
		cityListView.setAdapter(cityListAdapter);
		//点击某个城市，进入该城市的天气详情
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, CityWeatherDetailActivity.class);
				// The tapped position indexes cityList directly, which matches the rows because
				// getItem and getView read the same list.
				intent.putExtra("citycode", cityList.get(position).getCityCode());
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
		editBtn = (Button) findViewById(R.id.edit);
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entering or leaving edit mode clears every delete mark, so no row starts with
				// its delete button already showing.
				isEditMode = !isEditMode;
				editBtn.setText(isEditMode ? R.string.done : R.string.edit);
				for (WeatherInfoModel model : cityList) {
					model.setDelete(false);
				}
				cityListAdapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cityList.size() >= MAX_CITY_NUM) {
					Toast.makeText(mContext, getResources().getString(R.string.over_12_city), Toast.LENGTH_SHORT).show();
				} else {
					startActivity(new Intent(mContext, CitySearchActivity.class));
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		//每次回到列表都重新读取，以便显示搜索页新添加的城市
		cityList = getAddedCitys();
		// Must come after the reassignment above; the adapter reads cityList on each call, so the
		// new list only appears once the views are told to rebind.
		cityListAdapter.notifyDataSetChanged();
	}

	/**
	 * 按city_order读取已添加的城市，每个城市取当天的记录，没有当天记录时取其第一条记录
	 */
	private List<WeatherInfoModel> getAddedCitys() {
		List<WeatherInfoModel> list = new ArrayList<WeatherInfoModel>();
		// Today's date, formatted the same way the tests write weather_date, so a plain string
		// comparison finds today's row.
		String nowDateStr = WeatherUtil.dateFormatDateCN.format(new Date());
		DatabaseHelper mOpenHelper = new DatabaseHelper(mContext);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// city_order keeps the user's order, city_code groups each city's rows together so the
		// loop can spot a new city by comparing with the previous code, and weather_date orders
		// each city's days.
		String orderBy = WeatherDaysTable.CITY_ORDER + "," + WeatherDaysTable.CITY_CODE + "," + WeatherDaysTable.WEATHER_DATE;
		Cursor c = db.query(WeatherDaysTable.TABLE_NAME, null, null, null, null, null, orderBy);
		String lastCityCode = null;
		while (c.moveToNext()) {
			String cityCode = c.getString(c.getColumnIndex(WeatherDaysTable.CITY_CODE));
			// lastCityCode is null before the first row and equals(null) is false, so the first
			// row always starts a new city.
			boolean isNewCity = !cityCode.equals(lastCityCode);
			// A city's first row is always taken as a fallback, and a later row of that city only
			// if it is dated today. Example: rows dated yesterday, today and tomorrow for one city
			// give yesterday's model first; today's then replaces it, and tomorrow's is skipped.
			if (isNewCity || nowDateStr.equals(c.getString(c.getColumnIndex(WeatherDaysTable.WEATHER_DATE)))) {
				WeatherInfoModel model = new WeatherInfoModel();
				model.setCityCode(cityCode);
				model.setCityName(c.getString(c.getColumnIndex(WeatherDaysTable.CITY_NAME)));
				model.setCurrentTemp(c.getString(c.getColumnIndex(WeatherDaysTable.CURRENT_TEMP)));
				model.setSectionTemp(c.getString(c.getColumnIndex(WeatherDaysTable.SECTION_TEMP)));
				model.setWindLevel(c.getString(c.getColumnIndex(WeatherDaysTable.WIND_LEVEL)));
				model.setWeatherDay(c.getString(c.getColumnIndex(WeatherDaysTable.WEATHER_DAY)));
				model.setWeatherNight(c.getString(c.getColumnIndex(WeatherDaysTable.WEATHER_NIGHT)));
				if (isNewCity) {
					list.add(model);
				} else {
					// Same city as the last entry, so today's row overwrites the fallback in place
					// and each city keeps exactly one entry.
					list.set(list.size() - 1, model);
				}
				lastCityCode = cityCode;
			}
		}
		// A fresh helper is opened on each read, so the cursor, the database and the helper are
		// all closed before returning.
		c.close();
		db.close();
		mOpenHelper.close();
		return list;
	}

	/**
	 * 根据城市代码，删除数据库中该城市的记录
	 */
	private void deletDataFromDatabase(String cityCode) {
		DatabaseHelper mOpenHelper = new DatabaseHelper(mContext);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Removes every day's row for the city; the caller removes the list entry separately.
		db.delete(WeatherDaysTable.TABLE_NAME, WeatherDaysTable.CITY_CODE + "=?", new String[] { cityCode });
		db.close();
		mOpenHelper.close();
	}

	/**
	 * Reads the outer cityList field on every call, so counts and rows follow whichever list the
	 * activity currently holds.
	 */
	private class CityListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public Object getItem(int position) {
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift whenever a city above is deleted.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when the ListView passes one back; every field below is set
			// on each bind so a reused row shows no stale text, image or visibility.
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.citylistview, null);
			}
			final WeatherInfoModel model = cityList.get(position);
			((TextView) view.findViewById(R.id.cityName)).setText(model.getCityName());
			// A current temperature that is null or equal to this none text is shown as the none
			// text without the degree unit; any other value gets the unit appended.
			String none = getResources().getString(R.string.none);
			//有实时温度时加上单位，否则显示"暂无预告"
			if (model.getCurrentTemp() != null && !model.getCurrentTemp().equals(none)) {
				((TextView) view.findViewById(R.id.currentTemp)).setText(model.getCurrentTemp() + getResources().getString(R.string.sheshidu));
			} else {
				((TextView) view.findViewById(R.id.currentTemp)).setText(none);
			}
			((TextView) view.findViewById(R.id.sectionTemp)).setText(model.getSectionTemp());
			((TextView) view.findViewById(R.id.windLevel)).setText(model.getWindLevel());
			//18点以后显示夜间天气及图标
			if (WeatherUtil.isNight()) {
				((TextView) view.findViewById(R.id.weather)).setText(model.getWeatherNight());
				((ImageView) view.findViewById(R.id.weatherImg)).setImageResource(WeatherUtil.getWeatherImgs_n().get(model.getWeatherNight()));
			} else {
				((TextView) view.findViewById(R.id.weather)).setText(model.getWeatherDay());
				((ImageView) view.findViewById(R.id.weatherImg)).setImageResource(WeatherUtil.getWeatherImgs().get(model.getWeatherDay()));
			}
			// Both visibilities are reset on every bind because rows are recycled: the edit area
			// follows the mode, and the delete button follows this model's own mark.
			final View delBtn = view.findViewById(R.id.del_btn);
			view.findViewById(R.id.edit_layout).setVisibility(isEditMode ? View.VISIBLE : View.GONE);
			delBtn.setVisibility(model.isDelete() ? View.VISIBLE : View.GONE);
			//点击删除标记，标记该城市并显示删除按钮
			view.findViewById(R.id.del_status_img).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The mark is kept on the model rather than on the view, so it survives
					// recycling; the button is updated here directly, without rebinding the whole
					// list.
					model.setDelete(!model.isDelete());
					delBtn.setVisibility(model.isDelete() ? View.VISIBLE : View.GONE);
				}
			});
			delBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Database rows go first, then the captured model is removed from the list and
					// the views rebound. Capturing the model rather than the position keeps the
					// removal on the intended city even after earlier deletions have shifted the
					// positions.
					deletDataFromDatabase(model.getCityCode());
					cityList.remove(model);
					notifyDataSetChanged();
				}
			});
			return view;
		}
	}
}
