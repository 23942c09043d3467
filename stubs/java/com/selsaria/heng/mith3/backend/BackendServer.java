/*
 * Stand-in for the company's web API (POST .../webapi/<Name>, form params, JSON object reply) and
 * for the outfit-rule service (/mith/home/api/wear_logic/test). Written for this project: a JDK
 * HTTP server on 127.0.0.1 working on its own data file (/backend/data.json) and on in-memory
 * state (volunteers, favourites, outfit favourites with their pictures, clicks, tokens, messages).
 * It also serves placeholder pictures (/pics/<name>.png) and the uploaded ones (/uploads/<n>.jpg);
 * replies carry picture URLs on its own address. The app is pointed at it with -Dmith.server=<url()>.
 */
package com.selsaria.heng.mith3.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendServer {

    static final String[] PROFILE = {"RealName", "CityId", "AreaId", "Address", "Email", "ContactTel",
            "Height", "Weight", "Bust", "Waist", "Hips"};
    static final String WORN = "TPCSDXWBG";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer server;
    private final ExecutorService executor;
    private final JSONObject data;
    private final int pageSize;
    private final Map<String, JSONObject> goods = new LinkedHashMap<>();
    private final Map<String, JSONObject> bySn = new HashMap<>();
    final Pictures pictures;

    // State of this instance
    private int lastId = 1000;
    private final Map<String, JSONObject> volunteers = new HashMap<>();
    private final Map<String, List<String>> goodsFavorites = new HashMap<>();
    private final List<JSONObject> comboFavorites = new ArrayList<>();
    private final Map<String, List<String>> clicks = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<JSONObject> messages = new ArrayList<>();
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    private BackendServer(int port) throws IOException, JSONException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        pageSize = data.getInt("pageSize");
        JSONArray arr = data.getJSONArray("clothes");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject c = arr.getJSONObject(i);
            goods.put(c.getString("GoodsId"), c);
            bySn.put(c.getString("SN"), c);
        }
        pictures = new Pictures(bySn);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            return new BackendServer(port);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("backend stand-in did not start: " + e, e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + s.url());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/pics/") && path.endsWith(".png")) {
                byte[] png = pictures.png(path.substring(6, path.length() - 4));
                send(ex, 200, "application/octet-stream", png); // a plain stream, as URL.getContent() gives on a phone
                return;
            }
            if (path.startsWith("/uploads/") && uploads.containsKey(path.substring(9))) {
                send(ex, 200, "image/jpeg", uploads.get(path.substring(9)));
                return;
            }
            Map<String, String> q = params(ex);
            JSONObject reply = null;
            if (path.equals("/mith/home/api/wear_logic/test")) {
                reply = wearLogic(q.get("q"));
            } else if (path.startsWith("/webapi/")) {
                q.values().removeIf(String::isEmpty);
                synchronized (this) {
                    reply = api(path.substring(8), q);
                }
            }
            if (reply == null) {
                send(ex, 404, "application/json; charset=utf-8", error("not found: " + path));
            } else {
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", error(e.toString()));
        }
    }

    private static byte[] error(String message) {
        return ("{\"Message\":" + JSONObject.quote(message) + "}").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query string and form body (UTF-8). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> q = new HashMap<>();
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    // ---- web API ----

    /** One web API call; empty params count as absent. Null for an unknown name. */
    private JSONObject api(String name, Map<String, String> q) throws JSONException {
        String vid = q.get("VolunteersId");
        boolean company = data.getJSONObject("company").getString("CompanyId").equals(q.get("CompanyId"));
        switch (name) {
            case "Get_Company":
                return company ? ok().put("item", data.getJSONObject("company")) : fail("unknown CompanyId");
            case "Get_MainPicList": {
                if (!company) return fail("unknown CompanyId");
                JSONArray list = new JSONArray();
                JSONArray pics = data.getJSONArray("mainPics");
                for (int i = 0; i < pics.length(); i++) {
                    list.put(new JSONObject().put("Pic_Big", pic(pics.getString(i))));
                }
                return ok().put("list", list);
            }
            case "Insert_Volunteers_Company": {
                if (!company) return fail("unknown CompanyId");
                String id = String.valueOf(++lastId);
                volunteer(id);
                return ok().put("VolunteersId", id);
            }
            case "Update_Volunteers":
                return updateVolunteer(vid, q);
            case "Get_RegiserOptionList": {
                JSONArray cities = new JSONArray();
                JSONArray areas = new JSONArray();
                JSONArray arr = data.getJSONArray("cities");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject c = arr.getJSONObject(i);
                    String cityId = c.getString("Id");
                    cities.put(new JSONObject().put("Id", cityId).put("Name", c.getString("Name")));
                    JSONArray names = c.getJSONArray("Areas");
                    for (int j = 0; j < names.length(); j++) {
                        areas.put(new JSONObject().put("Id", cityId + String.format("%02d", j + 1))
                                .put("Name", names.getString(j)).put("CityId", cityId));
                    }
                }
                return ok().put("CityList", cities).put("AreaList", areas);
            }
            case "Push_Token":
                if (vid == null || q.get("Token") == null) return fail("VolunteersId and Token required");
                tokens.put(vid, q.get("Token"));
                return ok();
            case "Get_WearClothesList": {
                if (!company) return fail("unknown CompanyId");
                JSONArray list = new JSONArray();
                for (JSONObject c : goods.values()) {
                    list.put(clothes(c));
                }
                return ok().put("list", list);
            }
            case "Get_GoodsOne":
                return goodsOne(vid, goods.get(q.get("GoodsId")));
            case "Insert_GoodsClick": {
                JSONObject c = goods.get(q.get("GoodsId"));
                if (vid == null || c == null) return fail("VolunteersId and a known GoodsId required");
                List<String> list = clicks.computeIfAbsent(vid, k -> new ArrayList<>());
                list.remove(c.getString("GoodsId"));
                list.add(0, c.getString("GoodsId"));
                return listClicks(vid);
            }
            case "List_GoodsClick":
                return vid == null ? fail("VolunteersId required") : listClicks(vid);
            case "Insert_GoodsFavorite":
            case "Remove_GoodsFavorite": {
                JSONObject c = goods.get(q.get("GoodsId"));
                if (vid == null || c == null) return fail("VolunteersId and a known GoodsId required");
                List<String> list = goodsFavorites.computeIfAbsent(vid, k -> new ArrayList<>());
                list.remove(c.getString("GoodsId"));
                if (name.startsWith("Insert")) list.add(0, c.getString("GoodsId"));
                return ok();
            }
            case "List_GoodsFavorite": {
                if (vid == null) return fail("VolunteersId required");
                List<JSONObject> all = new ArrayList<>();
                for (String id : goodsFavorites.getOrDefault(vid, new ArrayList<>())) {
                    JSONObject c = goods.get(id);
                    all.add(new JSONObject().put("GoodsId", id).put("Goods_Name", c.getString("Name"))
                            .put("Goods_Price", c.getDouble("Price")).put("Pic1", pic(c.getString("SN") + "-1"))
                            .put("LinkUrl", c.opt("LinkUrl") == null ? JSONObject.NULL : c.get("LinkUrl")));
                }
                return page(all, q.get("p"));
            }
            case "Insert_GoodsComboScore": {
                double sum = 0;
                int n = 0;
                for (char t : WORN.toCharArray()) {
                    JSONObject c = bySn.get(q.get("SN_" + t));
                    if (c != null && c.has("Score")) {
                        sum += c.getDouble("Score");
                        n++;
                    }
                }
                if (vid == null || n == 0) return fail("VolunteersId and worn goods (SN_*) required");
                return ok().put("item", new JSONObject().put("Score", String.valueOf(Math.round(sum / n))));
            }
            case "Insert_GoodsComboFavorite": {
                String upload = upload(q.get("Pic"));
                if (vid == null || upload == null) return fail("VolunteersId and Pic (Base64 JPEG) required");
                String id = String.valueOf(++lastId);
                JSONObject f = new JSONObject().put("Id", id).put("Pic_Big", upload).put("VolunteersId", vid);
                for (char t : (WORN + "MZ").toCharArray()) {
                    if (q.containsKey("SN_" + t)) f.put("SN_" + t, q.get("SN_" + t));
                }
                comboFavorites.add(0, f);
                return ok().put("item", new JSONObject().put("Id", id));
            }
            case "Remove_GoodsComboFavorite":
                for (JSONObject f : comboFavorites) {
                    if (f.getString("Id").equals(q.get("FavoriteId"))) {
                        comboFavorites.remove(f);
                        return ok();
                    }
                }
                return fail("unknown FavoriteId");
            case "List_GoodsComboFavorite": {
                if (vid == null) return fail("VolunteersId required");
                List<JSONObject> all = new ArrayList<>();
                for (JSONObject f : comboFavorites) {
                    if (f.getString("VolunteersId").equals(vid)) {
                        all.add(new JSONObject().put("Id", f.getString("Id")).put("Pic_Big", f.getString("Pic_Big")));
                    }
                }
                return page(all, q.get("p"));
            }
            case "Insert_Message":
                return insertMessage(vid, company, q);
            case "List_Message": {
                if (vid == null || !company) return fail("VolunteersId and CompanyId required").put("Success", false);
                List<JSONObject> all = new ArrayList<>();
                JSONArray shop = data.getJSONArray("shopMessages");
                for (int i = 0; i < shop.length(); i++) {
                    JSONObject m = shop.getJSONObject(i);
                    all.add(message(JSONObject.NULL, m.getInt("MsgType"), m.optString("MsgText", null),
                            m.has("Pic") ? pic(m.getString("Pic")) : null, m.getString("CreateTime")));
                }
                for (JSONObject m : messages) {
                    if (m.getString("VolunteersId").equals(vid)) all.add(m);
                }
                all.sort(Comparator.comparing(m -> m.optString("CreateTimeString")));
                return page(all, q.get("p"));
            }
            case "Get_CatalogList": {
                if (!company) return fail("unknown CompanyId");
                JSONArray list = new JSONArray();
                JSONArray arr = data.getJSONArray("catalogs");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject c = arr.getJSONObject(i);
                    list.put(new JSONObject().put("Id", c.getString("Id")).put("Name", c.getString("Name"))
                            .put("Pic_Big", pic(c.getString("Pic"))));
                }
                return ok().put("list", list);
            }
            case "Get_CatalogGroup":
                return catalogGroup(q.get("CatalogId"));
            case "Get_ArticleList": {
                JSONArray list = new JSONArray();
                JSONArray arr = data.getJSONArray("articles");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject a = arr.getJSONObject(i);
                    if (a.optBoolean("News")) {
                        list.put(new JSONObject().put("ArticleId", a.getString("ArticleId"))
                                .put("Title", a.getString("Title")).put("Cover", pic(a.getString("Cover"))));
                    }
                }
                return ok().put("list", list);
            }
            case "Get_ArticleOne":
                return articleOne(q.get("ArticleId"));
            case "List_Branch":
                return company ? branches(q.get("lat"), q.get("lng")) : fail("unknown CompanyId");
            default:
                return null;
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("Success", true);
    }

    /** A reply without "Success": the app's has("Success") checks leave it alone. */
    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("Message", message);
    }

    private String pic(String name) {
        return url() + "/pics/" + name + ".png";
    }

    /** Page p (from 1) of the list, an empty list past the end. */
    private JSONObject page(List<JSONObject> all, String p) throws JSONException {
        int n;
        try {
            n = Math.max(1, Integer.parseInt(p));
        } catch (NumberFormatException e) {
            n = 1;
        }
        JSONArray list = new JSONArray();
        for (int i = (n - 1) * pageSize; i < Math.min(all.size(), n * pageSize); i++) {
            list.put(all.get(i));
        }
        return ok().put("list", list);
    }

    /** Decodes a Base64 picture (line breaks allowed), keeps it and returns its URL; null if not a picture. */
    private String upload(String base64) {
        if (base64 == null) return null;
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
        try {
            if (ImageIO.read(new ByteArrayInputStream(bytes)) == null) return null;
        } catch (IOException e) {
            return null;
        }
        String name = (++lastId) + ".jpg";
        uploads.put(name, bytes);
        return url() + "/uploads/" + name;
    }

    private JSONObject volunteer(String id) throws JSONException {
        JSONObject v = volunteers.get(id);
        if (v == null) {
            v = new JSONObject().put("VolunteersId", id).put("Pic", JSONObject.NULL)
                    .put("BirthdayString", JSONObject.NULL).put("Age", JSONObject.NULL);
            for (String key : PROFILE) {
                v.put(key, JSONObject.NULL);
            }
            v.put("RealName", ""); // unnamed: the member centre's header shows the name as sent
            volunteers.put(id, v);
        }
        return v;
    }

    /** Type 2 (Pic) sets the picture, type 1 the given profile fields; with only VolunteersId it just returns the profile. */
    private JSONObject updateVolunteer(String vid, Map<String, String> q) throws JSONException {
        if (vid == null) return fail("VolunteersId required");
        JSONObject v = volunteer(vid);
        if (q.containsKey("Pic")) {
            String upload = upload(q.get("Pic"));
            if (upload == null) return fail("Pic is not Base64");
            v.put("Pic", upload);
        }
        for (String key : PROFILE) {
            if (q.containsKey(key)) v.put(key, q.get(key));
        }
        if (q.containsKey("Birthday")) {
            try {
                LocalDate birthday = LocalDate.parse(q.get("Birthday"));
                v.put("BirthdayString", birthday.toString());
                v.put("Age", Period.between(birthday, LocalDate.now()).getYears());
            } catch (RuntimeException e) {
                return fail("Birthday must be yyyy-MM-dd");
            }
        }
        return ok().put("Volunteer", v);
    }

    /** A clothes item as Get_WearClothesList and Get_CatalogGroup's goodsList carry it. */
    private JSONObject clothes(JSONObject c) throws JSONException {
        String sn = c.getString("SN");
        String pattern = sn.substring(11, 12);
        JSONObject o = new JSONObject().put("GoodsId", c.getString("GoodsId")).put("SN", sn).put("GoodsSN", sn)
                .put("Pattern", pattern).put("Name", c.getString("Name")).put("Default", c.optBoolean("Default"))
                .put("Pic1", pic(sn + "-1")).put("Pic2", pic(sn + "-2"));
        if ("TPCSD".contains(pattern)) {
            for (int k = 3; k <= 6; k++) {
                o.put("Pic" + k, pic(sn + "-" + k));
            }
        }
        String group = c.optString("Group", null);
        o.put("PicColor", group == null ? JSONObject.NULL : pic(sn + "-c"));
        if (group != null) {
            JSONArray variants = new JSONArray();
            for (JSONObject v : goods.values()) {
                if (group.equals(v.optString("Group", null))) {
                    String vsn = v.getString("SN");
                    variants.put(new JSONObject().put("PicColor", pic(vsn + "-c")).put("GoodsSN", vsn)
                            .put("Pattern", vsn.substring(11, 12)));
                }
            }
            o.put("CsnGroup", variants);
        }
        o.put("TipText", c.has("TipText") ? c.getString("TipText") : JSONObject.NULL);
        o.put("TipPicUrl", c.has("TipPic") ? pic(c.getString("TipPic")) : JSONObject.NULL);
        return o;
    }

    private JSONObject goodsOne(String vid, JSONObject c) throws JSONException {
        if (c == null || !c.has("Price")) return fail("unknown GoodsId");
        String sn = c.getString("SN");
        JSONArray pics = new JSONArray();
        if (c.optInt("Photos", 2) > 0) {
            pics.put(new JSONObject().put("Type", 1).put("Pic", pic(sn + "-p")));
            pics.put(new JSONObject().put("Type", 1).put("Pic", pic(sn + "-1")));
        }
        pics.put(new JSONObject().put("Type", 2).put("Pic", pic(sn + "-c")));
        JSONArray sizes = new JSONArray();
        JSONArray arr = c.getJSONArray("Sizes");
        for (int i = 0; i < arr.length(); i++) {
            sizes.put(new JSONObject().put("Size", arr.getString(i)));
        }
        boolean favorite = vid != null && goodsFavorites.getOrDefault(vid, new ArrayList<>()).contains(c.getString("GoodsId"));
        return ok().put("GoodsId", c.getString("GoodsId")).put("Goods_Name", c.getString("Name")).put("GoodsSN", sn)
                .put("Price", c.getDouble("Price")).put("Content", c.has("Content") ? c.get("Content") : JSONObject.NULL)
                .put("LinkUrl", c.has("LinkUrl") ? c.get("LinkUrl") : JSONObject.NULL)
                .put("IsFavorite", favorite).put("PicList", pics).put("SizeList", sizes);
    }

    private JSONObject listClicks(String vid) throws JSONException {
        JSONArray list = new JSONArray();
        for (String id : clicks.getOrDefault(vid, new ArrayList<>())) {
            JSONObject c = goods.get(id);
            list.put(new JSONObject().put("GoodsId", id).put("GoodsSN", c.getString("SN"))
                    .put("Pic_Middle", pic(c.getString("SN") + "-1")));
        }
        return ok().put("list", list);
    }

    private JSONObject message(Object vid, int type, String text, String picUrl, String time) throws JSONException {
        return new JSONObject().put("VolunteersId", vid).put("MsgType", type)
                .put("MsgText", text == null ? JSONObject.NULL : text)
                .put("Pic_Big", picUrl == null ? JSONObject.NULL : picUrl).put("CreateTimeString", time);
    }

    /** MsgType 0 text (MsgText), 1 picture (Pic, Base64), 2 goods (GoodsId: its picture and name). */
    private JSONObject insertMessage(String vid, boolean company, Map<String, String> q) throws JSONException {
        if (vid == null || !company) return fail("VolunteersId and CompanyId required");
        String type = String.valueOf(q.get("MsgType"));
        String text = null;
        String picUrl = null;
        if (type.equals("0")) {
            text = q.get("MsgText");
            if (text == null) return fail("MsgText required");
        } else if (type.equals("1")) {
            picUrl = upload(q.get("Pic"));
            if (picUrl == null) return fail("Pic (Base64 JPEG) required");
        } else if (type.equals("2")) {
            JSONObject c = goods.get(q.get("GoodsId"));
            if (c == null) return fail("unknown GoodsId");
            text = c.getString("Name");
            picUrl = pic(c.getString("SN") + "-1");
        } else {
            return fail("MsgType must be 0, 1 or 2");
        }
        messages.add(message(vid, Integer.parseInt(type), text, picUrl, LocalDateTime.now().format(TIME)));
        return ok();
    }

    private JSONObject catalogGroup(String catalogId) throws JSONException {
        JSONArray arr = data.getJSONArray("catalogs");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject catalog = arr.getJSONObject(i);
            if (!catalog.getString("Id").equals(catalogId)) continue;
            JSONArray list = new JSONArray();
            JSONArray groups = catalog.getJSONArray("Groups");
            for (int j = 0; j < groups.length(); j++) {
                JSONObject g = groups.getJSONObject(j);
                JSONArray picList = new JSONArray().put(new JSONObject().put("Type", 2).put("Pic", pic(g.getString("Pic"))));
                JSONArray photos = g.getJSONArray("Photos");
                for (int k = 0; k < photos.length(); k++) {
                    picList.put(new JSONObject().put("Type", 1).put("Pic", pic(photos.getString(k))));
                }
                JSONArray goodsList = new JSONArray();
                JSONArray ids = g.getJSONArray("Goods");
                for (int k = 0; k < ids.length(); k++) {
                    goodsList.put(clothes(goods.get(ids.getString(k))));
                }
                list.put(new JSONObject().put("Pic_Big", pic(g.getString("Pic"))).put("picList", picList)
                        .put("goodsList", goodsList));
            }
            return ok().put("list", list);
        }
        return fail("unknown CatalogId");
    }

    /** list[0] holds Title, Cover and all of Pic1..Pic10, Content1..Content10 (JSON null for an unused paragraph, "" for the missing half of a used one); unknown id: empty list. */
    private JSONObject articleOne(String articleId) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray arr = data.getJSONArray("articles");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject a = arr.getJSONObject(i);
            if (!a.getString("ArticleId").equals(articleId)) continue;
            JSONObject o = new JSONObject().put("ArticleId", articleId).put("Title", a.getString("Title"))
                    .put("Cover", pic(a.getString("Cover")));
            JSONArray pics = a.getJSONArray("Pics");
            JSONArray texts = a.getJSONArray("Contents");
            for (int k = 0; k < 10; k++) {
                Object none = pics.isNull(k) && texts.isNull(k) ? JSONObject.NULL : "";
                o.put("Pic" + (k + 1), pics.isNull(k) ? none : pic(pics.getString(k)));
                o.put("Content" + (k + 1), texts.isNull(k) ? none : texts.getString(k));
            }
            list.put(o);
        }
        return ok().put("list", list);
    }

    /**
     * Branches within 500 km of lat/lng, nearest first, with distance in metres (haversine); none that near: a reply
     * without a list. Without a position, all in data order and no distance.
     */
    private JSONObject branches(String lat, String lng) throws JSONException {
        double la = Double.NaN;
        double lo = Double.NaN;
        try {
            la = Double.parseDouble(lat);
            lo = Double.parseDouble(lng);
        } catch (NullPointerException | NumberFormatException e) {
            la = Double.NaN;
        }
        List<JSONObject> all = new ArrayList<>();
        JSONArray arr = data.getJSONArray("branches");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject b = new JSONObject(arr.getJSONObject(i).toString());
            b.put("Pic_Big", pic((String) b.remove("Pic")));
            if (!Double.isNaN(la)) {
                double dLat = Math.toRadians(b.getDouble("Lat") - la);
                double dLng = Math.toRadians(b.getDouble("Lng") - lo);
                double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(la))
                        * Math.cos(Math.toRadians(b.getDouble("Lat"))) * Math.pow(Math.sin(dLng / 2), 2);
                b.put("distance", Math.round(2 * 6371000 * Math.asin(Math.sqrt(h))));
                if (b.getLong("distance") > 500000) continue;
            }
            all.add(b);
        }
        if (all.isEmpty()) return fail("no branch within 500 km");
        all.sort(Comparator.comparingLong(b -> b.optLong("distance")));
        return ok().put("list", new JSONArray(all));
    }

    // ---- outfit rules ----

    /**
     * q: the worn rule codes (3 characters, GoodsSN[11..13]) joined by "+". Reply result 0 when the
     * rules forbid the combination or a worn code lacks what it needs, else 1 with pattern: each
     * code still worn plus its kind digit (2-6), joined by "+"; a code taken off by a "replace" rule
     * is left out.
     */
    JSONObject wearLogic(String q) throws JSONException {
        if (q == null) return new JSONObject().put("Message", "q required");
        List<String> codes = new ArrayList<>();
        for (String code : q.split("\\+")) {
            if (code.length() == 3) codes.add(code);
            else if (!code.isEmpty()) return new JSONObject().put("result", 0).put("pattern", "").put("Message", "bad code " + code);
        }
        JSONObject rules = data.getJSONObject("rules");
        JSONArray replace = rules.getJSONArray("replace");
        for (int i = 0; i < replace.length(); i++) {
            int a = find(codes, replace.getJSONArray(i).getString(0));
            int b = find(codes, replace.getJSONArray(i).getString(1));
            if (a >= 0 && b >= 0) codes.remove(Math.min(a, b));
        }
        JSONArray forbid = rules.getJSONArray("forbid");
        for (int i = 0; i < forbid.length(); i++) {
            if (find(codes, forbid.getJSONArray(i).getString(0)) >= 0 && find(codes, forbid.getJSONArray(i).getString(1)) >= 0) {
                return new JSONObject().put("result", 0).put("pattern", "");
            }
        }
        JSONArray needs = rules.getJSONArray("needs");
        for (int i = 0; i < needs.length(); i++) {
            boolean met = find(codes, needs.getJSONArray(i).getString(0)) < 0;
            for (int j = 1; j < needs.getJSONArray(i).length(); j++) {
                met |= find(codes, needs.getJSONArray(i).getString(j)) >= 0;
            }
            if (!met) {
                return new JSONObject().put("result", 0).put("pattern", "");
            }
        }
        int[] kinds = new int[codes.size()];
        java.util.Arrays.fill(kinds, 2);
        JSONArray kindRules = rules.getJSONArray("kinds");
        for (int i = 0; i < kindRules.length(); i++) {
            JSONObject rule = kindRules.getJSONObject(i);
            boolean all = true;
            JSONArray when = rule.getJSONArray("when");
            for (int j = 0; j < when.length(); j++) {
                all &= find(codes, when.getString(j)) >= 0;
            }
            JSONObject set = rule.getJSONObject("set");
            for (int j = 0; all && j < codes.size(); j++) {
                if (set.has(codes.get(j).substring(0, 1))) kinds[j] = set.getInt(codes.get(j).substring(0, 1));
            }
        }
        StringBuilder pattern = new StringBuilder();
        for (int j = 0; j < codes.size(); j++) {
            pattern.append(j > 0 ? "+" : "").append(codes.get(j)).append(kinds[j]);
        }
        return new JSONObject().put("result", 1).put("pattern", pattern.toString());
    }

    /** Index of the first code starting with prefix, -1 if none. */
    private static int find(List<String> codes, String prefix) {
        for (int i = 0; i < codes.size(); i++) {
            if (codes.get(i).startsWith(prefix)) return i;
        }
        return -1;
    }
}
