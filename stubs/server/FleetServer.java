// Stand-in for the fleet server, the reverse geocoder (nominatim) and the photo host that the app
// calls: one API under every host name the app names (stubs/hosts points them at this machine),
// over HTTPS on port 443, with the certificate the build makes. State lives in memory, seeded from
// seed.json; every reply is computed from it.
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FleetServer implements HttpHandler {

    static class User {
        int code;
        String UserName, Password, UserFName, UserLName, NationalCode, Mobile, EmailAddress;
    }

    static class Tracker {
        String serial, owner, title, sim_number, fuel_normal, fuel_stop, engine, output;
        int speed_allowed;
        Map<String, String> p_number;
    }

    static class Driver {
        int DriverCode;
        String owner, DeviceSerial, DriverFullName, DriverIdNo, Mobile, Photo;
    }

    static class Log {
        String serial, time;
        int day;
        double lat, lon, speed, temp;
        transient LocalDateTime at;
    }

    static class Credit {
        String serial, CUSDResponse, time;
        int day;
    }

    static class Place {
        double lat, lon;
        String en, fa;
    }

    static class State {
        String version;
        List<String> serials;
        List<User> users;
        List<Tracker> trackers;
        List<Driver> drivers;
        List<Log> logs;
        List<Credit> credits;
        List<Place> places;
    }

    private final Gson gson = new Gson();
    private final State state;
    private final Map<String, byte[]> photos = new HashMap<>();

    FleetServer(State state, byte[] seedPhoto) {
        this.state = state;
        photos.put("/photos/driver.png", seedPhoto);
        for (Log log : state.logs) {
            log.at = seedTime(log.day, log.time);
        }
    }

    /**
     * Starts the server once per JVM: the handle is kept in the system properties, which every
     * class loader of the JVM shares.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("fleet.server") != null) {
            return;
        }
        State seed;
        try (InputStream in = FleetServer.class.getResourceAsStream("seed.json")) {
            seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), State.class);
        }
        FleetServer handler = new FleetServer(seed, read(FleetServer.class.getResourceAsStream("driver.png")));
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", handler);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        System.setProperty("fleet.server", "started");
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("fleet.keystore", "target/server.jks"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = read(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        String type = "text/plain; charset=utf-8";
        byte[] reply;
        synchronized (this) {
            if (path.startsWith("/photos/")) {
                reply = photos.get(path);
                type = "image/png";
            } else {
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                Map<String, Object> params = contentType != null && contentType.startsWith("multipart/form-data")
                        ? multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9))
                        : form(path.equals("/reverse") ? exchange.getRequestURI().getRawQuery() : new String(body, StandardCharsets.UTF_8));
                String text = answer(path.substring(path.lastIndexOf('/') + 1), params);
                reply = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        }
        exchange.close();
    }

    private String answer(String endpoint, Map<String, Object> p) {
        switch (endpoint) {
            case "login.php": {
                User user = user(text(p, "LoginUserName"));
                return user != null && user.Password.equals(text(p, "LoginPassword"))
                        ? user.code + "|" + user.UserFName + " " + user.UserLName : "false";
            }
            case "membership.php":
                return membership(p);
            case "Profile.php": {
                User user = user(text(p, "LoginUserName"));
                return user == null ? "{}" : gson.toJson(map("UserFName", user.UserFName, "UserLName", user.UserLName,
                        "NationalCode", user.NationalCode, "Mobile", user.Mobile, "EmailAddress", user.EmailAddress));
            }
            case "changepassword.php": {
                User user = user(text(p, "username"));
                if (user == null || !user.Password.equals(text(p, "currentpassword"))) {
                    return "-1";
                }
                user.Password = text(p, "newpassword");
                return "1";
            }
            case "LastPositionAll.php":
                return lastPositionAll(text(p, "LoginUserName"));
            case "LastPosition.php":
                return lastPosition(text(p, "tracker"));
            case "DrawPolyLine.php": {
                StringBuilder points = new StringBuilder();
                for (Log log : logs(text(p, "DeviceSerial"), text(p, "LogDateTimeFrom"), text(p, "LogDateTimeTo"))) {
                    points.append(points.length() == 0 ? "" : "|").append(log.lat).append('|').append(log.lon).append('|')
                            .append(number(log.speed)).append('|').append(format(log.at)).append('|').append(number(log.temp));
                }
                return points.length() == 0 ? "0" : points.toString();
            }
            case "StopPositions.php":
                return stops(text(p, "DeviceSerial"), text(p, "dateFrom"), text(p, "dateTo"), Integer.parseInt(text(p, "Overminutes")));
            case "SpeedChart.php":
            case "TempChart.php": {
                List<Object> rows = new ArrayList<>();
                for (Log log : logs(text(p, "DeviceSerial"), text(p, "LogDateTimeFrom"), text(p, "LogDateTimeTo"))) {
                    rows.add(map("LogDateTime", format(log.at), "Speed", log.speed, "Temp", log.temp));
                }
                return gson.toJson(rows);
            }
            case "GetSerials.php": {
                List<Object> rows = new ArrayList<>();
                for (Tracker t : trackers(text(p, "LoginUserName"))) {
                    rows.add(map("serial", t.serial, "title", t.title, "sim_number", t.sim_number));
                }
                return gson.toJson(rows);
            }
            case "trackers.php": {
                List<Object> rows = new ArrayList<>();
                for (Tracker t : trackers(text(p, "LoginUserName"))) {
                    rows.add(map("fuel_normal", t.fuel_normal, "fuel_stop", t.fuel_stop, "p_number", t.p_number, "serial", t.serial,
                            "sim_number", t.sim_number, "speed_allowed", t.speed_allowed, "title", t.title));
                }
                return gson.toJson(rows);
            }
            case "trackersupdate.php":
                return updateTracker(p);
            case "Drivers.php":
                return drivers(text(p, "LoginUserName"));
            case "driversupdate.php":
                return updateDriver(p);
            case "Charge.php": {
                List<Object> rows = new ArrayList<>();
                for (Credit credit : state.credits) {
                    Tracker t = tracker(credit.serial);
                    if (t != null && t.owner.equals(text(p, "username"))) {
                        rows.add(map("SimNumber", t.sim_number, "DeviceSerial", t.serial, "DeviceTitle", t.title,
                                "CUSDResponse", credit.CUSDResponse, "LogDateTime", format(seedTime(credit.day, credit.time))));
                    }
                }
                return rows.isEmpty() ? "0" : gson.toJson(rows);
            }
            case "versioncontrol.php":
                return gson.toJson(map("status", String.valueOf(compareVersions(text(p, "Version"), state.version) < 0),
                        "url", "https://www.gps-service.example/marsgps.apk"));
            case "reverse":
                return reverse(Double.parseDouble(text(p, "lat")), Double.parseDouble(text(p, "lon")), text(p, "accept-language"));
            default:
                return null;
        }
    }

    private String membership(Map<String, Object> p) {
        User user = user(text(p, "UserName"));
        if (text(p, "OperationType").equals("new")) {
            if (user != null) {
                return "-1";
            }
            user = new User();
            user.code = state.users.size() + 1;
            user.UserName = text(p, "UserName");
            user.Password = text(p, "Password");
            state.users.add(user);
        } else if (user == null) {
            return "0";
        } else if (!text(p, "Password").equals("0")) {
            user.Password = text(p, "Password");
        }
        user.UserFName = text(p, "UserFName");
        user.UserLName = text(p, "UserLName");
        user.NationalCode = text(p, "NationalCode");
        user.EmailAddress = text(p, "EmailAddress");
        user.Mobile = text(p, "Mobile");
        return "1";
    }

    private String lastPositionAll(String userName) {
        List<Object> rows = new ArrayList<>();
        for (Tracker t : trackers(userName)) {
            Log last = lastLog(t.serial);
            Driver driver = driverOf(t.serial);
            rows.add(map("DeviceSerial", t.serial, "DeviceTitle", t.title, "CarNumber", carNumber(t), "SimNumber", t.sim_number,
                    "LastdateTime", last == null ? "" : format(last.at),
                    "LastLat", last == null ? "0" : String.valueOf(last.lat), "LastLon", last == null ? "0" : String.valueOf(last.lon),
                    "CONVERT(trackers.last_speed,CHAR(3))", last == null ? "0" : number(last.speed),
                    "CONVERT(trackers.last_temp,CHAR(4))", last == null ? "" : number(last.temp),
                    "DriverFullName", driver == null ? null : driver.DriverFullName, "Photo", driver == null ? null : driver.Photo,
                    "engine", t.engine, "output", t.output));
        }
        return rows.isEmpty() ? "0" : gson.toJson(rows);
    }

    private String lastPosition(String serial) {
        Tracker t = tracker(serial);
        Log last = lastLog(serial);
        if (t == null || last == null) {
            return "0";
        }
        Driver driver = driverOf(serial);
        return gson.toJson(new Object[]{map("DeviceTitle", t.title, "CarNumber", carNumber(t), "SimNumber", t.sim_number,
                "LastdateTime", format(last.at), "LastLat", String.valueOf(last.lat), "LastLon", String.valueOf(last.lon),
                "LastSpeed", (int) last.speed, "Digital", last.temp,
                "DriverFullName", driver == null ? null : driver.DriverFullName, "Photo", driver == null ? null : driver.Photo)});
    }

    /**
     * A stop is a run of logs at speed 0, from its first log to the next log that moves (or its
     * last log), lasting at least the asked minutes.
     */
    private String stops(String serial, String from, String to, int minutes) {
        Tracker t = tracker(serial);
        Driver driver = driverOf(serial);
        List<Log> logs = logs(serial, from, to);
        StringBuilder stops = new StringBuilder();
        int i = 0;
        while (i < logs.size()) {
            if (logs.get(i).speed != 0) {
                i++;
                continue;
            }
            int end = i;
            while (end + 1 < logs.size() && logs.get(end + 1).speed == 0) {
                end++;
            }
            Log first = logs.get(i);
            LocalDateTime until = (end + 1 < logs.size() ? logs.get(end + 1) : logs.get(end)).at;
            long length = Duration.between(first.at, until).toMinutes();
            if (length >= minutes) {
                stops.append(stops.length() == 0 ? "" : "|").append(first.lat).append('|').append(first.lon).append('|')
                        .append(t.title).append('|').append(driver == null ? "" : driver.DriverFullName).append("|-|")
                        .append(format(first.at)).append('|').append(format(until)).append('|')
                        .append(String.format(Locale.US, "%d:%02d", length / 60, length % 60)).append("|-|-");
            }
            i = end + 1;
        }
        return stops.length() == 0 ? "0" : gson.toJson(stops.toString());
    }

    private String updateTracker(Map<String, Object> p) {
        String serial = text(p, "DeviceSerial");
        String owner = text(p, "UserName");
        String operation = text(p, "OperationType");
        Tracker t = tracker(serial);
        if (!state.serials.contains(serial)) {
            return "-1";
        }
        if (t != null && !t.owner.equals(owner) || t == null && !operation.equals("new") || t != null && operation.equals("new")) {
            return "-2";
        }
        if (operation.equals("delete")) {
            state.trackers.remove(t);
            return "1";
        }
        if (t == null) {
            t = new Tracker();
            t.serial = serial;
            t.owner = owner;
            t.engine = "0";
            t.output = "0";
            state.trackers.add(t);
        }
        t.title = text(p, "DeviceTitle");
        t.sim_number = text(p, "SimNumber");
        t.p_number = gson.fromJson(text(p, "CarNumber"), new TypeToken<LinkedHashMap<String, String>>() {
        }.getType());
        t.fuel_stop = text(p, "FuelStop");
        t.fuel_normal = text(p, "Fuel");
        t.speed_allowed = Integer.parseInt(text(p, "Speed"));
        return "1";
    }

    private String drivers(String owner) {
        List<Object> rows = new ArrayList<>();
        for (Driver d : state.drivers) {
            if (d.owner.equals(owner)) {
                Tracker t = d.DeviceSerial == null ? null : tracker(d.DeviceSerial);
                rows.add(map("DeviceSerial", d.DeviceSerial, "DeviceTitle", t == null ? null : t.title, "DriverCode", d.DriverCode,
                        "DriverFullName", d.DriverFullName, "DriverIdNo", d.DriverIdNo, "Mobile", d.Mobile, "Photo", d.Photo));
            }
        }
        return rows.isEmpty() ? "0" : gson.toJson(rows);
    }

    private String updateDriver(Map<String, Object> p) {
        String operation = text(p, "OperationType");
        Driver driver = null;
        for (Driver d : state.drivers) {
            if (String.valueOf(d.DriverCode).equals(text(p, "DriverCode")) && d.owner.equals(text(p, "UserName"))) {
                driver = d;
            }
        }
        if (operation.equals("delete")) {
            return state.drivers.remove(driver) ? "1" : "0";
        }
        String serial = text(p, "DeviceSerial").equals("0") || text(p, "DeviceSerial").isEmpty() ? null : text(p, "DeviceSerial");
        Driver current = serial == null ? null : driverOf(serial);
        if (current != null && current != driver) {
            return "2";
        }
        if (operation.equals("new")) {
            driver = new Driver();
            for (Driver d : state.drivers) {
                driver.DriverCode = Math.max(driver.DriverCode, d.DriverCode);
            }
            driver.DriverCode++;
            driver.owner = text(p, "UserName");
            state.drivers.add(driver);
        } else if (driver == null) {
            return "0";
        }
        driver.DeviceSerial = serial;
        driver.DriverFullName = text(p, "DriverFullName");
        driver.DriverIdNo = text(p, "DriverIdNo");
        driver.Mobile = text(p, "Mobile");
        driver.Photo = null;
        if (p.get("Imagefile") instanceof byte[]) {
            driver.Photo = "/photos/driver" + driver.DriverCode + "-" + photos.size() + ".png";
            photos.put(driver.Photo, (byte[]) p.get("Imagefile"));
        }
        return "1";
    }

    /**
     * Picks the seeded place nearest by squared degree differences, with only fa or en names,
     * whereas Nominatim reverse-geocodes the point from map data and names it in the requested
     * language.
     */
    private String reverse(double lat, double lon, String language) {
        Place nearest = null;
        for (Place place : state.places) {
            if (nearest == null || distance(place, lat, lon) < distance(nearest, lat, lon)) {
                nearest = place;
            }
        }
        String name = "fa".equals(language) ? nearest.fa : nearest.en;
        // place_id is a string here, the place's 1-based index, whereas Nominatim gives a number.
        return gson.toJson(map("place_id", String.valueOf(state.places.indexOf(nearest) + 1), "lat", String.valueOf(nearest.lat),
                "lon", String.valueOf(nearest.lon), "display_name", name, "name", name));
    }

    private static double distance(Place place, double lat, double lon) {
        return (place.lat - lat) * (place.lat - lat) + (place.lon - lon) * (place.lon - lon);
    }

    private User user(String userName) {
        for (User user : state.users) {
            if (user.UserName.equals(userName)) {
                return user;
            }
        }
        return null;
    }

    private Tracker tracker(String serial) {
        for (Tracker t : state.trackers) {
            if (t.serial.equals(serial)) {
                return t;
            }
        }
        return null;
    }

    private List<Tracker> trackers(String owner) {
        List<Tracker> result = new ArrayList<>();
        for (Tracker t : state.trackers) {
            if (t.owner.equals(owner)) {
                result.add(t);
            }
        }
        return result;
    }

    private Driver driverOf(String serial) {
        for (Driver d : state.drivers) {
            if (serial.equals(d.DeviceSerial)) {
                return d;
            }
        }
        return null;
    }

    private Log lastLog(String serial) {
        Log last = null;
        for (Log log : state.logs) {
            if (log.serial.equals(serial) && (last == null || log.at.isAfter(last.at))) {
                last = log;
            }
        }
        return last;
    }

    /**
     * The tracker's logs from..to (inclusive), in time order.
     */
    private List<Log> logs(String serial, String from, String to) {
        LocalDateTime start = parse(from), end = parse(to);
        List<Log> result = new ArrayList<>();
        for (Log log : state.logs) {
            if (log.serial.equals(serial) && !log.at.isBefore(start) && !log.at.isAfter(end)) {
                result.add(log);
            }
        }
        result.sort((a, b) -> a.at.compareTo(b.at));
        return result;
    }

    private String carNumber(Tracker t) {
        return t.p_number == null ? "" : gson.toJson(t.p_number);
    }

    private static LocalDateTime seedTime(int day, String time) {
        return parse(LocalDate.now().plusDays(day) + " " + time);
    }

    /**
     * Reads "y-M-d[ H:m[:s]]" as the app sends it, unpadded numbers too.
     */
    static LocalDateTime parse(String text) {
        String[] parts = text.trim().split("[- :]+");
        int[] v = new int[6];
        for (int i = 0; i < parts.length && i < 6; i++) {
            v[i] = Integer.parseInt(parts[i]);
        }
        return LocalDateTime.of(v[0], v[1], v[2], v[3], v[4], v[5]);
    }

    private static String format(LocalDateTime time) {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", time.getYear(), time.getMonthValue(), time.getDayOfMonth(),
                time.getHour(), time.getMinute(), time.getSecond());
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String text(Map<String, Object> params, String name) {
        Object value = params.get(name);
        return value instanceof String ? (String) value : "";
    }

    private static Map<String, Object> form(String body) throws IOException {
        Map<String, Object> params = new HashMap<>();
        if (body != null && !body.isEmpty()) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /**
     * Text parts become Strings, file parts byte arrays.
     */
    private static Map<String, Object> multipart(byte[] body, String boundary) {
        Map<String, Object> params = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headStart);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headStart);
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = new byte[next - 2 - (headEnd + 4)];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            int nameAt = head.indexOf("name=\"") + 6;
            String name = head.substring(nameAt, head.indexOf('"', nameAt));
            params.put(name, head.contains("filename=") ? content : new String(content, StandardCharsets.UTF_8));
            start = next;
        }
        return params;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
