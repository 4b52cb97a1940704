/*
 * Robolectric tests of the city list screen. Each test starts the app past its splash with the
 * list already created and resumed, then adds cities through the search screen. Because the list
 * rereads the database on resume, resumeAndRow pauses and resumes the screen and idles the looper
 * before reading a row view. The tests cover a row's summary and its fallback when today's row is
 * gone, the intent a tap sends, the twelve-city limit on add, and marking and deleting a city in
 * edit mode.
 */
package com.pelderex.weatherreport;

import static com.pelderex.weatherreport.AppTestSupport.addCity;
import static com.pelderex.weatherreport.AppTestSupport.execute;
import static com.pelderex.weatherreport.AppTestSupport.query;
import static com.pelderex.weatherreport.AppTestSupport.startAppPastSplash;
import static com.pelderex.weatherreport.AppTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CityListTest {

	private ActivityController<CityWeatherListActivity> controller;
	private ListView list;

	@Before
	public void openList() throws Exception {
		startAppPastSplash();
		controller = Robolectric.buildActivity(CityWeatherListActivity.class).setup();
		list = (ListView) controller.get().findViewById(R.id.citylistview);
	}

	/**
	 * Pausing and then resuming runs onResume's reload, and idling lets the ListView lay out its
	 * rows so getChildAt can find them.
	 */
	private View resumeAndRow(int position) {
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void eachSavedCityShowsTodaysWeatherInOrderAndIsReadAgainOnResume() throws Exception {
		addCity("上海");
		View row = resumeAndRow(0);
		assertEquals("上海", text(row, R.id.cityName));
		assertEquals("8℃", text(row, R.id.currentTemp));
		assertEquals("12℃~5℃", text(row, R.id.sectionTemp));
		assertEquals("3-4级", text(row, R.id.windLevel));
		// The weather text and image both follow day or night at run time, so the expected values
		// are chosen from isNight.
		boolean night = WeatherUtil.isNight();
		assertEquals(night ? "小雨" : "多云", text(row, R.id.weather));
		assertEquals(night ? R.drawable.eight_n : R.drawable.two, shadowOf(((ImageView) row.findViewById(R.id.weatherImg)).getDrawable()).getCreatedFromResId());

		// a city with no row for today shows its first row, which has no current temperature
		addCity("北京");
		execute("delete from weather_days where city_code = ? and weather_date = ?", "101010100", WeatherUtil.dateFormatDateCN.format(new Date()));
		row = resumeAndRow(1);
		// Two rows: Shanghai first by its earlier city_order, Beijing second. Beijing shows its
		// first remaining row, which has no current temperature.
		assertEquals(2, list.getChildCount());
		assertEquals("北京", text(row, R.id.cityName));
		assertEquals("暂无预告", text(row, R.id.currentTemp));
		assertEquals("7℃~-3℃", text(row, R.id.sectionTemp));
		assertEquals(night ? "小雪" : "阴", text(row, R.id.weather));
	}

	@Test
	public void tappingARowOpensThatCitysDetail() throws Exception {
		addCity("上海");
		addCity("北京");
		resumeAndRow(0);
		// Row 1 is Beijing because it was added second, so the intent carries Beijing's code and
		// position 1.
		tapRow(list, 1);
		Intent detail = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(CityWeatherDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("101010100", detail.getStringExtra("citycode"));
		assertEquals(1, detail.getIntExtra("position", -1));
	}

	@Test
	public void addOpensTheSearchUntilTwelveCitiesAreSaved() throws Exception {
		// With no city saved yet, the add button opens the search screen.
		controller.get().findViewById(R.id.add).performClick();
		assertEquals(CitySearchActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		for (String city : "北京 上海 天津 重庆 哈尔滨 沈阳 西安 南京 武汉 杭州 福州 长沙".split(" ")) {
			addCity(city);
		}
		// The list must reload the twelve saved cities before the add button checks the size
		// against the limit.
		resumeAndRow(0);
		controller.get().findViewById(R.id.add).performClick();
		assertEquals("最多只能添加12个城市", ShadowToast.getTextOfLatestToast());
		// Once the toast shows, no intent is queued.
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void editMarksARowWhoseDeleteButtonRemovesTheCity() throws Exception {
		addCity("上海");
		addCity("北京");
		Button edit = (Button) controller.get().findViewById(R.id.edit);
		// Edit is pressed before the resume, so the rows bound after the reload already show edit
		// mode, with each delete button hidden.
		edit.performClick();
		View row = resumeAndRow(0);
		assertEquals("完成", edit.getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.edit_layout).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.del_btn).getVisibility());
		// Marking the row shows its delete button without a rebind.
		row.findViewById(R.id.del_status_img).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.del_btn).getVisibility());
		// Deleting removes Shanghai's rows from the database and its entry from the list, leaving
		// only Beijing.
		row.findViewById(R.id.del_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", query("select count(*) from weather_days where city_code = ?", "101020100").get(0));
		assertEquals(1, list.getChildCount());
		assertEquals("北京", text(list.getChildAt(0), R.id.cityName));

		// Leaving edit mode restores the button text and hides the edit area on the row that
		// remains.
		edit.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("编辑", edit.getText().toString());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.edit_layout).getVisibility());
	}
}
