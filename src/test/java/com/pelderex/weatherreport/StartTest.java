/*
 * Starts the app through the AppTestSupport helpers, then checks the database with SQL and checks
 * which activities were started. The first test covers a first launch: the city table is filled,
 * the splash waits on the main looper before opening the list screen, and a later start leaves
 * saved weather rows alone. The second test makes some cities' update_time yesterday, restarts,
 * and checks that only those stale known cities are fetched again.
 */
package com.pelderex.weatherreport;

import static com.pelderex.weatherreport.AppTestSupport.addCity;
import static com.pelderex.weatherreport.AppTestSupport.context;
import static com.pelderex.weatherreport.AppTestSupport.execute;
import static com.pelderex.weatherreport.AppTestSupport.query;
import static com.pelderex.weatherreport.AppTestSupport.startApp;
import static com.pelderex.weatherreport.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartInstallsTheCityDatabaseAndOpensTheListAfterTheSplash() throws Exception {
		MainActivity splash = startApp();
		assertEquals("15", query("select count(*) from cityDB").get(0));
		assertEquals(Arrays.asList("0"), query("select count(*) from " + WeatherDaysTable.TABLE_NAME));
		assertFalse(splash.isFinishing());
		// Idling one second lets the splash's delayed step run; until then the splash is not
		// finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(CityWeatherListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// a later start copies nothing over the saved cities
		execute("insert into weather_days (city_code) values (?)", "1");
		startApp();
		assertEquals(Arrays.asList("1"), query("select city_code from weather_days"));
	}

	@Test
	public void startRefreshesTheCitiesNotUpdatedToday() throws Exception {
		startApp();
		addCity("北京");
		addCity("上海");
		// This is one day back in milliseconds, formatted and cut to its first 19 characters, so
		// the same string can be matched by the update_time <> ? check after the restart.
		String yesterday = WeatherUtil.dateFormatDateTime.format(new Date(System.currentTimeMillis() - 86400000L)).substring(0, 19);
		execute("update weather_days set update_time = ? where city_code = ?", yesterday, "101010100");
		// a stale city that the service does not know, between two that it knows, keeps its row
		execute("insert into weather_days (city_code, city_order, update_time) values (?, ?, ?)", "101025555", 3, yesterday);
		addCity("天津");
		execute("update weather_days set update_time = ? where city_code = ?", yesterday, "101030100");
		// These Shanghai row ids are taken before the restart and must match afterwards, since a
		// city updated today is not rewritten.
		String shanghaiRows = query("select group_concat(_id) from weather_days where city_code = ?", "101020100").get(0);

		startApp();
		// The refresh is not done when startApp returns, so the test polls until all six Tianjin
		// rows carry a new update_time.
		waitFor(() -> query("select count(*) from weather_days where city_code = ? and update_time <> ?", "101030100", yesterday).get(0).equals("6"));
		assertEquals(Arrays.asList("1", "6"), query("select count(*) from weather_days where city_code = ? union all select count(*) from weather_days where city_code = ?", "101025555", "101010100"));
		assertEquals(Arrays.asList("北京", "1"), query("select distinct city_name from weather_days where city_code = ? union all select distinct city_order from weather_days where city_code = ?", "101010100", "101010100"));
		// Only the first 10 characters are compared, so the check holds whatever time of day the
		// refresh ran.
		assertTrue(query("select update_time from weather_days where city_code = ?", "101010100").get(0).startsWith(WeatherUtil.dateFormatDateTime.format(new Date()).substring(0, 10)));
		assertEquals(shanghaiRows, query("select group_concat(_id) from weather_days where city_code = ?", "101020100").get(0));
	}
}
