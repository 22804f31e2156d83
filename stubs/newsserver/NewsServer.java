/*
 * Stand-in for the app's news server, used by the app's start and tests.
 *
 * Serves registration, feed updates, source lists, article content,
 * version checks and images from the data file news.json (next to this
 * file) and the images/ folder beside it. JDK http server only; the JSON
 * is read and written with org.json (basic API only, so it also runs
 * with Android's org.json under Robolectric).
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NewsServer {

    private static class Article {
        int id;
        long pubDate;
        String category;
        String source;
        String title;
        String shortDescription;
        String image;
        String html;
    }

    private int port;
    private final File imageDir;
    private final int version;
    private final String releaseNote;
    private final String sourceImage;
    /** Newest first. */
    private final List<Article> articles = new ArrayList<Article>();
    /** Distinct source names, in order of first appearance. */
    private final List<String> sources = new ArrayList<String>();
    private int newestId;

    private final Set<String> users = new HashSet<String>();
    private HttpServer server;
    private ExecutorService executor;

    public NewsServer(int port, File dataFile) {
        this.port = port;
        File dir = dataFile.getAbsoluteFile().getParentFile();
        this.imageDir = new File(dir, "images");
        try {
            String text = new String(Files.readAllBytes(dataFile.toPath()), "UTF-8");
            JSONObject root = new JSONObject(text);
            version = root.getInt("version");
            releaseNote = root.optString("releaseNote", "");
            sourceImage = root.optString("sourceImage", "");
            long now = System.currentTimeMillis();
            JSONArray list = root.getJSONArray("articles");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                Article a = new Article();
                a.id = o.getInt("id");
                a.pubDate = now - o.getLong("minutesAgo") * 60000L;
                a.category = o.getString("category");
                a.source = o.getString("source");
                a.title = o.getString("title");
                a.shortDescription = o.optString("shortDescription", "");
                a.image = o.optString("image", "");
                a.html = o.optString("html", "");
                articles.add(a);
                if (!sources.contains(a.source)) {
                    sources.add(a.source);
                }
                if (a.id > newestId) {
                    newestId = a.id;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot load news data " + dataFile + ": " + e, e);
        }
        Collections.sort(articles, new Comparator<Article>() {
            @Override
            public int compare(Article a, Article b) {
                return a.pubDate < b.pubDate ? 1 : (a.pubDate > b.pubDate ? -1 : 0);
            }
        });
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        server = HttpServer.create(address, 0);
        port = server.getAddress().getPort();
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "news-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleRequest(exchange);
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File data = new File(args.length > 1 ? args[1] : "stubs/newsserver/news.json");
        NewsServer s = new NewsServer(port, data);
        s.start();
        System.out.println("News server running on " + s.host());
        // The server's dispatcher thread keeps the JVM running.
    }

    // ---------------------------------------------------------------- requests

    private void handleRequest(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            List<String> parts = new ArrayList<String>();
            for (String p : path.split("/")) {
                if (p.length() > 0) {
                    parts.add(p);
                }
            }
            String first = parts.isEmpty() ? "" : parts.get(0);
            int n = parts.size();

            if (first.equals("user") && n == 2 && parts.get(1).equals("new")) {
                send(exchange, 200, "text/plain; charset=UTF-8", newUser());
            } else if (first.equals("feed") && n == 3) {
                if (checkUser(exchange, parts.get(1))) {
                    send(exchange, 200, "application/json; charset=UTF-8", feed(parts.get(2)));
                }
            } else if (first.equals("source") && (n == 3 || n == 4)) {
                if (checkUser(exchange, parts.get(1))) {
                    send(exchange, 200, "application/json; charset=UTF-8", source(parts.get(2)));
                }
            } else if (first.equals("content") && n == 3) {
                if (checkUser(exchange, parts.get(1))) {
                    Article a = find(parts.get(2));
                    if (a == null) {
                        sendError(exchange, 404, "Unknown article: " + parts.get(2));
                    } else {
                        send(exchange, 200, "text/html; charset=UTF-8", a.html.replace("{host}", host()));
                    }
                }
            } else if (first.equals("version") && n == 2) {
                int asked;
                try {
                    asked = Integer.parseInt(parts.get(1));
                } catch (NumberFormatException e) {
                    sendError(exchange, 400, "Bad version code: " + parts.get(1));
                    return;
                }
                send(exchange, 200, "application/json; charset=UTF-8", versionReply(asked));
            } else if (first.equals("images") && n == 2) {
                sendImage(exchange, parts.get(1));
            } else if (first.equals("page") && n == 2) {
                Article a = find(parts.get(1));
                if (a == null) {
                    sendError(exchange, 404, "Unknown page: " + parts.get(1));
                } else {
                    String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + a.title
                            + "</title></head><body><h1>" + a.title + "</h1><p>" + a.shortDescription
                            + "</p><p>" + a.source + "</p></body></html>";
                    send(exchange, 200, "text/html; charset=UTF-8", html);
                }
            } else {
                sendError(exchange, 404, "Unknown path: " + path);
            }
        } catch (Exception e) {
            sendError(exchange, 500, "Server failure: " + e);
        } finally {
            exchange.close();
        }
    }

    private synchronized String newUser() {
        String id = UUID.randomUUID().toString();
        users.add(id);
        return id;
    }

    private synchronized boolean isKnown(String userId) {
        return users.contains(userId);
    }

    private boolean checkUser(HttpExchange exchange, String userId) throws IOException {
        if (isKnown(userId)) {
            return true;
        }
        sendError(exchange, 401, "Unknown user: " + userId);
        return false;
    }

    private String feed(String updateId) throws JSONException {
        long since;
        try {
            since = Long.parseLong(updateId);
        } catch (NumberFormatException e) {
            since = Long.MIN_VALUE; // "init" or anything else: everything
        }
        JSONArray entries = new JSONArray();
        for (Article a : articles) {
            if (a.id > since) {
                entries.put(entryJson(a));
            }
        }
        JSONArray sourceList = new JSONArray();
        for (String name : sources) {
            JSONObject s = new JSONObject();
            s.put("name", name);
            s.put("imageUrl", imageUrl(sourceImage));
            sourceList.put(s);
        }
        JSONObject reply = new JSONObject();
        reply.put("updateId", String.valueOf(newestId));
        reply.put("entries", entries);
        reply.put("sources", sourceList);
        return reply.toString();
    }

    private String source(String name) throws JSONException {
        JSONArray list = new JSONArray();
        for (Article a : articles) {
            if (a.source.equals(name)) {
                list.put(entryJson(a));
            }
        }
        return list.toString();
    }

    private String versionReply(int asked) throws JSONException {
        JSONObject reply = new JSONObject();
        if (version > asked) {
            reply.put("version", version);
            reply.put("releaseNote", releaseNote);
        } else {
            reply.put("version", 0);
        }
        return reply.toString();
    }

    private JSONObject entryJson(Article a) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", a.id);
        o.put("title", a.title);
        o.put("shortDescription", a.shortDescription);
        o.put("sourceName", a.source);
        o.put("pubDate", a.pubDate);
        o.put("imageUrl", imageUrl(a.image));
        o.put("category", a.category);
        o.put("url", host() + "page/" + a.id);
        o.put("sourceImageUrl", imageUrl(sourceImage));
        o.put("content", true);
        return o;
    }

    private Article find(String id) {
        for (Article a : articles) {
            if (String.valueOf(a.id).equals(id)) {
                return a;
            }
        }
        return null;
    }

    private String host() {
        return "http://127.0.0.1:" + port + "/";
    }

    private String imageUrl(String name) {
        if (name == null || name.length() == 0) {
            return "";
        }
        return host() + "images/" + name;
    }

    // ---------------------------------------------------------------- replies

    private void sendImage(HttpExchange exchange, String name) throws IOException {
        File f = new File(imageDir, name);
        if (!name.matches("[A-Za-z0-9_\\-]+\\.png") || !f.isFile()) {
            sendError(exchange, 404, "Unknown image: " + name);
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(f.toPath()));
    }

    private void sendError(HttpExchange exchange, int status, String message) throws IOException {
        String body;
        try {
            JSONObject o = new JSONObject();
            o.put("type", "ServerError");
            o.put("message", message);
            body = o.toString();
        } catch (JSONException e) {
            body = "{\"type\":\"ServerError\",\"message\":\"error\"}";
        }
        send(exchange, status, "application/json; charset=UTF-8", body);
    }

    private void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes("UTF-8"));
    }

    private void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
