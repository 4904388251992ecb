/*
 * Stand-in for the app's backend API (the server behind StaticConstantClass.URL), run inside the test
 * process on 127.0.0.1. It answers the app's JSON endpoints (vr/banner/list, vr/index, vr/video/list,
 * vr/video/search, vr/video/hotKeys, vr/topic/get, vr/video/play) from stubs/server/api-data.json,
 * computing each answer from the data and the query (channel, key, page of PAGE_SIZE), and serves
 * the placeholder files that img, playUrl and webUrl point at (stubs/server/files: PNGs, a small mp4,
 * web.html) with Content-Length and Range support. Paths are read relative to the project directory.
 * A topic's id is also the id of its header video, since SpecialActivity plays data.id on a header tap.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer implements HttpHandler {
    private static final File DIR = new File("stubs/server");

    private final JSONObject data;
    private final int pageSize;
    private HttpServer server;
    private ExecutorService executor;

    private ApiServer() throws IOException {
        String text = new String(Files.readAllBytes(new File(DIR, "api-data.json").toPath()), StandardCharsets.UTF_8);
        data = JSON.parseObject(text, Feature.OrderedField);
        pageSize = data.getIntValue("pageSize");
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static ApiServer start(int port) throws IOException {
        ApiServer api = new ApiServer();
        api.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        api.executor = Executors.newFixedThreadPool(4);
        api.server.setExecutor(api.executor);
        api.server.createContext("/", api);
        api.server.start();
        return api;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            // The raw request target, so "//vr/..." is not taken for an authority.
            String target = ex.getRequestURI().toString();
            int q = target.indexOf('?');
            String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
            Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));
            if (path.startsWith("/files/")) {
                String name = path.substring("/files/".length());
                sendFile(ex, name.contains("/") ? new File("") : new File(new File(DIR, "files"), name));
                return;
            }
            Object answer = answer(path, query);
            if (answer == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                JSONObject body = new JSONObject(true);
                body.put("data", answer);
                send(ex, 200, "application/json; charset=utf-8", body.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (NumberFormatException e) {
            send(ex, 400, "text/plain; charset=utf-8", ("bad number: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The "data" of an endpoint's answer, or null when the path or the id is unknown. */
    private Object answer(String path, Map<String, String> query) {
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 0;
        if (path.equals("/vr/banner/list")) {
            JSONArray list = new JSONArray();
            for (Object o : data.getJSONArray("banners")) {
                JSONObject b = new JSONObject(true);
                b.putAll((JSONObject) o);
                b.put("img", url(b.getString("img")));
                b.put("webUrl", url(b.getString("webUrl")));
                list.add(b);
            }
            return list;
        } else if (path.equals("/vr/index")) {
            JSONArray list = new JSONArray();
            for (Object o : data.getJSONArray("channels")) {
                JSONObject c = (JSONObject) o;
                JSONObject row = new JSONObject(true);
                row.put("channelId", c.getIntValue("id"));
                row.put("channelTitle", c.getString("title"));
                row.put("videoList", page(c.getJSONArray("videos"), 0));
                list.add(row);
            }
            return list;
        } else if (path.equals("/vr/video/list")) {
            int channelId = Integer.parseInt(query.get("channelId"));
            JSONArray channels = new JSONArray();
            JSONArray videos = new JSONArray();
            for (Object o : data.getJSONArray("channels")) {
                JSONObject c = (JSONObject) o;
                JSONObject item = new JSONObject(true);
                item.put("id", c.getIntValue("id"));
                item.put("title", c.getString("title"));
                channels.add(item);
                if (c.getIntValue("id") == channelId) {
                    videos = c.getJSONArray("videos");
                }
            }
            JSONObject result = new JSONObject(true);
            result.put("channelList", channels);
            result.put("videoList", page(videos, page));
            return result;
        } else if (path.equals("/vr/video/search")) {
            int channelId = query.containsKey("channelId") ? Integer.parseInt(query.get("channelId")) : 0;
            String key = query.containsKey("key") ? query.get("key").toLowerCase() : "";
            JSONArray matches = new JSONArray();
            for (Object o : data.getJSONArray("channels")) {
                JSONObject c = (JSONObject) o;
                if (channelId != 0 && c.getIntValue("id") != channelId) {
                    continue;
                }
                for (Object v : c.getJSONArray("videos")) {
                    if (((JSONObject) v).getString("title").toLowerCase().contains(key)) {
                        matches.add(v);
                    }
                }
            }
            JSONObject result = new JSONObject(true);
            result.put("totalElements", matches.size());
            result.put("videoList", page(matches, page));
            return result;
        } else if (path.equals("/vr/video/hotKeys")) {
            return data.getJSONArray("hotKeys");
        } else if (path.equals("/vr/topic/get")) {
            int id = Integer.parseInt(query.get("id"));
            for (Object o : data.getJSONArray("topics")) {
                JSONObject t = (JSONObject) o;
                if (t.getIntValue("id") == id) {
                    JSONObject result = new JSONObject(true);
                    result.put("id", id);
                    result.put("img", url(t.getString("img")));
                    result.put("desc", t.getString("desc"));
                    result.put("title", t.getString("title"));
                    JSONArray videos = new JSONArray();
                    for (Object videoId : t.getJSONArray("videos")) {
                        videos.add(video(findVideo(((Number) videoId).intValue())));
                    }
                    result.put("videos", videos);
                    return result;
                }
            }
            return null;
        } else if (path.equals("/vr/video/play")) {
            JSONObject v = findVideo(Integer.parseInt(query.get("id")));
            if (v == null) {
                return null;
            }
            JSONObject result = new JSONObject(true);
            result.put("playUrl", url(v.getString("play")));
            return result;
        }
        return null;
    }

    /** Page number `page` (from 0) of a video list, each as the app sees a video. */
    private JSONArray page(JSONArray videos, int page) {
        JSONArray list = new JSONArray();
        for (int i = page * pageSize; i >= 0 && i < videos.size() && i < (page + 1) * pageSize; i++) {
            list.add(video(videos.getJSONObject(i)));
        }
        return list;
    }

    private JSONObject video(JSONObject v) {
        JSONObject item = new JSONObject(true);
        item.put("id", v.getIntValue("id"));
        item.put("title", v.getString("title"));
        item.put("img", url(v.getString("img")));
        return item;
    }

    private JSONObject findVideo(int id) {
        for (Object o : data.getJSONArray("channels")) {
            for (Object v : ((JSONObject) o).getJSONArray("videos")) {
                if (((JSONObject) v).getIntValue("id") == id) {
                    return (JSONObject) v;
                }
            }
        }
        return null;
    }

    /** A data file's relative "files/..." path as a URL on this server; empty stays empty. */
    private String url(String relative) {
        return relative.isEmpty() ? "" : baseUrl() + relative;
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    /** Sends a served file whole, or from byte N on for "Range: bytes=N-" (also "bytes=N-M"). */
    private static void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        long length = file.length();
        long from = 0;
        long to = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean ranged = range != null && range.startsWith("bytes=");
        if (ranged) {
            String[] parts = range.substring("bytes=".length()).split("-", -1);
            from = Long.parseLong(parts[0].trim());
            if (parts.length > 1 && !parts[1].trim().isEmpty()) {
                to = Math.min(to, Long.parseLong(parts[1].trim()));
            }
            if (from >= length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(ex, 416, "text/plain; charset=utf-8", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        byte[] body = new byte[(int) (to - from + 1)];
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(from);
            in.readFully(body);
        } finally {
            in.close();
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, ranged ? 206 : 200, type, body);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
