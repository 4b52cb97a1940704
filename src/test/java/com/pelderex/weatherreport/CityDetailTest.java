/*
 * Robolectric tests of the city detail screen. Each test starts the app past its splash and adds
 * Beijing and then Shanghai through the search screen, so Beijing has order 1 and Shanghai order
 * 2, with six days each. The tests open the detail screen with a city code and a list position,
 * then check the page flipper, the lit dots, the header and daily rows, flings, the update item
 * with and without network or with a code the service rejects, the about links, and the ad area.
 * The helpers read the dots by the drawable each was created from, and they drive flings and menu
 * choices by calling the activity directly.
 */
package com.pelderex.weatherreport;

import static com.pelderex.weatherreport.AppTestSupport.addCity;
import static com.pelderex.weatherreport.AppTestSupport.execute;
import static com.pelderex.weatherreport.AppTestSupport.noNetwork;
import static com.pelderex.weatherreport.AppTestSupport.query;
import static com.pelderex.weatherreport.AppTestSupport.startAppPastSplash;
import static com.pelderex.weatherreport.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CityDetailTest {

	/**
	 * Codes the weather service answers for the two cities saved before each test.
	 */
	private static final String BEIJING = "101010100";
	private static final String SHANGHAI = "101020100";

	/**
	 * The order of the additions matters: Beijing is added first, so its page comes first and its
	 * position is 0.
	 */
	@Before
	public void saveTwoCities() throws Exception {
		startAppPastSplash();
		addCity("北京");
		addCity("上海");
	}

	/**
	 * Idling runs whatever the screen posted to the main looper during setup before the caller
	 * reads its views.
	 */
	private static ActivityController<CityWeatherDetailActivity> open(String cityCode, int position) {
		// The same extras the city list puts in its intent: the city code and its row position.
		Intent intent = new Intent().putExtra("citycode", cityCode).putExtra("position", position);
		ActivityController<CityWeatherDetailActivity> controller = Robolectric.buildActivity(CityWeatherDetailActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Builds one character per dot, '*' for a dot drawn from point_light and 'o' otherwise. Dots
	 * are found by their integer tag, so "*o" means the first page is lit.
	 */
	private static String litDots(CityWeatherDetailActivity detail) {
		String lit = "";
		ViewGroup points = (ViewGroup) detail.findViewById(R.id.points);
		for (int i = 0; i < points.getChildCount(); i++) {
			View dot = points.findViewWithTag(i);
			lit += shadowOf(dot.getBackground()).getCreatedFromResId() == R.drawable.point_light ? "*" : "o";
		}
		return lit;
	}

	/**
	 * Calls onFling directly with a down and an up event 200 pixels apart; the x velocity is the
	 * distance, so a fling from 300 to 100 is negative and, as the tests show, moves forward.
	 */
	private static void fling(CityWeatherDetailActivity detail, float fromX, float toX) {
		detail.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0),
				MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 100, 0), toX - fromX, 0);
	}

	private static void update(CityWeatherDetailActivity detail) {
		// Menu.FIRST + 1 is the item id the update tests rely on to start a fresh download.
		detail.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 1));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pagesShowEveryCityWithTheChosenOneFirst() throws Exception {
		// Clears Shanghai's night weather for the day four days ahead. The daily rows start at
		// tomorrow, so this is the row at index 3, which should then show only its day word.
		execute("update weather_days set weather_night = null where city_code = ? and weather_date = ?", SHANGHAI, WeatherUtil.dateFormatDateCN.format(new Date(System.currentTimeMillis() + 4 * 86400000L)));
		// Opening Shanghai at position 1 must show its page and light the second dot.
		CityWeatherDetailActivity detail = open(SHANGHAI, 1).get();
		ViewFlipper flipper = (ViewFlipper) detail.findViewById(R.id.flipper);
		assertEquals(2, flipper.getChildCount());
		assertEquals("o*", litDots(detail));
		View page = flipper.getCurrentView();
		assertEquals(SHANGHAI, text(page, R.id.city_code));
		assertEquals("上海", text(page, R.id.city_name));
		assertEquals("8℃", text(page, R.id.current_temp));
		Date now = new Date();
		assertEquals(new SimpleDateFormat("MM月dd日(EEEE)", Locale.CHINA).format(now), text(page, R.id.current_date));
		assertEquals("12℃~5℃", text(page, R.id.cension_weather));
		assertEquals("湿度：68%", text(page, R.id.humidity));
		// Only the first 10 characters are compared, the date part, because the time itself keeps
		// moving during the test.
		assertTrue(text(page, R.id.update_time).startsWith("更新时间：" + WeatherUtil.dateFormatDateTime.format(now).substring(0, 10)));
		// Whether the header shows day or night weather depends on the clock when the test runs,
		// so the expected word does as well.
		assertEquals(WeatherUtil.isNight() ? "小雨" : "多云", text(page, R.id.current_weather));
		ViewGroup days = (ViewGroup) page.findViewById(R.id.detail_item_layout);
		// Five daily rows start at tomorrow; today's row is shown only in the header.
		assertEquals(5, days.getChildCount());
		View tomorrow = days.getChildAt(0);
		assertEquals(new SimpleDateFormat("MM月dd日(EEEE)", Locale.CHINA).format(new Date(now.getTime() + 86400000L)), text(tomorrow, R.id.date_1));
		assertEquals("阴", text(tomorrow, R.id.weather_1));
		assertEquals("风向：东北风3-4级", text(tomorrow, R.id.windtype_1));
		assertEquals("13℃~6℃", text(tomorrow, R.id.section_temp_1));
		assertEquals("多云转小雨", text(days.getChildAt(1), R.id.weather_1));
		assertEquals("a day without a night text shows its one word", "多云", text(days.getChildAt(3), R.id.weather_1));
		View root = detail.getWindow().getDecorView();
		// The window is measured and laid out at 320 by 470 pixels so the check below has real
		// sizes: the update time must have height and end inside the flipper.
		root.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(470, MeasureSpec.EXACTLY));
		root.layout(0, 0, 320, 470);
		View updateTime = page.findViewById(R.id.update_time);
		assertTrue("on the default screen the page shows down to its update time", updateTime.getHeight() > 0 && updateTime.getBottom() <= flipper.getHeight());
	}

	/** The header reads the hour through WeatherUtil.dateFormatHour: its zone is set so that the hour is now the one given. */
	private static View headerAt(int hour, String cityCode) {
		// Sets dateFormatHour's zone so its hour reads as the given one, with the offset wrapped
		// into -12 to 11. Example: hour 20 at UTC hour 3 gives floorMod(29, 24) - 12 = -7, and 3 -
		// 7 wraps to 20.
		int utcHour = LocalTime.now(ZoneOffset.UTC).getHour();
		WeatherUtil.dateFormatHour.setTimeZone(TimeZone.getTimeZone(ZoneOffset.ofHours(Math.floorMod(hour - utcHour + 12, 24) - 12)));
		try {
			return ((ViewFlipper) open(cityCode, 0).get().findViewById(R.id.flipper)).getCurrentView();
		} finally {
			// Restored in finally so the later steps of this test, and other tests, read the hour
			// in the default zone.
			WeatherUtil.dateFormatHour.setTimeZone(TimeZone.getDefault());
		}
	}

	@Test
	public void theHeaderCutsALongWindAndTakesTheFirstRowWithoutOneForToday() throws Exception {
		// With today's Beijing row gone, the header must fall back to the first row left for that
		// city.
		execute("delete from weather_days where city_code = ? and weather_date = ?", BEIJING, WeatherUtil.dateFormatDateCN.format(new Date()));
		// Hour 17 reads as day and hour 20 as night, so the same row shows its day word and then
		// its night word and image.
		assertEquals("阴", text(headerAt(17, BEIJING), R.id.current_weather));
		View page = headerAt(20, BEIJING);
		assertEquals("小雪", text(page, R.id.current_weather));
		assertEquals(R.drawable.fourteen_n, shadowOf(page.findViewById(R.id.current_weather_img).getBackground()).getCreatedFromResId());
		// A wind text this long is cut short with "..." in the header, while the daily row below
		// keeps it whole.
		assertEquals("北风转南风3-...", text(page, R.id.current_wind));
		assertEquals("暂无预告", text(page, R.id.current_temp));
		assertEquals("7℃~-3℃", text(page, R.id.cension_weather));
		// Four daily rows remain once today's row has been deleted.
		assertEquals(4, ((ViewGroup) page.findViewById(R.id.detail_item_layout)).getChildCount());
		View row = ((ViewGroup) page.findViewById(R.id.detail_item_layout)).getChildAt(0);
		assertEquals("风向：北风转南风3-4级", text(row, R.id.windtype_1));
	}

	@Test
	public void flingsMoveThePageAndTheLitDotBothWays() throws Exception {
		CityWeatherDetailActivity detail = open(BEIJING, 0).get();
		ViewFlipper flipper = (ViewFlipper) detail.findViewById(R.id.flipper);
		// With two cities, a forward fling from the last page wraps to the first, and a backward
		// fling from the first wraps to the last; the lit dot follows each time.
		fling(detail, 300, 100);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("o*", litDots(detail));
		fling(detail, 300, 100);
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals("*o", litDots(detail));
		fling(detail, 100, 300);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("o*", litDots(detail));
		assertEquals(SHANGHAI, text(flipper.getCurrentView(), R.id.city_code));

		// from a middle row the pages go on in list order, so the lit dot stays on the city shown
		addCity("天津");
		detail = open(SHANGHAI, 1).get();
		flipper = (ViewFlipper) detail.findViewById(R.id.flipper);
		// With Tianjin as order 3, the pages go from Shanghai to Tianjin and then wrap to Beijing,
		// and the lit dot moves from o*o to oo* to *oo.
		fling(detail, 300, 100);
		assertEquals("oo*", litDots(detail));
		assertEquals("101030100", text(flipper.getCurrentView(), R.id.city_code));
		fling(detail, 300, 100);
		assertEquals("*oo", litDots(detail));
		assertEquals(BEIJING, text(flipper.getCurrentView(), R.id.city_code));
	}

	@Test
	public void updateDownloadsTheShownCityAgainAndReopensOnIt() throws Exception {
		// Gives Shanghai's rows an old update time so the final count can show that every one of
		// them was replaced.
		execute("update weather_days set update_time = ? where city_code = ?", "2020-01-01 08:00:00", SHANGHAI);
		CityWeatherDetailActivity detail = open(BEIJING, 0).get();
		// Flinging to Shanghai first makes the update act on the shown city rather than on the one
		// the screen was opened with.
		fling(detail, 300, 100);
		update(detail);
		waitFor(detail::isFinishing);
		assertEquals("加载完成", ShadowToast.getTextOfLatestToast());
		// Three numbers joined by union all: Shanghai keeps order 2, still has six rows, and no
		// row keeps the old update time.
		assertEquals("[2, 6, 0]", query("select distinct city_order from weather_days where city_code = ? union all select count(*) from weather_days where city_code = ? union all select count(*) from weather_days where update_time = ?",
				SHANGHAI, SHANGHAI, "2020-01-01 08:00:00").toString());
		// After finishing, the screen starts itself again on Shanghai with position 1.
		Intent again = shadowOf(detail).getNextStartedActivity();
		assertEquals(CityWeatherDetailActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(SHANGHAI, again.getStringExtra("citycode"));
		assertEquals(1, again.getIntExtra("position", -1));
	}

	@Test
	public void aFailedUpdateKeepsTheOldRows() throws Exception {
		// Moves Shanghai's rows to a code the service rejects, so the update fails while six rows
		// already exist.
		execute("update weather_days set city_code = ? where city_code = ?", "101999999", SHANGHAI);
		CityWeatherDetailActivity detail = open("101999999", 1).get();
		update(detail);
		waitFor(detail::isFinishing);
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		assertEquals("6", query("select count(*) from weather_days where city_code = ?", "101999999").get(0));
	}

	@Test
	public void updateWithoutNetworkOnlyShowsTheDialog() {
		CityWeatherDetailActivity detail = open(BEIJING, 0).get();
		// The network is removed only after the screen opens, so just the update path finds no
		// connection.
		noNetwork();
		update(detail);
		assertEquals("没有网络连接", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Idling proves that nothing was started once the dialog showed.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void theInfoIconAndTheAdImageOpenAbout() {
		CityWeatherDetailActivity detail = open(BEIJING, 0).get();
		((ViewFlipper) detail.findViewById(R.id.flipper)).getCurrentView().findViewById(R.id.infoView).performClick();
		detail.findViewById(R.id.ad_weather).performClick();
		for (int i = 0; i < 2; i++) {
			Intent about = shadowOf(detail).getNextStartedActivity();
			assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
			AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
			assertEquals(screen.getString(R.string.about), text(screen.getWindow().getDecorView(), R.id.aboutView));
		}
	}

	@Test
	public void theAdAreaFallsBackToTheSecondBannerAndReleasesItOnClose() {
		ActivityController<CityWeatherDetailActivity> controller = open(BEIJING, 0);
		FrameLayout adLayout = (FrameLayout) controller.get().findViewById(R.id.adLayout);
		// While the screen is open, the ad area holds two banner views; running pause, stop and
		// destroy takes one of them out, leaving one child.
		assertEquals(2, adLayout.getChildCount());
		assertTrue(adLayout.getChildAt(0) instanceof com.vpon.adon.android.AdView);
		assertTrue(adLayout.getChildAt(1) instanceof com.google.ads.AdView);
		controller.pause().stop().destroy();
		assertEquals(1, adLayout.getChildCount());
	}
}
