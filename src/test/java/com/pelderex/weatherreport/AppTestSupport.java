package com.pelderex.weatherreport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import weatherservice.WeatherService;

/** Steps the screen tests share: the app's start, cities added on the search screen, the database. */
final class AppTestSupport {

	private AppTestSupport() {
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The weather stand-in up, then the app started from its launcher, which installs the city database. */
	static MainActivity startApp() throws Exception {
		WeatherService.startLocal();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * The app started and past its splash, whose delayed start of the list is then left out of the
	 * started activities: the screens' drawn frames move the clock, so it would otherwise land mid-test.
	 */
	static void startAppPastSplash() throws Exception {
		startApp();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Adds a city the way a user does: typed on the search screen, tapped, downloaded. */
	static CitySearchActivity addCity(String cityName) throws Exception {
		final CitySearchActivity search = Robolectric.buildActivity(CitySearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.search_src_text)).setText(cityName);
		tapRow((ListView) search.findViewById(R.id.list_view), 0);
		waitFor(search::isFinishing);
		return search;
	}

	static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Runs the main looper until the condition holds, while background downloads go on. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(condition.getAsBoolean());
	}

	static void noNetwork() {
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The first column of each row the query gives. */
	static List<String> query(String sql, String... args) {
		List<String> values = new ArrayList<String>();
		DatabaseHelper helper = new DatabaseHelper(context());
		Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			values.add(cursor.getString(0));
		}
		cursor.close();
		helper.close();
		return values;
	}

	static void execute(String sql, Object... args) {
		DatabaseHelper helper = new DatabaseHelper(context());
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(sql, args);
		helper.close();
	}
}
