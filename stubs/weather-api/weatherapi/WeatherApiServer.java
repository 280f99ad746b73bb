/*
 * A stand-in for the AccuWeather API, for the tests and the start (RunApp) only. It is a small
 * in-process HTTP server on 127.0.0.1 (com.sun.net.httpserver, a free port) that answers the four
 * requests the app's request classes build, with JSON computed from the request and the clock:
 *   GET /locations/v1/cities/geoposition/search.json?q=LAT,LON&apikey=..   one location
 *   GET /currentconditions/v1/KEY.json?apikey=..                            an array of one
 *   GET /forecasts/v1/daily/5day/KEY?apikey=..                              headline + 5 days
 *   GET /forecasts/v1/hourly/72hour/KEY.json?apikey=..                      72 hours
 * The location key encodes the coordinates rounded to 2 decimals, (lat*100+9000)*100000 +
 * (lon*100+18000), so later requests by key know the place. Times are the place's local ISO times
 * with a whole-hour UTC offset of round(lon/15). Weather values are computed from the key and the
 * time (temperature from latitude, season and hour of day; clouds, rain and wind from slow waves
 * whose phase comes from the key); sun and moon times are simple approximations. Anything else
 * (another path, another method, no apikey, a bad q or key) gets an error status with a small JSON
 * error body. It contacts no network. The app reaches it through the JVM proxy properties
 * http.proxyHost/http.proxyPort, so it receives the unchanged absolute URLs and matches on path
 * and query only.
 */
package weatherapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherApiServer {

	private static final Pattern LOCATION = Pattern.compile("/locations/v1/cities/geoposition/search(\\.json)?");
	private static final Pattern CURRENT = Pattern.compile("/currentconditions/v1/([^/]+?)(\\.json)?");
	private static final Pattern DAILY = Pattern.compile("/forecasts/v1/daily/5day/([^/]+?)(\\.json)?");
	private static final Pattern HOURLY = Pattern.compile("/forecasts/v1/hourly/72hour/([^/]+?)(\\.json)?");

	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx", Locale.US);

	/** A new moon, 2000-01-06 18:14 UTC, in milliseconds, and the mean synodic month in days. */
	private static final long NEW_MOON = 947182440000L;
	private static final double SYNODIC = 29.530588853;
	/** Mean time between two moonrises, in hours. */
	private static final double LUNAR_DAY = 24.0 * SYNODIC / (SYNODIC - 1.0);

	private final HttpServer server;
	private final List<String> requests = new CopyOnWriteArrayList<String>();

	private WeatherApiServer(HttpServer server) {
		this.server = server;
	}

	/** Starts a server on 127.0.0.1 at a free port; see getPort(). */
	public static WeatherApiServer start() throws IOException {
		HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final WeatherApiServer api = new WeatherApiServer(httpServer);
		httpServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				api.handle(exchange);
			}
		});
		httpServer.start();
		return api;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** How many requests were answered so far, errors included. */
	public int requestCount() {
		return requests.size();
	}

	/** Path and query ("/currentconditions/v1/1231209544.json?apikey=..") of each request, in order. */
	public List<String> requests() {
		return new ArrayList<String>(requests);
	}

	// ---------------------------------------------------------------------------------------
	// Dispatch

	/** Thrown for a request that gets an error status instead of data. */
	private static class ApiError extends Exception {
		final int status;
		final String code;

		ApiError(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getRawPath() == null ? "" : uri.getRawPath();
		String query = uri.getRawQuery();
		requests.add(query == null ? path : path + "?" + query);

		int status = 200;
		String body;
		try {
			body = answer(exchange.getRequestMethod(), path, query);
		} catch (ApiError e) {
			status = e.status;
			body = obj("Code", str(e.code), "Message", str(e.getMessage()), "Reference", str(path));
		} catch (RuntimeException e) {
			status = 500;
			body = obj("Code", str("ServiceError"), "Message", str(String.valueOf(e)), "Reference", str(path));
		}

		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
		exchange.close();
	}

	private String answer(String method, String path, String query) throws ApiError {
		if (!"GET".equals(method)) {
			throw new ApiError(405, "MethodNotAllowed", "Only GET is served.");
		}
		// Only the apikey and q parameters are read here. The real service also honours parameters
		// such as details, metric and language, which change the fields, units and wording it
		// returns; this server ignores them and always answers in the same form.
		Map<String, String> params = parseQuery(query);
		boolean known = LOCATION.matcher(path).matches() || CURRENT.matcher(path).matches()
				|| DAILY.matcher(path).matches() || HOURLY.matcher(path).matches();
		if (!known) {
			throw new ApiError(404, "ResourceNotFound", "No resource at " + path);
		}
		String apikey = params.get("apikey");
		// Any apikey that is not blank is accepted here, whereas the real service answers 401 to a
		// key it does not recognise.
		if (apikey == null || apikey.trim().length() == 0) {
			throw new ApiError(401, "Unauthorized", "Api Authorization failed");
		}
		long now = System.currentTimeMillis();
		Matcher m;
		if (LOCATION.matcher(path).matches()) {
			return location(placeFromQuery(params.get("q")));
		}
		if ((m = CURRENT.matcher(path)).matches()) {
			// The detailed fields (RealFeel, wind, UV, visibility, pressure and the rest) are
			// always written here. The real service leaves most of them out unless details=true is
			// sent.
			return "[" + current(placeFromKey(m.group(1)), now) + "]";
		}
		if ((m = DAILY.matcher(path)).matches()) {
			return daily(placeFromKey(m.group(1)), now);
		}
		m = HOURLY.matcher(path);
		m.matches();
		return hourly(placeFromKey(m.group(1)), now);
	}

	private static Map<String, String> parseQuery(String query) throws ApiError {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null) {
			return params;
		}
		try {
			for (String pair : query.split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				params.put(name, value);
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IllegalArgumentException e) {
			throw new ApiError(400, "BadRequest", "Malformed query string.");
		}
		return params;
	}

	// ---------------------------------------------------------------------------------------
	// Places and keys

	/** A place: coordinates rounded to 2 decimals, its key and its whole-hour UTC offset. */
	private static class Place {
		final int key;
		final double lat;
		final double lon;
		final ZoneOffset offset;

		Place(int latIndex, int lonIndex) {
			// Real location keys are opaque identifiers held by the service. Here the key is the
			// rounded coordinates themselves, so any in-range number names a place, even one that
			// no location search returned. For example, 40.71,-74.01 gives latIndex 13071 and
			// lonIndex 10599, so the key is 1307110599.
			this.key = latIndex * 100000 + lonIndex;
			this.lat = (latIndex - 9000) / 100.0;
			this.lon = (lonIndex - 18000) / 100.0;
			this.offset = ZoneOffset.ofHours((int) Math.round(lon / 15.0));
		}

		int offsetHours() {
			return offset.getTotalSeconds() / 3600;
		}

		/** A number in [0, 1) fixed by the key and a salt. */
		double seed(int salt) {
			double x = Math.sin(key * 12.9898 + salt * 78.233) * 43758.5453;
			return x - Math.floor(x);
		}

		String name() {
			return String.format(Locale.US, "%.2f%s %.2f%s", Math.abs(lat), lat < 0 ? "S" : "N",
					Math.abs(lon), lon < 0 ? "W" : "E");
		}
	}

	private static Place placeFromQuery(String q) throws ApiError {
		if (q == null) {
			throw new ApiError(400, "BadRequest", "Missing q=latitude,longitude.");
		}
		String[] parts = q.split(",");
		if (parts.length != 2) {
			throw new ApiError(400, "BadRequest", "q must be latitude,longitude.");
		}
		double lat, lon;
		try {
			lat = Double.parseDouble(parts[0].trim());
			lon = Double.parseDouble(parts[1].trim());
		} catch (NumberFormatException e) {
			throw new ApiError(400, "BadRequest", "q must be latitude,longitude.");
		}
		if (Double.isNaN(lat) || Double.isNaN(lon) || lat < -90 || lat > 90 || lon < -180 || lon > 180) {
			throw new ApiError(400, "BadRequest", "Coordinates out of range.");
		}
		return new Place((int) Math.round(lat * 100) + 9000, (int) Math.round(lon * 100) + 18000);
	}

	private static Place placeFromKey(String key) throws ApiError {
		// Any key of up to 10 digits that stays within int range and the index limits decodes to a
		// place. The real service answers only for keys it has issued.
		if (!key.matches("[0-9]{1,10}")) {
			throw new ApiError(400, "BadRequest", "Invalid location key: " + key);
		}
		long value = Long.parseLong(key);
		long latIndex = value / 100000;
		long lonIndex = value % 100000;
		if (value > Integer.MAX_VALUE || latIndex > 18000 || lonIndex > 36000) {
			throw new ApiError(400, "BadRequest", "Invalid location key: " + key);
		}
		return new Place((int) latIndex, (int) lonIndex);
	}

	// ---------------------------------------------------------------------------------------
	// Answers

	private String location(Place p) {
		int hours = p.offsetHours();
		String code = hours == 0 ? "UTC" : String.format(Locale.US, "UTC%+03d", hours);
		// The POSIX-style zone names carry the inverted sign: Etc/GMT+5 is UTC-05:00.
		String zoneName = hours == 0 ? "Etc/GMT" : String.format(Locale.US, "Etc/GMT%+d", -hours);
		// The name is the coordinates written out, for example 40.71N 74.01W, where the real
		// service gives the name of a city.
		String name = p.name();
		// Only Key, LocalizedName and TimeZone are written. The real search result also carries
		// fields such as Country, AdministrativeArea and GeoPosition. IsDaylightSaving is always
		// false and the zone is a fixed-offset Etc/GMT name, while the real service reports the
		// place's own zone and whether daylight saving is in effect.
		return obj(
				"Key", str(String.valueOf(p.key)),
				"LocalizedName", str(name),
				"TimeZone", obj("Code", str(code), "Name", str(zoneName), "GmtOffset", num(hours, 1),
						"IsDaylightSaving", "false"));
	}

	private String current(Place p, long now) {
		double h = now / 3600000.0;
		OffsetDateTime observed = local(p, now - now % 600000L);
		double tempF = temperatureF(p, h);
		double windMph = windMph(p, h);
		int humidity = humidity(p, h);
		int cloud = cloudCover(p, h);
		int precip = precipProbability(p, h);
		boolean day = isDaylight(p, now);
		int icon = icon(cloud, precip, tempF, day);
		double feelF = realFeelF(tempF, windMph, humidity);
		double dewF = dewPointF(tempF, humidity);
		double precipIn = precip > 50 ? (precip - 50) / 500.0 : 0.0;
		double pressureMb = pressureMb(p, h);
		double visibilityMi = visibilityMi(precip);
		double ceilingFt = ceilingFt(cloud);
		double departure = tempF - temperatureF(p, h - 24);
		// Unlike the real response, this object has no HasPrecipitation or PrecipitationType
		// field.
		return obj(
				"LocalObservationDateTime", str(ISO.format(observed)),
				"EpochTime", String.valueOf(observed.toEpochSecond()),
				"WeatherText", str(phrase(icon)),
				"WeatherIcon", String.valueOf(icon),
				"IsDayTime", String.valueOf(day),
				"Temperature", temperature(tempF),
				"RealFeelTemperature", temperature(feelF),
				"RealFeelTemperatureShade", temperature(Math.min(feelF, tempF)),
				"RelativeHumidity", String.valueOf(humidity),
				"DewPoint", temperature(dewF),
				"Wind", obj("Direction", direction(windDegrees(p, h)), "Speed", speed(windMph)),
				"WindGust", obj("Speed", speed(gustMph(windMph))),
				"UVIndex", String.valueOf(uvIndex(p, now, cloud)),
				"UVIndexText", str(uvText(uvIndex(p, now, cloud))),
				"Visibility", measure(visibilityMi * 1.609344, 1, "km", 6, visibilityMi, 1, "mi", 2),
				"ObstructionsToVisibility", str(precip > 50 ? "R-" : ""),
				"CloudCover", String.valueOf(cloud),
				"Ceiling", measure(ceilingFt * 0.3048, 0, "m", 5, ceilingFt, 0, "ft", 0),
				"Pressure", measure(pressureMb, 1, "mb", 14, pressureMb * 0.02953, 2, "inHg", 12),
				"Past24HourTemperatureDeparture", measure(departure * 5 / 9, 1, "C", 17, departure, 0, "F", 18),
				"ApparentTemperature", temperature(tempF + (humidity - 50) * 0.05),
				"WindChillTemperature", temperature(Math.min(tempF, feelF)),
				"WetBulbTemperature", temperature(wetBulbF(tempF, dewF)),
				"Precip1hr", measure(precipIn * 25.4, 1, "mm", 3, precipIn, 2, "in", 1),
				"MobileLink", str(link(p, "current-weather", true)),
				"Link", str(link(p, "current-weather", false)));
	}

	private String hourly(Place p, long now) {
		long first = now - now % 3600000L + 3600000L;
		List<String> hours = new ArrayList<String>();
		for (int i = 0; i < 72; i++) {
			long t = first + i * 3600000L;
			double h = t / 3600000.0;
			OffsetDateTime time = local(p, t);
			double tempF = temperatureF(p, h);
			double windMph = windMph(p, h);
			int humidity = humidity(p, h);
			int cloud = cloudCover(p, h);
			int precip = precipProbability(p, h);
			boolean day = isDaylight(p, t);
			int icon = icon(cloud, precip, tempF, day);
			double dewF = dewPointF(tempF, humidity);
			double feelF = realFeelF(tempF, windMph, humidity);
			double liquidIn = precip > 50 ? (precip - 50) / 400.0 : 0.0;
			boolean snow = tempF <= 32;
			double visibilityMi = visibilityMi(precip);
			double ceilingFt = ceilingFt(cloud);
			int uv = uvIndex(p, t, cloud);
			// Unlike the real hourly items, these have no IsDaylight or HasPrecipitation field.
			hours.add(obj(
					"DateTime", str(ISO.format(time)),
					"EpochDateTime", String.valueOf(time.toEpochSecond()),
					"WeatherIcon", String.valueOf(icon),
					"IconPhrase", str(phrase(icon)),
					"Temperature", sample(Math.round(tempF), 0, "F", 18),
					"RealFeelTemperature", temperature(feelF),
					"WetBulbTemperature", temperature(wetBulbF(tempF, dewF)),
					"DewPoint", temperature(dewF),
					"Wind", obj("Speed", sample(windMph, 1, "mi/h", 9), "Direction", direction(windDegrees(p, h))),
					"WindGust", obj("Speed", sample(gustMph(windMph), 1, "mi/h", 9)),
					"RelativeHumidity", String.valueOf(humidity),
					"Visibility", measure(visibilityMi * 1.609344, 1, "km", 6, visibilityMi, 1, "mi", 2),
					"Ceiling", measure(ceilingFt * 0.3048, 0, "m", 5, ceilingFt, 0, "ft", 0),
					"UVIndex", String.valueOf(uv),
					"UVIndexText", str(uvText(uv)),
					"PrecipitationProbability", String.valueOf(precip),
					"RainProbability", String.valueOf(snow ? 0 : precip),
					"SnowProbability", String.valueOf(snow ? precip : 0),
					"IceProbability", "0",
					"TotalLiquid", measure(liquidIn * 25.4, 1, "mm", 3, liquidIn, 2, "in", 1),
					"Rain", measure(snow ? 0 : liquidIn * 25.4, 1, "mm", 3, snow ? 0 : liquidIn, 2, "in", 1),
					"Snow", measure(snow ? liquidIn * 25.4 : 0, 1, "cm", 4, snow ? liquidIn * 10 : 0, 1, "in", 1),
					"Ice", measure(0, 1, "mm", 3, 0, 2, "in", 1),
					"CloudCover", String.valueOf(cloud),
					"MobileLink", str(link(p, "hourly-weather-forecast", true)),
					"Link", str(link(p, "hourly-weather-forecast", false))));
		}
		return "[" + join(hours) + "]";
	}

	private String daily(Place p, long now) {
		LocalDate today = local(p, now).toLocalDate();
		List<String> days = new ArrayList<String>();
		int wetDay = -1;
		String wetPhrase = null;
		for (int d = 0; d < 5; d++) {
			LocalDate date = today.plusDays(d);
			long midnight = date.atStartOfDay().toInstant(p.offset).toEpochMilli();
			long seven = midnight + 7 * 3600000L;

			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for (int i = 0; i < 24; i++) {
				double tempF = temperatureF(p, (midnight + i * 3600000L) / 3600000.0);
				min = Math.min(min, tempF);
				max = Math.max(max, tempF);
			}
			double windDay = windMph(p, (midnight + 13 * 3600000L) / 3600000.0);
			double feelMin = realFeelF(min, windDay, 60), feelMax = realFeelF(max, windDay, 50);

			double[] sun = sunMinutes(p, date);
			String day = summary(p, seven, true, min, max);
			String night = summary(p, seven + 12 * 3600000L, false, min, max);
			double hoursOfSun = sun == null ? 0 : (sun[1] - sun[0]) / 60.0 * (1 - cloudAverage(p, seven, 12) / 130.0);

			int dayPrecip = maxPrecip(p, seven, 12);
			if (wetDay < 0 && dayPrecip >= 60) {
				wetDay = d;
				wetPhrase = max <= 32 ? "Snow" : dayPrecip >= 80 ? "Rain" : "Showers";
			}

			// Minimum and maximum are always in °F. The real service gives °C when metric=true is
			// sent, but that parameter is ignored here. Sun, Moon, RealFeel and HoursOfSun are
			// always written, which the real service does only with details=true.
			days.add(obj(
					"Date", str(ISO.format(local(p, seven))),
					"EpochDate", String.valueOf(seven / 1000),
					"Sun", sun(p, date, sun),
					"Moon", moon(p, date),
					"Temperature", obj("Minimum", sample(Math.round(min), 0, "F", 18), "Maximum", sample(Math.round(max), 0, "F", 18)),
					"RealFeelTemperature", obj("Minimum", sample(Math.round(feelMin), 0, "F", 18), "Maximum", sample(Math.round(feelMax), 0, "F", 18)),
					"RealFeelTemperatureShade", obj("Minimum", sample(Math.round(feelMin), 0, "F", 18), "Maximum", sample(Math.round(feelMax) - 3, 0, "F", 18)),
					"HoursOfSun", num(hoursOfSun, 1),
					"Day", day,
					"Night", night,
					"MobileLink", str(link(p, "daily-weather-forecast", true)),
					"Link", str(link(p, "daily-weather-forecast", false))));
		}

		int headlineDay = wetDay < 0 ? 0 : wetDay;
		long effective = today.plusDays(headlineDay).atStartOfDay().toInstant(p.offset).toEpochMilli() + 7 * 3600000L;
		String weekday = today.plusDays(headlineDay).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
		String text = wetDay < 0
				? "Mostly dry weather through " + today.plusDays(4).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US)
				: wetPhrase + " likely " + (wetDay == 0 ? "today" : weekday);
		String headline = obj(
				"EffectiveDate", str(ISO.format(local(p, effective))),
				"EffectiveEpochDate", String.valueOf(effective / 1000),
				"Severity", wetDay < 0 ? "7" : "4",
				"Text", str(text),
				"MobileLink", str(link(p, "daily-weather-forecast", true)),
				"Link", str(link(p, "daily-weather-forecast", false)));
		return obj("Headline", headline, "DailyForecasts", "[" + join(days) + "]");
	}

	/** The Day (from 07:00) or Night (from 19:00) part of a daily forecast: 12 hours from start. */
	private String summary(Place p, long start, boolean isDay, double min, double max) {
		int cloud = (int) Math.round(cloudAverage(p, start, 12));
		int precip = maxPrecip(p, start, 12);
		double tempF = isDay ? max : min;
		int icon = icon(cloud, precip, tempF, isDay);
		boolean snow = tempF <= 32;
		int wetHours = 0;
		double windSum = 0, gustMax = 0;
		for (int i = 0; i < 12; i++) {
			double h = (start + i * 3600000L) / 3600000.0;
			if (precipProbability(p, h) >= 50) {
				wetHours++;
			}
			windSum += windMph(p, h);
			gustMax = Math.max(gustMax, gustMph(windMph(p, h)));
		}
		double liquidIn = wetHours * 0.04;
		double middle = (start + 6 * 3600000L) / 3600000.0;
		String shortPhrase = phrase(icon);
		String longPhrase = shortPhrase + (isDay ? "; high " : "; low ") + Math.round(tempF) + "\u00B0F";
		return obj(
				"Icon", String.valueOf(icon),
				"IconPhrase", str(shortPhrase),
				"ShortPhrase", str(shortPhrase),
				"LongPhrase", str(longPhrase),
				"PrecipitationProbability", String.valueOf(precip),
				"ThunderstormProbability", String.valueOf(snow ? 0 : precip / 5),
				"RainProbability", String.valueOf(snow ? 0 : precip),
				"SnowProbability", String.valueOf(snow ? precip : 0),
				"IceProbability", "0",
				"Wind", obj("Speed", sample(windSum / 12, 1, "mi/h", 9), "Direction", direction(windDegrees(p, middle))),
				"WindGust", obj("Speed", sample(gustMax, 1, "mi/h", 9), "Direction", direction(windDegrees(p, middle))),
				"TotalLiquid", sample(liquidIn, 2, "in", 1),
				"Rain", sample(snow ? 0 : liquidIn, 2, "in", 1),
				"Snow", sample(snow ? liquidIn * 10 : 0, 1, "in", 1),
				"Ice", sample(0, 2, "in", 1),
				"HoursOfPrecipitation", num(wetHours, 1),
				"HoursOfRain", num(snow ? 0 : wetHours, 1),
				"CloudCover", String.valueOf(cloud));
	}

	/** Sun rise and set of a local date; both left out where the sun does not rise or set. */
	private String sun(Place p, LocalDate date, double[] minutes) {
		if (minutes == null) {
			return "{}";
		}
		long midnight = date.atStartOfDay().toInstant(p.offset).toEpochMilli();
		long rise = midnight + Math.round(minutes[0] * 60000);
		long set = midnight + Math.round(minutes[1] * 60000);
		return obj("Rise", str(ISO.format(local(p, rise))), "EpochRise", String.valueOf(rise / 1000),
				"Set", str(ISO.format(local(p, set))), "EpochSet", String.valueOf(set / 1000));
	}

	/**
	 * Moon of a local date. Moonrises follow each other every LUNAR_DAY hours (about 50 minutes
	 * later each day) and come with the sunrise at new moon, so about once a month a date has no
	 * moonrise and Rise is left out. Set is the moonset after that day's rise (often the next
	 * date), or, without a rise, the moonset that falls on the date.
	 */
	private String moon(Place p, LocalDate date) {
		long midnight = date.atStartOfDay().toInstant(p.offset).toEpochMilli();
		long end = midnight + 24 * 3600000L;
		// A moonrise at 06:00 local solar time on the day of the reference new moon.
		double first = LocalDate.of(2000, 1, 6).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()
				+ (6 - p.lon / 15.0) * 3600000.0;
		double step = LUNAR_DAY * 3600000.0;
		double halfStep = step / 2;

		long n = (long) Math.ceil((midnight - first) / step);
		long rise = Math.round(first + n * step);
		Long set;
		if (rise < end) {
			set = Long.valueOf(Math.round(rise + halfStep));
		} else {
			rise = -1;
			long k = (long) Math.ceil((midnight - first - halfStep) / step);
			long s = Math.round(first + halfStep + k * step);
			set = s < end ? Long.valueOf(s) : null;
		}

		double age = moonAge(midnight + 12 * 3600000L);
		List<String> kv = new ArrayList<String>();
		if (rise >= 0) {
			kv.add("Rise");
			kv.add(str(ISO.format(local(p, rise))));
			kv.add("EpochRise");
			kv.add(String.valueOf(rise / 1000));
		}
		if (set != null) {
			kv.add("Set");
			kv.add(str(ISO.format(local(p, set.longValue()))));
			kv.add("EpochSet");
			kv.add(String.valueOf(set.longValue() / 1000));
		}
		kv.add("Phase");
		kv.add(str(moonPhase(age)));
		kv.add("Age");
		kv.add(String.valueOf((int) Math.floor(age)));
		return obj(kv.toArray(new String[kv.size()]));
	}

	// ---------------------------------------------------------------------------------------
	// The weather, computed from the place and the time (h = hours since the epoch)

	private static double wave(double h, double periodHours, double phase) {
		return Math.sin(2 * Math.PI * h / periodHours + 2 * Math.PI * phase);
	}

	private double localHour(Place p, double h) {
		double x = (h + p.offsetHours()) % 24;
		return x < 0 ? x + 24 : x;
	}

	private double dayOfYear(double h) {
		return (h / 24.0) % 365.2425;
	}

	/** Mean from latitude, season by hemisphere, a daily swing peaking mid-afternoon, slow waves. */
	private double temperatureF(Place p, double h) {
		double absLat = Math.abs(p.lat);
		double hemisphere = p.lat >= 0 ? 1 : -1;
		double season = -hemisphere * 0.45 * absLat * Math.cos(2 * Math.PI * (dayOfYear(h) - 15) / 365.2425);
		double daily = 9 * Math.sin(2 * Math.PI * (localHour(p, h) - 9) / 24);
		double weather = 6 * wave(h, 24 * 3.7, p.seed(1)) + 3 * wave(h, 24 * 1.3, p.seed(2));
		return 82 - 0.7 * absLat + season + daily + weather;
	}

	private int cloudCover(Place p, double h) {
		double c = 42 + 30 * wave(h, 24 * 3.1, p.seed(3)) + 18 * wave(h, 24 * 5.3, p.seed(10)) + 10 * wave(h, 7, p.seed(4));
		return (int) Math.round(Math.max(0, Math.min(100, c)));
	}

	private int precipProbability(Place p, double h) {
		double c = (cloudCover(p, h) - 60) * 2.5;
		return (int) Math.round(Math.max(0, Math.min(100, c)));
	}

	private int humidity(Place p, double h) {
		double r = 50 + 0.4 * cloudCover(p, h) - 12 * Math.sin(2 * Math.PI * (localHour(p, h) - 9) / 24);
		return (int) Math.round(Math.max(15, Math.min(100, r)));
	}

	private double windMph(Place p, double h) {
		double w = 3 + 5 * (1 + wave(h, 24 * 1.7, p.seed(5))) + 2 * Math.sin(2 * Math.PI * (localHour(p, h) - 8) / 24);
		return Math.max(0, Math.round(w * 10) / 10.0);
	}

	private static double gustMph(double windMph) {
		return Math.round((windMph * 1.5 + 2) * 10) / 10.0;
	}

	private int windDegrees(Place p, double h) {
		double d = 360 * p.seed(6) + 60 * wave(h, 24 * 2.9, p.seed(7)) + 30 * wave(h, 11, p.seed(8));
		int deg = (int) Math.round(d) % 360;
		return deg < 0 ? deg + 360 : deg;
	}

	private double pressureMb(Place p, double h) {
		return 1015 + 8 * wave(h, 24 * 4.1, p.seed(3)) - 0.05 * cloudCover(p, h);
	}

	private static double realFeelF(double tempF, double windMph, int humidity) {
		return tempF - 0.4 * windMph + (humidity - 50) * 0.05 + (tempF > 75 ? (tempF - 75) * 0.3 : 0);
	}

	private static double dewPointF(double tempF, int humidity) {
		double c = (tempF - 32) * 5 / 9;
		double g = Math.log(Math.max(humidity, 1) / 100.0) + 17.62 * c / (243.12 + c);
		double dew = 243.12 * g / (17.62 - g);
		return dew * 9 / 5 + 32;
	}

	private static double wetBulbF(double tempF, double dewF) {
		return dewF + (tempF - dewF) / 3;
	}

	private static double visibilityMi(int precip) {
		return precip > 70 ? 3 : precip > 40 ? 7 : 10;
	}

	private static double ceilingFt(int cloud) {
		return cloud > 60 ? 2000 + (100 - cloud) * 200 : 30000;
	}

	private int uvIndex(Place p, long t, int cloud) {
		double[] sun = sunMinutes(p, local(p, t).toLocalDate());
		if (sun == null) {
			return 0;
		}
		double minute = localHour(p, t / 3600000.0) * 60;
		if (minute <= sun[0] || minute >= sun[1]) {
			return 0;
		}
		double height = Math.sin(Math.PI * (minute - sun[0]) / (sun[1] - sun[0]));
		double peak = 11 * Math.cos(Math.toRadians(Math.abs(p.lat) * 0.8));
		return (int) Math.round(Math.max(0, peak * height * (1 - cloud / 150.0)));
	}

	private static String uvText(int uv) {
		return uv <= 2 ? "Low" : uv <= 5 ? "Moderate" : uv <= 7 ? "High" : uv <= 10 ? "Very High" : "Extreme";
	}

	private double cloudAverage(Place p, long start, int hours) {
		double sum = 0;
		for (int i = 0; i < hours; i++) {
			sum += cloudCover(p, (start + i * 3600000L) / 3600000.0);
		}
		return sum / hours;
	}

	private int maxPrecip(Place p, long start, int hours) {
		int max = 0;
		for (int i = 0; i < hours; i++) {
			max = Math.max(max, precipProbability(p, (start + i * 3600000L) / 3600000.0));
		}
		return max;
	}

	/** An AccuWeather icon number (1-44 without 9, 10, 27, 28). */
	private static int icon(int cloud, int precip, double tempF, boolean day) {
		if (precip >= 60) {
			if (tempF <= 32) {
				return 22;
			}
			return precip >= 80 ? 18 : 12;
		}
		if (precip >= 40) {
			return tempF <= 32 ? (day ? 21 : 43) : (day ? 14 : 39);
		}
		int[] dayIcons = { 1, 2, 3, 4, 6, 7 };
		int[] nightIcons = { 33, 34, 35, 36, 38, 7 };
		int step = cloud < 15 ? 0 : cloud < 35 ? 1 : cloud < 55 ? 2 : cloud < 70 ? 3 : cloud < 85 ? 4 : 5;
		return day ? dayIcons[step] : nightIcons[step];
	}

	private static String phrase(int icon) {
		switch (icon) {
		case 1: return "Sunny";
		case 2: return "Mostly sunny";
		case 3: return "Partly sunny";
		case 4: return "Intermittent clouds";
		case 6: return "Mostly cloudy";
		case 7: return "Cloudy";
		case 12: return "Showers";
		case 14: return "Partly sunny w/ showers";
		case 18: return "Rain";
		case 21: return "Partly sunny w/ flurries";
		case 22: return "Snow";
		case 33: return "Clear";
		case 34: return "Mostly clear";
		case 35: return "Partly cloudy";
		case 36: return "Intermittent clouds";
		case 38: return "Mostly cloudy";
		case 39: return "Partly cloudy w/ showers";
		case 43: return "Mostly cloudy w/ flurries";
		default: return "Cloudy";
		}
	}

	// ---------------------------------------------------------------------------------------
	// Sun and moon

	/**
	 * Sunrise and sunset of a local date, in minutes after local midnight, from the solar
	 * declination, the equation of time and the distance to the zone's meridian; null where the
	 * sun stays up or down all day.
	 */
	private double[] sunMinutes(Place p, LocalDate date) {
		int n = date.getDayOfYear();
		double declination = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (n + 10) / 365.0));
		double lat = Math.toRadians(p.lat);
		double cosH = (Math.sin(Math.toRadians(-0.833)) - Math.sin(lat) * Math.sin(declination))
				/ (Math.cos(lat) * Math.cos(declination));
		if (cosH > 1 || cosH < -1 || Double.isNaN(cosH)) {
			return null;
		}
		double halfDay = Math.toDegrees(Math.acos(cosH)) * 4;
		double b = 2 * Math.PI * (n - 81) / 364.0;
		double equationOfTime = 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
		double noon = 720 - 4 * (p.lon - 15 * p.offsetHours()) - equationOfTime;
		return new double[] { noon - halfDay, noon + halfDay };
	}

	private boolean isDaylight(Place p, long t) {
		double[] sun = sunMinutes(p, local(p, t).toLocalDate());
		double minute = localHour(p, t / 3600000.0) * 60;
		if (sun == null) {
			// Polar day in the local summer, polar night in the winter.
			double declination = -23.44 * Math.cos(2 * Math.PI * (local(p, t).getDayOfYear() + 10) / 365.0);
			return declination * p.lat > 0;
		}
		return minute >= sun[0] && minute < sun[1];
	}

	/** Days since the last new moon, 0 to 29.53. */
	private static double moonAge(long t) {
		double days = (t - NEW_MOON) / 86400000.0;
		double age = days % SYNODIC;
		return age < 0 ? age + SYNODIC : age;
	}

	private static String moonPhase(double age) {
		String[] phases = { "New", "WaxingCrescent", "First", "WaxingGibbous", "Full", "WaningGibbous", "Last",
				"WaningCrescent" };
		int i = (int) Math.floor(age / SYNODIC * 8 + 0.5) % 8;
		return phases[i];
	}

	// ---------------------------------------------------------------------------------------
	// JSON

	private static OffsetDateTime local(Place p, long millis) {
		return OffsetDateTime.of(LocalDateTime.ofEpochSecond(Math.floorDiv(millis, 1000L), 0, p.offset), p.offset);
	}

	private static String link(Place p, String page, boolean mobile) {
		return "http://" + (mobile ? "m" : "www") + ".accuweather.com/en/" + page + "/" + p.key;
	}

	/** An object from key, raw-JSON-value pairs. */
	private static String obj(String... keysAndValues) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(str(keysAndValues[i])).append(':').append(keysAndValues[i + 1]);
		}
		return sb.append('}').toString();
	}

	private static String join(List<String> values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(values.get(i));
		}
		return sb.toString();
	}

	private static String str(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/** A JSON number with the given decimals (at least one, as the API writes 61.0). */
	private static String num(double value, int decimals) {
		double rounded = Math.round(value * Math.pow(10, decimals)) / Math.pow(10, decimals);
		if (rounded == 0) {
			rounded = 0; // no "-0.0"
		}
		return String.format(Locale.US, "%." + Math.max(1, decimals) + "f", rounded);
	}

	private static String sample(double value, int decimals, String unit, int unitType) {
		return obj("Value", num(value, decimals), "Unit", str(unit), "UnitType", String.valueOf(unitType));
	}

	private static String measure(double metric, int metricDecimals, String metricUnit, int metricType,
			double imperial, int imperialDecimals, String imperialUnit, int imperialType) {
		return obj("Metric", sample(metric, metricDecimals, metricUnit, metricType),
				"Imperial", sample(imperial, imperialDecimals, imperialUnit, imperialType));
	}

	/** A temperature as a Metric (°C, one decimal) and Imperial (whole °F) pair. */
	private static String temperature(double tempF) {
		return measure((tempF - 32) * 5 / 9, 1, "C", 17, Math.round(tempF), 0, "F", 18);
	}

	private static String speed(double mph) {
		return measure(mph * 1.609344, 1, "km/h", 7, mph, 1, "mi/h", 9);
	}

	private static String direction(int degrees) {
		String[] points = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW",
				"NW", "NNW" };
		String point = points[(int) Math.round(degrees / 22.5) % 16];
		return obj("Degrees", String.valueOf(degrees), "Localized", str(point), "English", str(point));
	}
}
