/*
 * Stand-in for the timing web service, which can't be had here. It serves the API that
 * JSONHttpClient calls, on 127.0.0.1 at the port it is given, from the clubs, races, timing points
 * and entries in stubs/timing-service.json, and keeps the results uploaded to it.
 * Alone: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *            -Dexec.mainClass=com.talvitor.TalviTor.stub.TimingServiceStub -Dexec.args=8080
 */
package com.talvitor.TalviTor.stub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class TimingServiceStub {

    /** The URLs that the app hashes name the real service. */
    private static final String SERVICE_URL = "https://timing-service.example/API/";
    private static final int API_VERSION = 5;

    static class Club { int ID; String ClubName; String Email; }
    static class Race { int ID; int ClubID; String RaceName; String Password; }
    static class Location { int ID; int RaceID; String LocationName; }
    static class Entry { int RaceID; int Number; String Description; }
    public static class Result { public String Time; public int Number; public String Notes; }
    static class Data { List<Club> clubs; List<Race> races; List<Location> locations; List<Entry> entries; }

    private final Gson gson = new Gson();
    private final Data data;
    private final Map<String, List<Result>> results = new HashMap<>();
    private final HttpServer server;

    public TimingServiceStub(int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs", "timing-service.json"))) {
            data = gson.fromJson(reader, Data.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("VersionAPI", q -> API_VERSION);
        route("ClubsAPI", q -> data.clubs);
        route("RacesAPI", q -> select(data.races, r -> r.ClubID, q.get("clubId"),
                r -> fields("ID", r.ID, "RaceName", r.RaceName)));
        route("LocationsAPI", q -> passes(q, "LocationsAPI")
                ? select(data.locations, l -> l.RaceID, q.get("raceId"), l -> fields("ID", l.ID, "LocationName", l.LocationName))
                : null);
        route("EntriesAPI", q -> select(data.entries, e -> e.RaceID, q.get("raceId"),
                e -> fields("Number", e.Number, "Description", e.Description)));
        route("EntriesAPI/GetTime", q -> now());
        server.createContext("/API/UploadResultsAPI", this::upload);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The results uploaded for a race at one timing point, in the order they came. */
    public synchronized List<Result> results(int raceId, int timingPointId) {
        return new ArrayList<>(results.getOrDefault(raceId + "/" + timingPointId, new ArrayList<>()));
    }

    /** A GET whose answer is the JSON of what the function makes of the query, or 401 for null. */
    private void route(String path, Function<Map<String, String>, Object> answer) {
        server.createContext("/API/" + path, exchange -> {
            Object body = answer.apply(query(exchange));
            reply(exchange, body == null ? 401 : 200, body == null ? "" : gson.toJson(body));
        });
    }

    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        List<Result> posted;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            posted = gson.fromJson(reader, new TypeToken<List<Result>>() {}.getType());
        }
        if (!"POST".equals(exchange.getRequestMethod()) || posted == null) {
            reply(exchange, 400, "");
            return;
        }
        if (!passes(q, "UploadResultsAPI")) {
            reply(exchange, 206, "");
            return;
        }
        synchronized (this) {
            results.computeIfAbsent(q.get("raceId") + "/" + q.get("timingPointId"), k -> new ArrayList<>()).addAll(posted);
        }
        for (Result result : posted) {
            System.out.println("Race " + q.get("raceId") + ", timing point " + q.get("timingPointId") + ", from "
                    + q.get("deviceName") + ": " + result.Number + " at " + result.Time
                    + (result.Notes == null ? "" : " (" + result.Notes + ")"));
        }
        reply(exchange, 200, "");
    }

    /** A race without a password takes any hash; one with a password wants the app's MD5 of URL and password. */
    private boolean passes(Map<String, String> q, String api) {
        for (Race race : data.races) {
            if (String.valueOf(race.ID).equals(q.get("raceId"))) {
                return race.Password == null
                        || md5(SERVICE_URL + api + "?raceId=" + race.ID + race.Password).equals(q.get("hash"));
            }
        }
        return false;
    }

    private static <T> List<Map<String, Object>> select(List<T> items, Function<T, Integer> key, String wanted,
                                                        Function<T, Map<String, Object>> out) {
        return items.stream().filter(i -> String.valueOf(key.apply(i)).equals(wanted)).map(out).collect(Collectors.toList());
    }

    private static Map<String, Object> fields(String name1, Object value1, String name2, Object value2) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(name1, value1);
        map.put(name2, value2);
        return map;
    }

    /** This machine's clock as "yyyy-MM-dd HH:mm:ss.t". */
    private static String now() {
        long millis = System.currentTimeMillis();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(millis) + "." + (millis % 1000) / 100;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        TimingServiceStub stub = new TimingServiceStub(Integer.parseInt(args[0]));
        stub.start();
        System.out.println("Timing service stand-in at " + stub.baseUrl() + " (run the app with -Dtalvitor.baseUrl="
                + stub.baseUrl() + ")");
    }
}
