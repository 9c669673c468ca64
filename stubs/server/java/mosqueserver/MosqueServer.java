/*
 * Stand-in for the mosque's web server (app.timetable.example, app.vendor.example, app.example),
 * which can't be had here: only the endpoints that the app calls, on 127.0.0.1. The app keeps its
 * URLs: the JVM's http.proxyHost and http.proxyPort point its requests here, and this routes on the
 * path. It computes, and cans nothing: begin times for the mosque's place with the adhan library,
 * jamah times at fixed offsets after them, Hijri dates with HijrahDate; its settings are in
 * stubs/server/server.properties, its pages in stubs/server/pages.
 */
package mosqueserver;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.Madhab;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.chrono.HijrahChronology;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class MosqueServer {

    private static final Coordinates CROYDON = new Coordinates(51.376, -0.098);
    private static final ZoneId LONDON = ZoneId.of("Europe/London");
    private static final Path HOME = Paths.get("stubs", "server");
    private static final String[] PRAYERS = {"fajr", "zuhr", "asr", "magrib", "isha"};
    private static final String[] KEYS = {"f", "z", "a", "m", "i"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter ALARM_TIME = DateTimeFormatter.ofPattern("yyyy:MM:dd:HH:mm");
    private static final DateTimeFormatter GREGORIAN = DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter HIJRI = DateTimeFormatter.ofPattern("d MMMM y", Locale.ENGLISH);

    /** The settings, read from server.properties; a test may change them while the server runs. */
    public final Properties settings = new Properties();

    private final HttpServer server;

    /** Starts the server on the port, or on a free one for 0. */
    public MosqueServer(int port) throws IOException {
        try (Reader in = Files.newBufferedReader(HOME.resolve("server.properties"))) {
            settings.load(in);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        String body;
        try {
            body = respond(exchange.getRequestURI().getPath(), query);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (body.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The body that answers a GET of the path, or null where there is none. */
    private String respond(String path, Map<String, String> query) throws JSONException, IOException {
        LocalDate today = LocalDate.now(LONDON);
        switch (path) {
            case "/client/masjid/json_appdata.php":
                return appData(today.plusDays(Long.parseLong(query.getOrDefault("offset", "0")))).toString();
            case "/client/masjid/update_check.php":
                return new JSONObject().put("version", new JSONArray().put(new JSONObject().put("android", settings.getProperty("version")))).toString();
            case "/client/masjid/azan_alarm_data.php":
                return alarms(query).toString();
            case "/client/clientapp/full_timetable_json.php":
                return month(today).toString();
            case "/client/masjid/ramadan_times_json.php":
                return ramadan(today).toString();
            case "/client/masjid/popup.php":
                return "<!DOCTYPE html>\n<html><body><p>" + settings.getProperty("popup").replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>\n";
            default:
                // The section pages, live.php among them: pages/<name>.html for /client/clientapp/<name>.php.
                Path page = HOME.resolve("pages").resolve(path.substring(path.lastIndexOf('/') + 1).replace(".php", ".html"));
                if (!path.startsWith("/client/clientapp/") || !Files.isRegularFile(page)) {
                    return null;
                }
                return new String(Files.readAllBytes(page), StandardCharsets.UTF_8);
        }
    }

    /** The day's begin times in London: fajr, sunrise, zuhr, asr, magrib, isha. */
    private static ZonedDateTime[] beginTimes(LocalDate day) {
        CalculationParameters parameters = CalculationMethod.MUSLIM_WORLD_LEAGUE.getParameters();
        parameters.madhab = Madhab.HANAFI;
        PrayerTimes times = new PrayerTimes(CROYDON, new DateComponents(day.getYear(), day.getMonthValue(), day.getDayOfMonth()), parameters);
        Date[] dates = {times.fajr, times.sunrise, times.dhuhr, times.asr, times.maghrib, times.isha};
        ZonedDateTime[] zoned = new ZonedDateTime[dates.length];
        for (int i = 0; i < dates.length; i++) {
            zoned[i] = dates[i].toInstant().atZone(LONDON);
        }
        return zoned;
    }

    /** The begin time of prayer p (0 fajr … 4 isha) among the day's times. */
    private static ZonedDateTime begin(ZonedDateTime[] times, int p) {
        return times[p == 0 ? 0 : p + 1];
    }

    private ZonedDateTime jamah(ZonedDateTime begin, int p) {
        return begin.plusMinutes(Long.parseLong(settings.getProperty("jamah." + PRAYERS[p])));
    }

    /** One day's f1, f2 … i1, i2 (begin and jamah of each prayer) and sun. */
    private JSONObject dayTimes(ZonedDateTime[] times) throws JSONException {
        JSONObject day = new JSONObject().put("sun", times[1].format(TIME));
        for (int p = 0; p < PRAYERS.length; p++) {
            day.put(KEYS[p] + "1", begin(times, p).format(TIME));
            day.put(KEYS[p] + "2", jamah(begin(times, p), p).format(TIME));
        }
        return day;
    }

    private JSONObject appData(LocalDate day) throws JSONException {
        ZonedDateTime[] times = beginTimes(day);
        // Solar noon lies halfway between sunrise and sunset (maghrib).
        ZonedDateTime noon = times[1].plusSeconds(Duration.between(times[1], times[4]).getSeconds() / 2);
        JSONObject data = dayTimes(times)
                .put("popup_msg", settings.getProperty("popup").isEmpty() ? "0" : "1")
                .put("greg_date", day.format(GREGORIAN))
                .put("hijri_date", HIJRI.format(HijrahDate.from(day)))
                .put("noon", noon.format(TIME));
        return new JSONObject().put("appData", new JSONArray().put(data));
    }

    /**
     * For each prayer set true in the query, its next seven jamah times from now, with their
     * begin and jamah texts; dst=true moves them one hour later.
     */
    private JSONObject alarms(Map<String, String> query) throws JSONException {
        ZonedDateTime now = ZonedDateTime.now(LONDON);
        long shift = Boolean.parseBoolean(query.get("dst")) ? 1 : 0;
        JSONArray azan = new JSONArray();
        JSONArray[] texts = new JSONArray[PRAYERS.length];
        for (int p = 0; p < PRAYERS.length; p++) {
            JSONArray times = new JSONArray();
            texts[p] = new JSONArray();
            boolean wanted = Boolean.parseBoolean(query.get(PRAYERS[p]));
            for (LocalDate day = now.toLocalDate(); wanted && times.length() < 7; day = day.plusDays(1)) {
                ZonedDateTime begin = begin(beginTimes(day), p);
                ZonedDateTime jamah = jamah(begin, p);
                if (jamah.isAfter(now)) {
                    times.put(new JSONObject().put("time", jamah.plusHours(shift).format(ALARM_TIME)));
                    texts[p].put(new JSONObject().put("bj", "Begins " + begin.plusHours(shift).format(TIME) + ", Jamah " + jamah.plusHours(shift).format(TIME)));
                }
            }
            azan.put(new JSONObject().put(PRAYERS[p], times));
        }
        for (int p = 0; p < PRAYERS.length; p++) {
            azan.put(new JSONObject().put(PRAYERS[p] + "_bj", texts[p]));
        }
        return new JSONObject().put("azan", azan);
    }

    private JSONObject month(LocalDate today) throws JSONException {
        JSONArray days = new JSONArray();
        for (LocalDate day = today.withDayOfMonth(1); day.getMonth() == today.getMonth(); day = day.plusDays(1)) {
            days.put(dayTimes(beginTimes(day)));
        }
        return new JSONObject().put("month", today.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH))).put("times", days);
    }

    /** The current Ramadan, or the coming one: one "serial--date--day--sehri--iftar" a day. */
    private JSONObject ramadan(LocalDate today) throws JSONException {
        HijrahDate hijri = HijrahDate.from(today);
        int year = hijri.get(ChronoField.YEAR) + (hijri.get(ChronoField.MONTH_OF_YEAR) > 9 ? 1 : 0);
        HijrahDate first = HijrahChronology.INSTANCE.date(year, 9, 1);
        JSONArray days = new JSONArray();
        for (int i = 0; i < first.lengthOfMonth(); i++) {
            LocalDate day = LocalDate.from(first).plusDays(i);
            ZonedDateTime[] times = beginTimes(day);
            days.put((i + 1) + "--" + day.format(DateTimeFormatter.ofPattern("d MMM", Locale.ENGLISH)) + "--"
                    + day.format(DateTimeFormatter.ofPattern("EEE", Locale.ENGLISH)) + "--" + times[0].format(TIME) + "--" + times[4].format(TIME));
        }
        return new JSONObject().put("title", "Ramadan " + year + " (" + LocalDate.from(first).getYear() + ")")
                .put("eid_salah", settings.getProperty("eid_salah"))
                .put("fitr", settings.getProperty("fitr"))
                .put("times", days);
    }

    /** Runs the server alone, on the port given (8080 by default), until the process ends. */
    public static void main(String[] args) throws IOException {
        MosqueServer server = new MosqueServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Mosque server stand-in on 127.0.0.1:" + server.port() + ": set it as the app's HTTP proxy.");
    }
}
