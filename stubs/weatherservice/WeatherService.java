/*
 * Stand-in for the weather service that the app calls (that outside server can't be had here):
 * a small HTTP server on this machine. GET <BASE_URL1><cityid>.html answers the six-day forecast
 * from today, GET <BASE_URL2><cityid>.html the current temperature and humidity, both worked out
 * from cities.txt beside this file; a city not listed there gets 404.
 */
package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WeatherService {

	private static final Map<String, String[]> cities = new HashMap<String, String[]>();

	/**
	 * Starts the service on a free port of this machine, once a process, and points the app's two
	 * addresses (the system properties weather.base_url1 and weather.base_url2) at it.
	 */
	public static synchronized void startLocal() throws IOException {
		if (System.getProperty("weather.base_url1") != null) {
			return;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				WeatherService.class.getResourceAsStream("cities.txt"), StandardCharsets.UTF_8));
		for (String line; (line = reader.readLine()) != null;) {
			if (!line.startsWith("#")) {
				String[] fields = line.split("\t");
				cities.put(fields[0], fields);
			}
		}
		reader.close();
		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		server.createContext("/data/", WeatherService::answer);
		server.start();
		String base = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + "/data/";
		System.setProperty("weather.base_url1", base);
		System.setProperty("weather.base_url2", base + "sk/");
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		boolean current = path.startsWith("/data/sk/");
		String[] city = cities.get(path.substring(path.lastIndexOf('/') + 1).replace(".html", ""));
		byte[] body = new byte[0];
		int status = 404;
		if (city != null) {
			try {
				body = new JSONObject().put("weatherinfo", current ? current(city) : forecast(city))
						.toString().getBytes(StandardCharsets.UTF_8);
				status = 200;
			} catch (JSONException e) {
				status = 500;
			}
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The current temperature lies halfway through the day's range. */
	private static JSONObject current(String[] city) throws JSONException {
		int temp = (Integer.parseInt(city[1]) + Integer.parseInt(city[2])) / 2;
		return new JSONObject().put("cityid", city[0]).put("temp", String.valueOf(temp)).put("SD", city[3]);
	}

	/** Six days from today; the range moves a little each day and the weathers take turns. */
	private static JSONObject forecast(String[] city) throws JSONException {
		String[] weathers = city[6].split(",");
		JSONObject info = new JSONObject().put("cityid", city[0]).put("fchh", "08")
				.put("date_y", new SimpleDateFormat("yyyy年MM月dd日").format(new Date()));
		for (int i = 1; i <= 6; i++) {
			int shift = i % 3 - 1;
			info.put("temp" + i, (Integer.parseInt(city[1]) + shift) + "℃~" + (Integer.parseInt(city[2]) + shift) + "℃");
			info.put("wind" + i, city[4]).put("fl" + i, city[5]);
		}
		for (int k = 1; k <= 12; k++) {
			int turn = (k - 1) % weathers.length;
			info.put("img" + k, String.valueOf(turn)).put("img_title" + k, weathers[turn]);
		}
		return info;
	}
}
