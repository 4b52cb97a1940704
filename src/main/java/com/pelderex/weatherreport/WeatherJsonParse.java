/*
 * Fetches weather pages over HTTP and turns a forecast JSON body, plus an optional
 * current-conditions body, into per-day WeatherInfoModel records. getWeatherRequestResponse builds
 * the URL and calls getRequest, which creates a fresh client with connect and read timeouts. The
 * two-argument getRequest then passes a 200 response to retrieveInputStream for UTF-8 decoding.
 * parseReceive is static and uses none of the HTTP state; it reads the nested "weatherinfo" object
 * and fills any absent field with NONE.
 */
package com.pelderex.weatherreport;

import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WeatherJsonParse {

	private static final String TAG = "WeatherJsonParse";
	private static final String EXTENSION = ".html";
	/**
	 * The same text is a key in both WeatherUtil image maps, so a missing condition still finds
	 * the default image.
	 */
	private static final String NONE = "暂无预告";
	/**
	 * In milliseconds: 10000 is 10 seconds for connecting and 10 seconds for waiting on socket
	 * data.
	 */
	private int timeoutConnection = 10000;
	private int timeoutSocket = 10000;
	private DefaultHttpClient httpclient;
	private HttpParams httpParameters;

	public String getRequest(String url) throws Exception {
		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		httpclient = new DefaultHttpClient(httpParameters);
		return getRequest(url, httpclient);
	}

	/**
	 * A non-200 status gives null. Any failure, including a timeout, is rethrown wrapped in a
	 * plain Exception. The request is aborted in finally whether or not the body was read.
	 */
	protected String getRequest(String url, DefaultHttpClient client)
			throws Exception {
		String result = null;
		HttpGet getMethod = new HttpGet(url);
		try {
			HttpResponse httpResponse = client.execute(getMethod);
			int status = httpResponse.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_OK) {
				result = retrieveInputStream(httpResponse.getEntity());
			}
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			getMethod.abort();
		}
		return result;
	}

	/**
	 * The buffer is sized from the declared content length, or 10000 chars when that length is
	 * negative (unknown). Each read is capped at length - 1 chars, so a length of 500 reads at
	 * most 499 chars per pass until read returns -1 or 0. Encoding and state errors are logged,
	 * and the text appended so far is returned.
	 */
	protected String retrieveInputStream(HttpEntity httpEntity) {
		int length = (int) httpEntity.getContentLength();
		if (length < 0)
			length = 10000;
		StringBuffer stringBuffer = new StringBuffer(length);
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(
					httpEntity.getContent(), HTTP.UTF_8);
			char buffer[] = new char[length];
			int count;
			while ((count = inputStreamReader.read(buffer, 0, length - 1)) > 0)
				stringBuffer.append(buffer, 0, count);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage());
		} catch (IllegalStateException e) {
			Log.e(TAG, e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			// a body cut off while reading counts as no answer
			return null;
		}
		return stringBuffer.toString();
	}

	/**
	 * get the response of weather forecast
	 * */
	public String getWeatherRequestResponse(String baseUrl, String cityid) {
		// For a cityid of 123, the URL is baseUrl + "123.html". A failure is printed and returns
		// null, the same as a non-200 status.
		String response = null;
		try {
			response = getRequest(baseUrl + cityid + EXTENSION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * The result is always either empty or all six days. Inside the loop, only the cityid, fchh,
	 * temp and SD lookups can throw, and they already succeed or fail on the first pass, before
	 * anything is added.
	 */
	public static List<WeatherInfoModel> parseReceive(String forecastResponse,
			String currentResponse, String cityName) {
		List<WeatherInfoModel> weatherInfoList = new ArrayList<WeatherInfoModel>();
		try {
			Object obj = new JSONTokener(forecastResponse).nextValue();
			JSONObject jsonObj = (JSONObject) obj;
			String weatherInfo = jsonObj.getString("weatherinfo");
			JSONObject weatherJsonObj = (JSONObject) new JSONTokener(
					weatherInfo).nextValue();
			String prefix;
			JSONObject currentJsonObj = null;
			String startChar = "{";
			// the current conditions are only parsed when the response is a JSON object
			if (startChar.equals(String.valueOf(new JSONTokener(currentResponse).next()))) {
				// A fresh tokener is needed because next() above consumed the first character.
				obj = new JSONTokener(currentResponse).nextValue();
				weatherInfo = ((JSONObject) obj).getString("weatherinfo");
				currentJsonObj = (JSONObject) new JSONTokener(weatherInfo)
						.nextValue();
			}

			Date currentDate = new Date();
			String tmpCurDate = WeatherUtil.dateFormatDateTime
					.format(currentDate);
			Log.v(TAG, "wxdev log---->currentDate=" + tmpCurDate);
			// Keeps the 19 chars of "yyyy-MM-dd HH:mm:ss", dropping the milliseconds and the zone
			// suffix.
			tmpCurDate = tmpCurDate.substring(0, 19);
			Date tmpWeatherDate = null;
			try {
				tmpWeatherDate = WeatherUtil.dateFormatDateCN
						.parse(weatherJsonObj.getString("date_y"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Without a parsable date_y there is no base day, so no records are made.
			if (tmpWeatherDate == null) {
				return weatherInfoList;
			}
			// i runs from 1 to 6. Per-day keys use i (temp, wind, fl), while the day and night
			// halves use 2i-1 and 2i; for i = 3 the day is img5/img_title5 and the night is
			// img6/img_title6.
			for (int i = 1; i < 7; i++) {
				WeatherInfoModel weatherInfoModel = new WeatherInfoModel();
				weatherInfoModel.setCityName(cityName);
				weatherInfoModel.setCityCode(weatherJsonObj.getString("cityid"));
				weatherInfoModel.setUpdateTime(tmpCurDate);
				weatherInfoModel.setRefreshNum(weatherJsonObj.getString("fchh"));
				weatherInfoModel
						.setCurrentTemp(currentJsonObj == null ? NONE
								: currentJsonObj.getString("temp"));
				weatherInfoModel
						.setHumidity(currentJsonObj == null ? NONE
								: currentJsonObj.getString("SD"));
				prefix = "temp";
				// Day i is date_y plus (i - 1) days. The int product stays in range: at most 5 *
				// 86400000 = 432000000 ms.
				Date tmpDate = new Date(tmpWeatherDate.getTime() + (i - 1) * 24
						* 60 * 60 * 1000);
				weatherInfoModel.setWeatherDate(WeatherUtil.dateFormatDateCN
						.format(tmpDate));
				String section_temp = weatherJsonObj.has(prefix + i) ? weatherJsonObj
						.getString(prefix + i) : NONE;
				weatherInfoModel.setSectionTemp(section_temp);
				String weather_day = weatherJsonObj.has("img_title" + (i * 2 - 1)) ? weatherJsonObj
						.getString("img_title" + (i * 2 - 1)) : NONE;
				weatherInfoModel.setWeatherDay(weather_day);

				String weather_day_img = weatherJsonObj.has("img" + (i * 2 - 1)) ? weatherJsonObj
						.getString("img" + (i * 2 - 1)) : NONE;
				weatherInfoModel.setWeatherDayImg(weather_day_img);
				String weather_night = weatherJsonObj.has("img_title" + (i * 2)) ? weatherJsonObj
						.getString("img_title" + (i * 2)) : NONE;
				weatherInfoModel.setWeatherNight(weather_night);

				String weather_night_img = weatherJsonObj.has("img" + (i * 2)) ? weatherJsonObj
						.getString("img" + (i * 2)) : NONE;
				weatherInfoModel.setWeatherNightImg(weather_night_img);
				String wind_type = weatherJsonObj.has("wind" + i) ? weatherJsonObj
						.getString("wind" + i) : NONE;
				weatherInfoModel.setWindType(wind_type);
				String wind_level = weatherJsonObj.has("fl" + i) ? weatherJsonObj
						.getString("fl" + i) : NONE;
				weatherInfoModel.setWindLevel(wind_level);
				weatherInfoList.add(weatherInfoModel);
			}
		} catch (JSONException | ClassCastException | NullPointerException e) {
			// a missing response, or one that is not a JSON object, gives the empty list too
			e.printStackTrace();
		}
		return weatherInfoList;
	}
}
