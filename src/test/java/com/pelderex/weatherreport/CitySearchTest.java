/*
 * Robolectric tests of the city search screen, opened once the app is past its splash. Typing into
 * the search box filters the list by telephone code, pinyin or name. Tapping a city shows a
 * progress dialog, downloads six days of weather, saves them under the next city order and closes
 * the screen with a toast. Other tests cover a city the service rejects, the two buttons of the
 * no-network dialog, and WeatherJsonParse on its own, which needs dated forecast text and fills in
 * the none text when current weather is missing.
 */
package com.pelderex.weatherreport;

import static com.pelderex.weatherreport.AppTestSupport.addCity;
import static com.pelderex.weatherreport.AppTestSupport.execute;
import static com.pelderex.weatherreport.AppTestSupport.noNetwork;
import static com.pelderex.weatherreport.AppTestSupport.query;
import static com.pelderex.weatherreport.AppTestSupport.startAppPastSplash;
import static com.pelderex.weatherreport.AppTestSupport.tapRow;
import static com.pelderex.weatherreport.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CitySearchTest {

	private CitySearchActivity search;
	private ListView list;

	@Before
	public void openSearch() throws Exception {
		startAppPastSplash();
		search = Robolectric.buildActivity(CitySearchActivity.class).setup().get();
		list = (ListView) search.findViewById(R.id.list_view);
	}

	/**
	 * Sets the search text, then reads every row the adapter now offers. Each view is built fresh,
	 * without a recycled view, and read as plain text.
	 */
	private List<String> type(String text) {
		((EditText) search.findViewById(R.id.search_src_text)).setText(text);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return names;
	}

	@Test
	public void typingFiltersByTelephoneCodePinyinOrName() {
		// Fifteen cities are listed before anything is typed, and again after the clean button
		// empties the box.
		assertEquals(15, list.getAdapter().getCount());
		assertEquals(Arrays.asList("深圳"), type("0755"));
		assertEquals(Arrays.asList("北京"), type("bei"));
		// A name character matches anywhere in the name, so all three cities ending in 州 are
		// listed.
		assertEquals(Arrays.asList("杭州", "福州", "广州"), type("州"));
		search.findViewById(R.id.search_clean).performClick();
		assertEquals(15, list.getAdapter().getCount());
		search.findViewById(R.id.btn_cancel_search).performClick();
		assertTrue(search.isFinishing());
	}

	@Test
	public void tappingACityDownloadsSixDaysUnderTheNextOrder() throws Exception {
		type("北京");
		// The progress dialog shows during the download and is dismissed once the screen finishes.
		tapRow(list, 0);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		waitFor(search::isFinishing);
		assertEquals("加载完成", ShadowToast.getTextOfLatestToast());
		assertFalse(progress.isShowing());
		// Joined by union all: one city name, order 1 for the first city, and six rows.
		assertEquals(Arrays.asList("北京", "1", "6"), query("select distinct city_name from weather_days union all select distinct city_order from weather_days union all select count(*) from weather_days"));

		addCity("上海");
		// The second city gets the next order, 2, with its own six rows.
		assertEquals(Arrays.asList("2", "6"), query("select distinct city_order from weather_days where city_code = ? union all select count(*) from weather_days where city_code = ?", "101020100", "101020100"));

		// a saved city only closes the screen
		CitySearchActivity again = addCity("北京");
		assertTrue(again.isFinishing());
		// Twelve rows in total, six for each of the two cities, so adding Beijing again wrote
		// nothing.
		assertEquals("12", query("select count(*) from weather_days").get(0));
	}

	@Test
	public void aCityTheServiceDoesNotKnowSavesNothing() throws Exception {
		// Adds a city row that the search can find by name but whose code the service rejects.
		execute("insert into cityDB values (?, ?, ?, ?)", "101999999", "无名", "wuming", "0999");
		addCity("无名");
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		assertEquals("0", query("select count(*) from weather_days").get(0));
	}

	@Test
	public void withoutNetworkTheDialogShowsAndNothingIsDownloaded() throws Exception {
		noNetwork();
		type("北京");
		tapRow(list, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有网络连接", shadowOf(dialog).getTitle());
		// The positive button starts the wireless settings screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.android.settings.WirelessSettings", shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		tapRow(list, 0);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button only closes the dialog: the screen stays open and no rows are saved.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(search.isFinishing());
		assertEquals("0", query("select count(*) from weather_days").get(0));
	}

	@Test
	public void parsingNeedsADateAndFillsTheNoneTextWithoutCurrentWeather() {
		WeatherJsonParse parse = new WeatherJsonParse();
		String forecast = parse.getWeatherRequestResponse(WeatherUtil.BASE_URL1, "101010100");
		// A non-JSON page in place of current weather still gives all six days, with the none text
		// in the fields it would have filled.
		List<WeatherInfoModel> days = WeatherJsonParse.parseReceive(forecast, "<html></html>", "北京");
		assertEquals(6, days.size());
		assertEquals("暂无预告", days.get(0).getCurrentTemp());
		assertEquals("暂无预告", days.get(5).getHumidity());
		String current = parse.getWeatherRequestResponse(WeatherUtil.BASE_URL2, "101010100");
		// With no dated text in the forecast, or with an HTML page or null in its place, the
		// result is an empty list even when current weather is present.
		assertTrue(WeatherJsonParse.parseReceive(forecast.replaceAll("\\d{4}年\\d\\d月\\d\\d日", "明天"), current, "北京").isEmpty());
		assertTrue(WeatherJsonParse.parseReceive("<html></html>", current, "北京").isEmpty());
		assertTrue(WeatherJsonParse.parseReceive(null, current, "北京").isEmpty());
	}
}
