/*
 * Stand-in for the OpenWeatherMap service that the app calls (the internet service can't be
 * reached here). It answers the app's two calls on 127.0.0.1 with just the fields the app reads,
 * computed from the request and a data file of places and their three-hourly readings:
 *   GET /data/2.5/forecast?zip=<plz>,de&...&appid=...  or  ?lat=..&lon=..&...&appid=...
 *       cod, list (40 entries of main.temp and weather[0].icon), city (id, name)
 *   GET /data/2.5/weather?zip=<plz>,de&appid=...
 *       cod, name
 * An unknown postal code answers 404, a missing appid 401.
 * Alone: java stubs/WeatherService.java <port> [data file]   (default data: stubs/weather.csv)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WeatherService {

    private static final int ENTRIES = 40;

    /** One line of the data file: postal code;name;lat;lon;readings ("temperature icon", comma-separated). */
    private record Place(int id, String plz, String name, double lat, double lon, List<String[]> readings) {
    }

    private final List<Place> places = new ArrayList<>();
    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    public WeatherService(Path data, int port) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split(";");
            List<String[]> readings = new ArrayList<>();
            for (String r : f[4].split(",")) readings.add(r.trim().split(" "));
            // The city id is the place's position among the data lines, counting from 1 and
            // skipping blank and # lines, not an OpenWeatherMap city id.
            places.add(new Place(places.size() + 1, f[0], f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3]), readings));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/data/2.5/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** How many requests have arrived. */
    public int requests() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String call = exchange.getRequestURI().getPath().substring("/data/2.5/".length());
        // Any non-empty appid is accepted here, whereas OpenWeatherMap answers 401 for a key it
        // does not know.
        if (query.getOrDefault("appid", "").isEmpty()) {
            send(exchange, 401, "{\"cod\":401,\"message\":\"Invalid API key.\"}");
            return;
        }
        Place place = find(query);
        if (place == null || !(call.equals("forecast") || call.equals("weather"))) {
            send(exchange, 404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
        } else if (call.equals("weather")) {
            send(exchange, 200, "{\"cod\":200,\"name\":\"" + place.name() + "\"}");
        } else {
            StringBuilder list = new StringBuilder();
            for (int i = 0; i < ENTRIES; i++) {
                // With fewer than 40 readings the list repeats them in turn, so with 8 readings
                // entry 8 has the same values as entry 0, unlike live forecasts, where each entry
                // is its own three-hour step.
                String[] reading = place.readings().get(i % place.readings().size());
                list.append(i == 0 ? "" : ",").append("{\"main\":{\"temp\":").append(reading[0])
                        .append("},\"weather\":[{\"icon\":\"").append(reading[1]).append("\"}]}");
            }
            send(exchange, 200, "{\"cod\":\"200\",\"cnt\":" + ENTRIES + ",\"list\":[" + list
                    + "],\"city\":{\"id\":" + place.id() + ",\"name\":\"" + place.name() + "\"}}");
        }
    }

    /** By postal code ("59065,de"), or the place nearest to lat/lon. */
    private Place find(Map<String, String> query) {
        if (query.containsKey("zip")) {
            String plz = query.get("zip").split(",")[0];
            return places.stream().filter(p -> p.plz().equals(plz)).findFirst().orElse(null);
        }
        try {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            Place nearest = null;
            for (Place p : places) {
                if (nearest == null || distance(p, lat, lon) < distance(nearest, lat, lon)) nearest = p;
            }
            return nearest;
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    private static double distance(Place p, double lat, double lon) {
        double dLon = (p.lon() - lon) * Math.cos(Math.toRadians(lat));
        return Math.hypot(p.lat() - lat, dLon);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/weather.csv");
        WeatherService service = new WeatherService(data, port);
        System.out.println("Weather stand-in on http://127.0.0.1:" + service.port() + "/data/2.5/");
    }
}
