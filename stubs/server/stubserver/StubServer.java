// Stands in for the app's server (the PHP pages behind R.string.url), which can't be had here: a
// small working replacement listening on 127.0.0.1:8765, answering from data.json
// beside it and from the requests it has been sent since it started.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StubServer {
    private static final String DIR = "stubs/server/";
    private static final String[] SHOP_FIELDS = {"namefamil", "name", "catId", "shahr", "address", "tel", "noe", "lat", "lon", "tozihat"};
    /** Each shop registration accepted, as sent. */
    public static final List<Map<String, String>> registrations = new ArrayList<>();
    private static final Set<String> votes = new HashSet<>();
    private static ServerSocket server;
    private static Thread accept;
    private static JSONObject data;

    public static synchronized void start() throws IOException, JSONException {
        if (server == null) {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + "data.json")), StandardCharsets.UTF_8));
            server = new ServerSocket(8765, 50, InetAddress.getLoopbackAddress());
            final ServerSocket socket = server;
            accept = new Thread(() -> {
                while (!socket.isClosed()) {
                    try (Socket client = socket.accept()) {
                        handle(client);
                    } catch (IOException e) {
                        // closed by stop(), or the client went away
                    }
                }
            });
            accept.setDaemon(true);
            accept.start();
        }
    }

    /** Returns once the port is closed: close() alone lets a pending accept take one more client. */
    public static synchronized void stop() throws IOException, InterruptedException {
        if (server != null) {
            server.close();
            accept.join();
            server = null;
        }
    }

    /**
     * One HTTP/1.1 request and its reply. The JDK's HttpServer can't be used: the app writes
     * url + "/page", a target starting with two slashes, which it takes for an authority.
     */
    private static void handle(Socket client) throws IOException {
        DataInputStream in = new DataInputStream(client.getInputStream());
        String[] request = readLine(in).split(" ");
        int length = 0;
        // Only Content-Length is read, so a chunked request body is not decoded as a standard
        // HTTP/1.1 server would; it is taken as empty, and a POST then adds no parameters.
        for (String header; !(header = readLine(in)).isEmpty(); ) {
            if (header.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        byte[] content = new byte[length];
        in.readFully(content);
        String[] target = request[1].split("\\?", 2);
        String path = target[0].replaceFirst("^/+", "");
        Map<String, String> params = params(target.length > 1 ? target[1] : null);
        boolean post = request[0].equals("POST");
        if (post) {
            params.putAll(params(new String(content, StandardCharsets.UTF_8)));
        }
        String status = "200 OK";
        byte[] body;
        try {
            body = path.startsWith("Opitures/") ? Files.readAllBytes(Paths.get(DIR + path))
                    : page(path, params, post).getBytes(StandardCharsets.UTF_8);
        } catch (NoSuchFileException e) {
            status = "404 Not Found";
            body = new byte[0];
        } catch (Exception e) {
            status = "500 Internal Server Error";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        OutputStream out = client.getOutputStream();
        // Every reply closes its connection, so each socket serves exactly one request, where
        // HTTP/1.1 servers keep connections open by default.
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static synchronized String page(String path, Map<String, String> p, boolean post) throws Exception {
        switch (path) {
            case "getMainCats.php":
                return categories("0");
            case "getSubCats.php":
                return categories(p.get("id"));
            case "getDefLocation.php":
                return data.getJSONObject("defLocation").toString();
            case "sellers/getShops.php":
                return post ? nearestShop(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lon")))
                        : new JSONObject().put("contacts", data.getJSONArray("shops")).toString();
            case "getAdminInfo.php": {
                JSONObject shop = shop(p.get("id"));
                JSONObject info = new JSONObject();
                if (shop != null) {
                    info.put("forushgah_name", shop.get("title")).put("address", shop.get("address"))
                            .put("tel", shop.get("tel")).put("lat", shop.get("lat")).put("lon", shop.get("lon"));
                }
                return info.toString();
            }
            case "getFreeDelivery.php": {
                JSONObject shop = shop(p.get("id"));
                return shop == null ? "" : shop.optString("freeDelivery");
            }
            case "getLikeDislike.php": {
                JSONObject shop = shop(p.get("id"));
                if (shop == null) {
                    return "#errفروشگاه پیدا نشد";
                }
                if (!votes.add(p.get("uid") + "/" + p.get("id"))) {
                    return "#errشما قبلا نظر خود را درباره این فروشگاه ثبت کرده اید";
                }
                String count = "like".equals(p.get("what")) ? "likes" : "dislikes";
                shop.put(count, shop.optInt(count) + 1);
                return "ok";
            }
            case "getSabtForushgah.php":
                for (String field : SHOP_FIELDS) {
                    if (p.get(field) == null || p.get(field).isEmpty()) {
                        return "err";
                    }
                }
                if (Double.parseDouble(p.get("lat")) == 0) {
                    return "err"; // no location picked
                }
                for (Map<String, String> held : registrations) {
                    if (held.get("tel").equals(p.get("tel"))) {
                        return "@@این شماره موبایل قبلا ثبت شده است";
                    }
                }
                registrations.add(p);
                return "ok";
            default:
                throw new NoSuchFileException(path);
        }
    }

    /** The categories under parentId, each with the number of its own subcategories. */
    private static String categories(String parentId) throws JSONException {
        JSONArray all = data.getJSONArray("categories");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject category = all.getJSONObject(i);
            if (category.getString("parentId").equals(parentId)) {
                int subCount = 0;
                for (int j = 0; j < all.length(); j++) {
                    if (all.getJSONObject(j).getString("parentId").equals(category.getString("id"))) {
                        subCount++;
                    }
                }
                list.put(new JSONObject(category.toString()).put("subCount", String.valueOf(subCount)));
            }
        }
        return new JSONObject().put("contacts", list).toString();
    }

    private static JSONObject shop(String id) throws JSONException {
        JSONArray shops = data.getJSONArray("shops");
        for (int i = 0; i < shops.length(); i++) {
            if (shops.getJSONObject(i).getString("id").equals(id)) {
                return shops.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The nearest shop within nearKm of the point; an err for a point farther than serviceKm from
     * the default location, outside the service area.
     */
    private static String nearestShop(double lat, double lon) throws JSONException {
        JSONObject centre = data.getJSONObject("defLocation");
        JSONObject reply = new JSONObject().put("id", "").put("shopName", "").put("err", "");
        if (km(lat, lon, centre.getDouble("lat"), centre.getDouble("lon")) > data.getDouble("serviceKm")) {
            return reply.put("err", "متاسفانه منطقه شما در محدوده خدمات ما نیست").toString();
        }
        double nearest = data.getDouble("nearKm");
        JSONArray shops = data.getJSONArray("shops");
        for (int i = 0; i < shops.length(); i++) {
            JSONObject shop = shops.getJSONObject(i);
            double distance = km(lat, lon, shop.getDouble("lat"), shop.getDouble("lon"));
            if (distance <= nearest) {
                nearest = distance;
                reply.put("id", shop.getString("id")).put("shopName", shop.getString("title"));
            }
        }
        return reply.toString();
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dx = (lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2)) * 111.32;
        double dy = (lat2 - lat1) * 110.57;
        return Math.sqrt(dx * dx + dy * dy);
    }
}
