// Part of the API server's stand-in: the user the app creates on first start and its updates, the
// home sections of a city and one section's items (built from seed.json's products and
// seed-home.json's sections and articles), the top categories and the cities.
package askme.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeEndpoints {

    static JSONObject home;
    /** Users created so far, by ua id: {ua, userid, login_status, lastSeen, fields{}}. */
    public static final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();

    static void register(ApiServer server) {
        try {
            home = new JSONObject(ApiServer.read(HomeEndpoints.class.getResourceAsStream("seed-home.json")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        JSONObject seed = server.seed;
        server.route("POST", "/unified/v1/user/create", call -> createUser());
        server.route("POST", "/unified/v1/user/update", call -> updateUser(call.json()));
        server.route("GET", "/unified/v1/home/sections", call -> sections(seed, call.param("city", "")));
        server.route("GET", "/unified/v1/home/section/(\\d+)", call ->
                section(seed, Integer.parseInt(call.groups.get(0)), call.param("city", "")));
        server.route("GET", "/unified/v1/categories/top", call -> topCategories(seed));
        server.route("GET", "/unified/v1/cities", call -> cities(seed));
    }

    static ApiServer.Reply createUser() throws Exception {
        synchronized (users) {
            int n = users.size() + 1;
            JSONObject user = new JSONObject().put("ua", "ua-" + (1000 + n)).put("userid", String.valueOf(5000 + n))
                    .put("login_status", "False").put("lastSeen", System.currentTimeMillis())
                    .put("fields", new JSONObject());
            users.put(user.getString("ua"), user);
            JSONObject reply = new JSONObject(user.toString());
            reply.remove("fields");
            return ApiServer.Reply.json(reply);
        }
    }

    static ApiServer.Reply updateUser(JSONObject body) throws Exception {
        synchronized (users) {
            JSONObject user = users.get(body.optString("ua_id"));
            if (user == null) {
                return ApiServer.Reply.json(404, new JSONObject().put("status", false).put("error", "no such user"));
            }
            user.getJSONObject("fields").put(body.getString("key"), body.opt("value"));
            return ApiServer.Reply.json(new JSONObject().put("status", true));
        }
    }

    /** The sections that have items in the city, each with its first items_per_bundle items. */
    static ApiServer.Reply sections(JSONObject seed, String city) throws Exception {
        JSONArray objects = new JSONArray();
        JSONArray all = home.getJSONArray("sections");
        for (int i = 0; i < all.length(); i++) {
            JSONObject def = all.getJSONObject(i);
            List<JSONObject> items = items(seed, def, city);
            if (items.isEmpty()) {
                continue;
            }
            int bundle = def.getInt("items_per_bundle");
            JSONArray shown = new JSONArray();
            for (int j = 0; j < Math.min(bundle, items.size()); j++) {
                shown.put(items.get(j));
            }
            objects.put(new JSONObject().put("id", def.getInt("id")).put("heading", def.getString("heading"))
                    .put("template", def.getString("template")).put("items_per_bundle", bundle)
                    .put("weight", i + 1).put("published", true).put("items", shown));
        }
        JSONObject meta = new JSONObject().put("limit", 20).put("offset", 0).put("total_count", objects.length());
        return ApiServer.Reply.json(new JSONObject().put("objects", objects).put("meta", meta));
    }

    /** All items of one section in the city, with its heading; 404 for an unknown section. */
    static ApiServer.Reply section(JSONObject seed, int id, String city) throws Exception {
        JSONArray all = home.getJSONArray("sections");
        for (int i = 0; i < all.length(); i++) {
            JSONObject def = all.getJSONObject(i);
            if (def.getInt("id") == id) {
                return ApiServer.Reply.json(new JSONObject().put("heading", def.getString("heading"))
                        .put("items", new JSONArray(items(seed, def, city))));
            }
        }
        return ApiServer.Reply.json(404, new JSONObject().put("error", "no such section"));
    }

    /** A section's items in the city: its store front's products, or the city's articles. */
    static List<JSONObject> items(JSONObject seed, JSONObject def, String city) throws Exception {
        List<JSONObject> items = new ArrayList<JSONObject>();
        if ("articles".equals(def.getString("template"))) {
            JSONArray articles = home.getJSONArray("articles");
            for (int i = 0; i < articles.length(); i++) {
                JSONObject a = articles.getJSONObject(i);
                if (a.getString("city").equalsIgnoreCase(city)) {
                    items.add(item(items.size(), "article", a.getString("url"), a.getString("city"), a.getString("title"),
                            a.getString("image"), a.getLong("id"), null));
                }
            }
            return items;
        }
        JSONArray products = seed.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            if (p.getInt("store_front_id") == def.getInt("store_front_id") && p.getString("city").equalsIgnoreCase(city)) {
                int mrp = p.getInt("mrp");
                int price = p.getInt("price");
                JSONObject data = new JSONObject().put("storeFrontId", p.getInt("store_front_id"))
                        .put("basePrice", mrp).put("offerPrice", price).put("discount", (mrp - price) * 100 / mrp)
                        .put("offerId", Long.parseLong(p.getString("offerId")));
                JSONArray images = p.getJSONArray("images");
                items.add(item(items.size(), "product", "", p.getString("city"), p.getString("name"),
                        images.length() > 0 ? images.getString(0) : null, Long.parseLong(p.getString("id")), data));
            }
        }
        return items;
    }

    static JSONObject item(int weight, String type, String url, String city, String title, String image, long id,
                           JSONObject data) throws Exception {
        JSONArray media = new JSONArray();
        if (image != null) {
            media.put(new JSONObject().put("id", id).put("item_id", id).put("type", "image").put("url", image));
        }
        return new JSONObject().put("weight", weight).put("published", true).put("destinationType", type)
                .put("url", url).put("city", city).put("title", title).put("media", media).put("import_id", id)
                .put("data", data == null ? JSONObject.NULL : data);
    }

    /** Up to 10 categories with a store front, those with the most products first. */
    static ApiServer.Reply topCategories(JSONObject seed) throws Exception {
        JSONArray categories = seed.getJSONArray("categories");
        JSONArray products = seed.getJSONArray("products");
        List<JSONObject> ranked = new ArrayList<JSONObject>();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            int count = 0;
            for (int j = 0; j < products.length(); j++) {
                if (products.getJSONObject(j).getInt("store_front_id") == c.getInt("store_front_id")) {
                    count++;
                }
            }
            if (count > 0) {
                ranked.add(new JSONObject().put("name", c.getString("name"))
                        .put("store_front_id", c.getInt("store_front_id")).put("count", count));
            }
        }
        ranked.sort((a, b) -> b.optInt("count") - a.optInt("count"));
        JSONArray results = new JSONArray();
        for (int i = 0; i < Math.min(10, ranked.size()); i++) {
            ranked.get(i).remove("count");
            results.put(ranked.get(i));
        }
        return ApiServer.Reply.json(new JSONObject().put("status", true).put("results", results));
    }

    /** The cities with the names of their areas. */
    static ApiServer.Reply cities(JSONObject seed) throws Exception {
        JSONArray cities = seed.getJSONArray("cities");
        JSONArray result = new JSONArray();
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.getJSONObject(i);
            JSONArray areas = new JSONArray();
            JSONArray seedAreas = c.getJSONArray("areas");
            for (int j = 0; j < seedAreas.length(); j++) {
                areas.put(seedAreas.getJSONObject(j).getString("name"));
            }
            result.put(new JSONObject().put("name", c.getString("name")).put("areas", areas));
        }
        return ApiServer.Reply.json(new JSONObject().put("cities", result));
    }
}
