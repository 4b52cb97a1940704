/*
 * Static helpers shared across the app, covering service base URLs, fixed database paths, date
 * formats, day and night condition-to-drawable maps, and string checks. It also provides weekday
 * naming, a network check that can prompt the user, and conversion of a timestamp string to epoch
 * milliseconds. The date formats, image maps and cachedTime are mutable static state shared by
 * every caller. SimpleDateFormat is not synchronized, so the shared instances should not be used
 * from several threads at once.
 */
package com.pelderex.weatherreport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: WeatherUtil
 * @Description: public field for Utility
 */
public class WeatherUtil {

	// the system properties weather.base_url1 and weather.base_url2 point the service elsewhere
	public static final String BASE_URL1 = System.getProperty("weather.base_url1", "http://m.weather.com.cn/data/");
	public static final String BASE_URL2 = System.getProperty("weather.base_url2", "http://www.weather.com.cn/data/sk/");
	public static final String DATABASE_FILE_NAME = "syscity.db";
	public static final String DATABASE_BASE_PATH = "/data/data/com.pelderex.weatherreport/databases/";
	/**
	 * Equals DATABASE_BASE_PATH followed by DATABASE_FILE_NAME written out in full, so a change to
	 * one must be made to all three.
	 */
	public static final String DATABASE_FULL_PATH = "/data/data/com.pelderex.weatherreport/databases/syscity.db";
	/**
	 * The output carries milliseconds and a time-zone suffix; WeatherJsonParse cuts it to the
	 * first 19 chars. dateFormatDateCN below both parses the forecast's date_y and is the input
	 * format getWeek expects.
	 */
	public static SimpleDateFormat dateFormatDateTime = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSSz");
	public static SimpleDateFormat dateFormatDateCN = new SimpleDateFormat(
			"yyyy年MM月dd日");
	/**
	 * "HH" is the 24-hour clock from 00 to 23.
	 */
	public static SimpleDateFormat dateFormatHour = new SimpleDateFormat("HH");
	/**
	 * Stays null until getWeatherImgs or getWeatherImgs_n runs. Each call builds a new map and
	 * replaces the field.
	 */
	public static HashMap<String, Integer> weather_imgs = null;
	public static HashMap<String, Integer> weather_imgs_n = null;
	public static String tempSign = "℃";
	/**
	 * Holds the difference in ms that mtimeToLong derives on its first successful parse; -1 means
	 * it has not been computed yet.
	 */
	public static long cachedTime = -1l;

	public static boolean isNight() {
		boolean isNight = false;
		Date curDate = new Date();
		// 24-hour clock, so that evening hours can reach 18
		String tmp = new SimpleDateFormat("HH").format(curDate);
		// Hours 18 through 23 count as night. Hours 00 to 17, early morning included, do not.
		if (!isEmpty(tmp) && Integer.parseInt(tmp) >= 18) {
			isNight = true;
		}
		return isNight;
	}

	public static boolean isEmpty(String data) {
		return data == null || data.equals("");
	}

	/**
	 * There are thirty keys and each maps to a condition drawable. The six keys from 小到中雨 onward
	 * reuse drawables already assigned; for example, 小到中雨 and 中到大雨 both map to nine. The last key
	 * equals WeatherJsonParse's NONE text, so placeholder fields get default_status.
	 */
	public static HashMap<String, Integer> getWeatherImgs() {
		weather_imgs = new HashMap<String, Integer>();
		weather_imgs.put("晴", R.drawable.one);
		weather_imgs.put("多云", R.drawable.two);
		weather_imgs.put("阴", R.drawable.three);
		weather_imgs.put("阵雨", R.drawable.four);
		weather_imgs.put("雷阵雨", R.drawable.five);
		weather_imgs.put("雷阵雨伴有冰雹", R.drawable.six);
		weather_imgs.put("雨夹雪", R.drawable.seven);
		weather_imgs.put("小雨", R.drawable.eight);
		weather_imgs.put("中雨", R.drawable.nine);
		weather_imgs.put("大雨", R.drawable.ten);
		weather_imgs.put("暴雨", R.drawable.eleven);
		weather_imgs.put("特大暴雨", R.drawable.twelve);
		weather_imgs.put("阵雪", R.drawable.thirteen);
		weather_imgs.put("小雪", R.drawable.fourteen);
		weather_imgs.put("中雪", R.drawable.fifteen);
		weather_imgs.put("大雪", R.drawable.sixteen);
		weather_imgs.put("暴雪", R.drawable.seventeen);
		weather_imgs.put("雾", R.drawable.eighteen);
		weather_imgs.put("冻雨", R.drawable.nineteen);
		weather_imgs.put("沙尘暴", R.drawable.twenty);
		weather_imgs.put("浮尘", R.drawable.twentyone);
		weather_imgs.put("扬沙", R.drawable.twentytwo);
		weather_imgs.put("强沙尘暴", R.drawable.twentythree);
		weather_imgs.put("小到中雨", R.drawable.nine);
		weather_imgs.put("中到大雨", R.drawable.nine);
		weather_imgs.put("大到暴雨", R.drawable.ten);
		weather_imgs.put("大到暴雪", R.drawable.sixteen);
		weather_imgs.put("小到中雪", R.drawable.fifteen);
		weather_imgs.put("中到大雪", R.drawable.sixteen);
		weather_imgs.put("暂无预告", R.drawable.default_status);
		return weather_imgs;
	}

	/**
	 * The night counterpart has the same thirty keys with _n drawables. The placeholder key keeps
	 * the shared default_status image.
	 */
	public static HashMap<String, Integer> getWeatherImgs_n() {
		weather_imgs_n = new HashMap<String, Integer>();
		weather_imgs_n.put("晴", R.drawable.one_n);
		weather_imgs_n.put("多云", R.drawable.two_n);
		weather_imgs_n.put("阴", R.drawable.three_n);
		weather_imgs_n.put("阵雨", R.drawable.four_n);
		weather_imgs_n.put("雷阵雨", R.drawable.five_n);
		weather_imgs_n.put("雷阵雨伴有冰雹", R.drawable.six_n);
		weather_imgs_n.put("雨夹雪", R.drawable.seven_n);
		weather_imgs_n.put("小雨", R.drawable.eight_n);
		weather_imgs_n.put("中雨", R.drawable.nine_n);
		weather_imgs_n.put("大雨", R.drawable.ten_n);
		weather_imgs_n.put("暴雨", R.drawable.eleven_n);
		weather_imgs_n.put("特大暴雨", R.drawable.twelve_n);
		weather_imgs_n.put("阵雪", R.drawable.thirteen_n);
		weather_imgs_n.put("小雪", R.drawable.fourteen_n);
		weather_imgs_n.put("中雪", R.drawable.fifteen_n);
		weather_imgs_n.put("大雪", R.drawable.sixteen_n);
		weather_imgs_n.put("暴雪", R.drawable.seventeen_n);
		weather_imgs_n.put("雾", R.drawable.eighteen_n);
		weather_imgs_n.put("冻雨", R.drawable.nineteen_n);
		weather_imgs_n.put("沙尘暴", R.drawable.twenty_n);
		weather_imgs_n.put("浮尘", R.drawable.twentyone_n);
		weather_imgs_n.put("扬沙", R.drawable.twentytwo_n);
		weather_imgs_n.put("强沙尘暴", R.drawable.twentythree_n);
		weather_imgs_n.put("小到中雨", R.drawable.nine_n);
		weather_imgs_n.put("中到大雨", R.drawable.nine_n);
		weather_imgs_n.put("大到暴雨", R.drawable.ten_n);
		weather_imgs_n.put("大到暴雪", R.drawable.sixteen_n);
		weather_imgs_n.put("小到中雪", R.drawable.fifteen_n);
		weather_imgs_n.put("中到大雪", R.drawable.sixteen_n);
		weather_imgs_n.put("暂无预告", R.drawable.default_status);
		return weather_imgs_n;
	}

	/**
	 * 判断字符串是否是数字
	 */
	public static boolean isNumeric(String str) {
		// The * also matches zero digits, so "" returns true. isAlphabet's + needs at least one
		// letter, so "" returns false there.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	/**
	 * 判断字符串是否是字母
	 */
	public static boolean isAlphabet(String str) {
		// Only ASCII letters match, so accented or CJK letters return false.
		Pattern pattern = Pattern.compile("[a-zA-Z]+");
		Matcher isAlp = pattern.matcher(str);
		return isAlp.matches();
	}

	public static String getWeek(String dateString) {
		String week = null;
		try {
			// Date.getDay gives 0 for Sunday through 6 for Saturday, so the cases cover every
			// value it returns. A string not matching dateFormatDateCN throws ParseException, and
			// null is returned.
			Date curDate = dateFormatDateCN.parse(dateString);
			int weekIndex = curDate.getDay();
			switch (weekIndex) {
			case 0:
				week = "星期日";
				break;
			case 1:
				week = "星期一";
				break;
			case 2:
				week = "星期二";
				break;
			case 3:
				week = "星期三";
				break;
			case 4:
				week = "星期四";
				break;
			case 5:
				week = "星期五";
				break;
			case 6:
				week = "星期六";
				break;
			default:
				break;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return week;
	}

	/**
	 * determine whether the device is connected to internet
	 * 
	 * @return boolean--if connected to network, return true;
	 */
	public static boolean netWorkStatus(final Activity activity) {
		// Returns true only when an active network reports isAvailable. Otherwise it shows the
		// dialog and returns false at once, without waiting for the user's choice.
		boolean netStatus = false;
		// get the state of cellphone
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		connectivityManager.getActiveNetworkInfo();// the current active default data network
		if (connectivityManager.getActiveNetworkInfo() != null)
			netStatus = connectivityManager.getActiveNetworkInfo().isAvailable();
		// if there's no network
		if (!netStatus) {
			AlertDialog.Builder b = new AlertDialog.Builder(activity)
					.setTitle(activity.getString(R.string.no_network))
					.setMessage(activity.getString(R.string.if_setting_network));
			b.setPositiveButton(
					activity.getResources().getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// The explicit component opens the system wireless settings screen.
							// The result comes back to this activity's onActivityResult with
							// request code 0.
							Intent mIntent = new Intent("/");
							ComponentName comp = new ComponentName(
									"com.android.settings",
									"com.android.settings.WirelessSettings");
							mIntent.setComponent(comp);
							mIntent.setAction("android.intent.action.VIEW");
							activity.startActivityForResult(mIntent, 0);
						}
					})
					.setNeutralButton(
							activity.getResources().getString(R.string.no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).show();
		}
		return netStatus;
	}

	/**
	 * 
	 * @param time
	 *            2014-01-28 18:45:39.000
	 */
	public static long mtimeToLong(String time) {
		// Parses the zoneless form shown above. On the first call it reparses with the device's
		// offset appended, such as +0800 for a zone eight hours ahead of UTC. It stores the
		// difference from the plain parse in cachedTime.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		long mtimel;
		try {
			Date date = simpleDateFormat.parse(time);
			// cachedTime is static, so every later call in the process only adds the stored
			// difference, even if the device zone has changed since.
			if (cachedTime == -1l) {
				SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss.SSSz");
				// A time without a zone suffix, as above, is read in this device's zone.
				Date localDate = localSimpleDateFormat.parse(time
						+ new SimpleDateFormat("Z").format(date));
				long localTime = localDate.getTime();
				cachedTime = localTime - date.getTime();
				mtimel = localTime;
			} else {
				mtimel = date.getTime() + cachedTime;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			// A string that fails to parse yields 0, the epoch itself.
			mtimel = 0l;
		}
		return mtimel;
	}
}
