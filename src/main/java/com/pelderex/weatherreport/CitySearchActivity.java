/*
 * Lets the user search a local city table and add a city's weather to a stored list. onCreate
 * opens the city database kept in sqliteDatabase and wires up the search box; onResume lists every
 * city. Each edit reruns a LIKE query and swaps in a new CityAdapter. Tapping a row reads the city
 * id from the view tag and the name from its text. A city already in weather_days just closes the
 * screen; otherwise, when the network is up, ProgressTask fetches and parses two responses,
 * inserts the rows under a new city_order, and closes the screen.
 */
package com.pelderex.weatherreport;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class CitySearchActivity extends Activity{
	
	/**
	 * Log tag for the verbose lines in the background task and the item-click handler.
	 */
	private static final String TAG = "CitySearchActivity";
	
	/**
	 * Dialog id passed to showDialog and dismissDialog and matched in onCreateDialog.
	 */
	private static final int PROGRESS_DIALOG = 1;
	/**
	 * doInBackground starts at STATE_ERROR and returns STATE_FINISH only after a non-empty parse;
	 * onPostExecute switches on these values.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_FINISH = 1;
	
    private Context mContext;

    Cursor cursor;
	Cursor cursor2;
	SQLiteDatabase sqliteDatabase;
	SharedPreferences.Editor editor;
	StringBuffer cityIdArray; 
	private ListView listView;
	CityAdapter cityAdapter;
	private EditText searchEditText;
	private ImageView searchCleanBtn;
	private Button btn_cancel;
	Activity activity;
	/**
	 * Query text, replaced on every resume and on every text change.
	 */
	private String sqlCondition;
	
	/**
	 * Replaced by the background task; it starts empty so the size check fails when no parse
	 * happened.
	 */
	List<WeatherInfoModel> modelList = new ArrayList<WeatherInfoModel>();
	
	@Override
	public void onBackPressed(){
		finish();
	}
	
	/**
	 * Scans each distinct city_code in weather_days and compares it as text with cityId; an id
	 * that WeatherUtil.isEmpty accepts skips the scan and returns false. Example: a tag of 101
	 * becomes "101" and matches a stored "101".
	 */
	private boolean isAdded(String cityId){
        boolean result = false;
        
        DatabaseHelper mOpenHelper = new DatabaseHelper(mContext);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String columns[] = {"city_code"};
        
        // distinct is true because saveDataToDatabase writes several rows per city with the same
        // city_code.
        Cursor cursor = db.query(true, "weather_days", columns, 
        		null, null, null, null, null, null);
        if(cursor != null && !WeatherUtil.isEmpty(cityId)){
        	while(cursor.moveToNext()){
        		if(cityId.equals(cursor.getString(cursor.getColumnIndex("city_code")))){
		            result = true;
        		}
        	}
        }
        cursor.close();
        db.close();
        mOpenHelper.close();

        return result;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isOpen check keeps close from running on a database that is already closed.
		if(sqliteDatabase.isOpen()){
			sqliteDatabase.close();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.citysearch);
		
        mContext = this;
		activity = this;
		// show the soft keyboard when the screen opens
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		listView = (ListView) findViewById(R.id.list_view);
		searchCleanBtn = (ImageView) findViewById(R.id.search_clean);
		// Clearing the text fires the watcher, which queries again with the pattern "%%".
		searchCleanBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
				
			}
		});
		
		// Opened read-write at the path of WeatherUtil.DATABASE_FILE_NAME; it stays open for the
		// activity's life, and onDestroy closes it.
		sqliteDatabase = SQLiteDatabase.openDatabase(getDatabasePath(WeatherUtil.DATABASE_FILE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		
		searchEditText = (EditText) findViewById(R.id.search_src_text);
		// The watcher queries sqliteDatabase, which is opened just above.
		searchEditText.addTextChangedListener(tbxSearch_TextChanged);
		
		btn_cancel = (Button) findViewById(R.id.btn_cancel_search);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
    	// cityid is aliased to _id because CursorAdapter needs an _id column; each resume shows
    	// every city again.
    	sqlCondition = "select cityid as _id,cityname from cityDB";
		cursor = sqliteDatabase.rawQuery(sqlCondition, null);
		// The activity then deactivates, requeries and closes this cursor along with its own
		// lifecycle.
		startManagingCursor(cursor);
		cityAdapter = new CityAdapter(CitySearchActivity.this, cursor, true);
		listView.setAdapter(cityAdapter);
		listView.setOnItemClickListener(itemClickListener);	
	}
	
	/**
	 * Binds each cursor row to a TextView. The row's _id becomes the view tag that the click
	 * handler reads, and the background is chosen by row position.
	 */
	public class CityAdapter extends CursorAdapter {
		private LayoutInflater layoutInflater;
		Cursor cursor;

		public CityAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			cursor = c;
			}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			setView(view, cursor);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = layoutInflater.inflate(R.layout.city_list_item, null);
			setView(view, cursor);
			// Returning false leaves the touch unconsumed, so the list still handles presses and
			// clicks.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;

				}
			});
			return view;
		}

		@Override
		public CharSequence convertToString(Cursor cursor) {
			return cursor == null ? "" : cursor.getString(cursor
					.getColumnIndex("cityname"));
		}

		/**
		 * Assumes the root of city_list_item is a TextView; the tag is stored as an Integer.
		 */
		private void setView(View view, Cursor cursor) {
			TextView tvWordItem = (TextView) view;
			tvWordItem.setTag(cursor.getInt(cursor
					.getColumnIndex("_id")));
			tvWordItem.setText(cursor.getString(cursor
					.getColumnIndex("cityname")));

			// One row gets the full background, and two rows get top and bottom. Longer lists give
			// the first row top, the last row bottom and the rest center. Example: with 4 rows,
			// position 0 is top, 1 and 2 are center, and 3 is bottom.
			if (cursor.getCount() == 1) {
				tvWordItem.setBackgroundResource(R.drawable.list_full_s);
			} else if (cursor.getCount() == 2) {
				if (cursor.getPosition() == 0) {
					tvWordItem.setBackgroundResource(R.drawable.list_top_s);
				} else if (cursor.getPosition() == 1) {
					tvWordItem.setBackgroundResource(R.drawable.list_bottom_s);
				}
			} else {
				if (cursor.getPosition() == 0) {
					tvWordItem.setBackgroundResource(R.drawable.list_top_s);
				} else if (cursor.getPosition() == cursor.getCount() - 1) {
					tvWordItem.setBackgroundResource(R.drawable.list_bottom_s);
				} else {
					tvWordItem.setBackgroundResource(R.drawable.list_center_s);
				}
			}
		}

	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case PROGRESS_DIALOG:
			dialog = ProgressDialog.show(this, "", 
					getResources().getString(R.string.loading_wait), true);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
	/**
	 * Takes one list whose element 0 is the city code and element 1 the city name, as built by the
	 * click handler.
	 */
	private class ProgressTask extends AsyncTask<ArrayList<String>, Void, Integer> {  
		  
        @Override  
        protected void onPreExecute() {  
        	showDialog(PROGRESS_DIALOG);
        }  
  
        @Override  
        protected Integer doInBackground(ArrayList<String>... params) {  
        	ArrayList<String> data = params[0];
        	String cityCode = data.get(0);
        	String cityName = data.get(1);
        	Integer resultId = STATE_ERROR;
        	
            WeatherJsonParse weatherJsonParse = new WeatherJsonParse();
            // Two requests go out with the same code to two base URLs, and parsing runs only when
            // both return non-null.
            String jsonStr = weatherJsonParse.getWeatherRequestResponse(WeatherUtil.BASE_URL1, cityCode);
            String jsonStr2 = weatherJsonParse.getWeatherRequestResponse(WeatherUtil.BASE_URL2, cityCode);
            
    		Log.v(TAG, "jorvik log---->cityid=" + cityCode + " jsonStr=" + jsonStr);
    		Log.v(TAG, "jorvik log---->cityName=" + cityName + " jsonStr2=" + jsonStr2);
            if(jsonStr != null && jsonStr2 != null){
            	modelList = WeatherJsonParse.parseReceive(jsonStr, jsonStr2, cityName);
            }
            
            // When a response is null or the parse yields nothing, modelList keeps its earlier
            // contents; starting empty, that means STATE_ERROR.
            if(modelList.size() > 0){
            	// The boolean from saveDataToDatabase is not checked; success is reported whenever
            	// the list is non-empty.
            	saveDataToDatabase(modelList);
        		resultId = STATE_FINISH;
        	}
            return resultId;
            
        }  
  
        @Override  
        protected void onPostExecute(Integer result) { 
        	
            // Both known results dismiss the dialog shown in onPreExecute before the toast.
            switch (result) {
			case STATE_FINISH:
	        	dismissDialog(PROGRESS_DIALOG);
	            Toast.makeText(getApplicationContext(), getResources().getString(R.string.loading_finish), Toast.LENGTH_SHORT).show();
				break;
			case STATE_ERROR:
	        	dismissDialog(PROGRESS_DIALOG);
	            Toast.makeText(getApplicationContext(), getResources().getString(R.string.loading_error), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
            
            // The screen closes after either outcome.
            finish();
        }  
    } 
    
    /**
     * Returns 0 when no row is read. Example: stored orders 1 and 2 give 2, so the next city gets
     * order 3.
     */
    private int getMaxOrder(){
    	int result = 0;
        DatabaseHelper mOpenHelper = new DatabaseHelper(mContext);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        
        String sql = "select max(city_order) from weather_days";
        
        Cursor cursor = db.rawQuery(sql, null);
        if(cursor != null && cursor.moveToNext()){
        	result = cursor.getInt(0);
        	cursor.close();
        }
        db.close();
        mOpenHelper.close();
    	return result;
    }
	
	private boolean saveDataToDatabase(List<WeatherInfoModel> modelList){
		// Every row for this city shares one order, one past the current maximum.
		int cityOrder = getMaxOrder() + 1;
		boolean result = false;
        long insertFutureDaysTableId = 0L;
        
        DatabaseHelper mOpenHelper = new DatabaseHelper(mContext);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        
        int len = modelList != null ? modelList.size() : 0;
        
        for(int i = 0 ; i < len ; i++){
        	WeatherInfoModel model = modelList.get(i);
            ContentValues values = new ContentValues();
            
            values.put("city_code", model.getCityCode());
            values.put("city_name", model.getCityName());
            values.put("weather_date", model.getWeatherDate());
            
            // Only the first model gets current_temp; later rows leave that column unset.
            if(i == 0){
            	values.put("current_temp", model.getCurrentTemp());
            }
            
            values.put("humidity", model.getHumidity());
            values.put("section_temp", model.getSectionTemp());
            
            values.put("weather_day", model.getWeatherDay());
            values.put("weather_day_img", model.getWeatherDayImg());
            values.put("weather_night", model.getWeatherNight());
            values.put("weather_night_IMG", model.getWeatherNightImg());
            
            values.put("wind_type", model.getWindType());
            values.put("wind_level", model.getWindLevel());
            values.put("update_time", model.getUpdateTime());
            values.put("refresh_num", model.getRefreshNum());
            
            values.put("city_order", cityOrder);
            
            // insert returns the new row id, or -1 on failure. Only the last row's id is kept, so
            // the result reflects that row; an empty or null list keeps 0 and returns false.
            insertFutureDaysTableId = db.insert("weather_days", null, values);
        }
        
        db.close();
        mOpenHelper.close();
        
        if(insertFutureDaysTableId > 0){
        	result = true;
        }
        
        return result;
	}
	
	
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.v(TAG, "jorvik log----->view TAG=" + view.getTag() + " TEXT=" + ((TextView)view).getText().toString());
			// Concatenation turns the Integer tag into the string that isAdded compares with
			// city_code.
			String cityIdStr = ""+ view.getTag();
			String cityName = ((TextView)view).getText().toString();
			
			// A city that is already stored only closes the screen. A new city with no network
			// leaves the screen open and starts nothing.
			if(isAdded(cityIdStr)){
                finish();
            }else{
				if(WeatherUtil.netWorkStatus(activity)){
			  		ArrayList<String> dataList = new ArrayList<String>();
					dataList.add(cityIdStr);
					dataList.add(cityName);
					new ProgressTask().execute(dataList);
		  		}
		  }
		
		}
	};

	private TextWatcher tbxSearch_TextChanged= new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
        public void afterTextChanged(Editable s) {
            // The input picks the column. Numeric text searches TelephoneCode, text that
            // WeatherUtil.isAlphabet accepts searches cityename, and anything else searches
            // cityname. Example: "021" queries TelephoneCode like "%021%".
            if(WeatherUtil.isNumeric(s.toString())){
            	sqlCondition = "select cityid as _id, cityname from cityDB where TelephoneCode like ?";
            }else if(WeatherUtil.isAlphabet(s.toString())){
            	sqlCondition = "select cityid as _id, cityname from cityDB where cityename like ?";
            }else{
            	sqlCondition = "select cityid as _id, cityname from cityDB where cityname like ?";
            }
            // The text is bound as an argument and wrapped in "%" on both sides, giving a
            // substring match. A new managed cursor and adapter replace the old ones on each edit;
            // if anything throws, the list keeps its previous adapter.
            try {
            	cursor = sqliteDatabase.rawQuery(sqlCondition, new String[] { "%"+s.toString() +"%" });
            	CitySearchActivity.this.startManagingCursor(cursor);
                cityAdapter = new CityAdapter(
                		CitySearchActivity.this, cursor, true);
                listView.setAdapter(cityAdapter);
                listView.setOnItemClickListener(itemClickListener);
            } catch (Exception e) {
            } 

        }
	};
	
	private static final String url2 = "http://www.weather.com.cn/data/sk/";
	private static final String url = "http://m.weather.com.cn/data/";
}
