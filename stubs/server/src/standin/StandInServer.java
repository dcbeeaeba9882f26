/*
 * Stand-in for the outside services the app talks to, which cannot be reached here: the app's own
 * server (Config.URL: national dates, version check, ad statistics, sura downloads), the currency
 * rates service (Config.RATES_URL) and the timezone service (Config.TIMEZONE_URL). Every answer is
 * computed from the data files in stubs/server/data and the request. Started by Launch and the
 * tests only, on 127.0.0.1.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
    private static String address;
    /** ad_info events counted per "adtype/actiontype". */
    public static final Map<String, Integer> AD_EVENTS = new HashMap<>();

    /**
     * Starts the server once per JVM and returns its address, e.g. http://127.0.0.1:40123. It reads
     * request lines as they come: the timezone caller sends characters ("|", "[") that stricter
     * servers refuse.
     */
    public static synchronized String start() throws IOException {
        if (address != null) return address;
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in server");
        acceptor.setDaemon(true);
        acceptor.start();
        address = "http://127.0.0.1:" + server.getLocalPort();
        return address;
    }

    /** One request: "METHOD path?query HTTP/1.1", headers, and a body of Content-Length bytes. */
    private static class HttpExchange {
        String path, query;
        byte[] body;
        String contentType = "application/json";
        OutputStream out;
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String[] request = readLine(in).split(" ");
            int length = 0;
            for (String header; !(header = readLine(in)).isEmpty(); ) {
                if (header.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
            }
            HttpExchange exchange = new HttpExchange();
            exchange.body = new byte[length];
            for (int read = 0; read < length; ) read += in.read(exchange.body, read, length - read);
            String target = request[1];
            exchange.path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
            exchange.query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : null;
            exchange.out = s.getOutputStream();
            if (exchange.path.equals("/index.php")) appServer(exchange);
            else if (exchange.path.startsWith("/quran/")) suraFile(exchange);
            else if (exchange.path.equals("/convert")) rates(exchange);
            else if (exchange.path.startsWith("/api/locations/")) timezone(exchange);
            else send(exchange, 404, new byte[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    private static void appServer(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.body, StandardCharsets.UTF_8));
        JSONObject reply = new JSONObject();
        try {
            String action = form.get("action");
            if ("updated_calendar2".equals(action)) {
                reply.put("success", 1).put("info", nationalDays(form.get("calendarfor"), form.get("updated_time")));
            } else if ("versioncheck".equals(action)) {
                Map<String, String> release = keyValues("release.txt");
                reply.put("success", 1).put("info", new JSONObject().put("success", 1).put("update", release.get("update"))
                        .put("message", release.get("message")).put("uri", release.get("uri")));
            } else if ("ad_info".equals(action)) {
                String key = form.get("adtype") + "/" + form.get("actiontype");
                synchronized (AD_EVENTS) {
                    AD_EVENTS.merge(key, 1, Integer::sum);
                    reply.put("success", 1).put("info", AD_EVENTS.get(key));
                }
            } else if (form.containsKey("dir_id") && form.containsKey("file_id")) {
                String id = form.get("dir_id") + "/" + form.get("file_id");
                boolean known = suraSizes().containsKey(id);
                reply.put("success", known ? 1 : 0).put("message", known ? "found" : "no such sura")
                        .put("url", known ? address + "/quran/" + id + ".mp3" : "");
            } else {
                reply.put("success", 0);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** {"calendardays": {date: ["title;;subtitle", ...]}} of the country, changed after updatedTime. */
    private static JSONObject nationalDays(String country, String updatedTime) throws Exception {
        JSONObject days = new JSONObject();
        for (String line : lines("national_days.txt")) {
            String[] f = line.split("\\|");
            if (f[0].equalsIgnoreCase(country) && (updatedTime == null || f[3].compareTo(updatedTime) > 0)) {
                if (days.isNull(f[1])) days.put(f[1], new JSONArray());
                days.getJSONArray(f[1]).put(f[2]);
            }
        }
        return new JSONObject().put("calendardays", days);
    }

    /** A silent MPEG-1 layer III stream no shorter than the sura's size. */
    private static void suraFile(HttpExchange exchange) throws IOException {
        String id = exchange.path.replace("/quran/", "").replace(".mp3", "");
        Integer size = suraSizes().get(id);
        if (size == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        // 128 kbit/s, 44.1 kHz, mono: 417-byte frames whose side info and data are all zero
        int frameLength = 417;
        byte[] data = new byte[(size + frameLength - 1) / frameLength * frameLength];
        for (int i = 0; i < data.length; i += frameLength) {
            data[i] = (byte) 0xFF;
            data[i + 1] = (byte) 0xFB;
            data[i + 2] = (byte) 0x90;
            data[i + 3] = (byte) 0xC0;
        }
        exchange.contentType = "audio/mpeg";
        send(exchange, 200, data);
    }

    /** q=A_B[,C_D...]: cross rates from the units per US dollar. */
    private static void rates(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseForm(exchange.query);
        Map<String, Double> perDollar = new HashMap<>();
        for (Map.Entry<String, String> e : keyValues("rates.txt").entrySet()) {
            perDollar.put(e.getKey(), Double.parseDouble(e.getValue()));
        }
        List<JSONObject> answers = new ArrayList<>();
        try {
            for (String pair : query.getOrDefault("q", "").split(",")) {
                String[] codes = pair.split("_");
                JSONObject answer = new JSONObject();
                if (codes.length == 2 && perDollar.containsKey(codes[0]) && perDollar.containsKey(codes[1])) {
                    answer.put(pair, perDollar.get(codes[1]) / perDollar.get(codes[0]));
                }
                answers.add(answer);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        String body = answers.size() == 1 ? answers.get(0).toString() : new JSONArray(answers).toString();
        send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    /** /api/locations/lat,lon/: today's offset of the nearest city's zone. */
    private static void timezone(HttpExchange exchange) throws IOException {
        String[] latLon = exchange.path.replace("/api/locations/", "").replace("/", "").split(",");
        double lat = Double.parseDouble(latLon[0]), lon = Double.parseDouble(latLon[1]);
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String line : lines("cities.txt")) {
            String[] f = line.split(",");
            double dLat = Double.parseDouble(f[1]) - lat;
            double dLon = (Double.parseDouble(f[2]) - lon) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLon * dLon < best) {
                best = dLat * dLat + dLon * dLon;
                nearest = f;
            }
        }
        int minutes = ZoneId.of(nearest[3]).getRules().getOffset(Instant.now()).getTotalSeconds() / 60;
        String body = "{\"city\":\"" + nearest[0] + "\",\"total_offset_min\":" + minutes + ",\"iana_name\":\"" + nearest[3] + "\"}";
        send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Integer> suraSizes() throws IOException {
        Map<String, Integer> sizes = new HashMap<>();
        for (Map.Entry<String, String> e : keyValues("suras.txt").entrySet()) {
            sizes.put(e.getKey(), Integer.parseInt(e.getValue()));
        }
        return sizes;
    }

    /** Lines of "key=value" or "key value". */
    private static Map<String, String> keyValues(String file) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        for (String line : lines(file)) {
            String[] f = line.split("[= ]", 2);
            values.put(f[0], f[1]);
        }
        return values;
    }

    /** The data file's lines, less blank ones and # comments. */
    private static List<String> lines(String file) throws IOException {
        List<String> lines = new ArrayList<>();
        InputStream in = StandInServer.class.getResourceAsStream("/standin/" + file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) lines.add(line.trim());
        }
        reader.close();
        return lines;
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (text == null) return form;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].isEmpty()) continue;
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + exchange.contentType
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        exchange.out.write(head.getBytes(StandardCharsets.UTF_8));
        exchange.out.write(body);
        exchange.out.flush();
    }
}
