// Part of the API server's stand-in: search suggestions (SuggestionRequest, code 408), worked out
// from the typed text, the city and the tag against the seed's listings, products and categories.
package askme.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

class SuggestionEndpoints {

    static void register(ApiServer server) {
        server.route("POST", "/unified/v1/suggest/?", call -> ApiServer.Reply.json(suggest(server.seed, call.json())));
    }

    /**
     * {"query":{"filters":{"q":[text],"city":[city],"tag":["outlet"|"products"|"category"]}}} ->
     * {"results":[{"items":[..]}..]}: one group per kind that has matches, none when nothing matches.
     */
    static JSONObject suggest(JSONObject seed, JSONObject body) throws Exception {
        JSONObject filters = body.getJSONObject("query").getJSONObject("filters");
        String q = filters.getJSONArray("q").getString(0).trim().toLowerCase(Locale.ROOT);
        String city = filters.optJSONArray("city") == null ? "" : filters.getJSONArray("city").optString(0);
        String tag = filters.optJSONArray("tag") == null ? "category" : filters.getJSONArray("tag").optString(0);
        JSONArray results = new JSONArray();
        if (q.isEmpty()) {
            return new JSONObject().put("results", results);
        }
        if (tag.equals("outlet")) {
            JSONArray items = new JSONArray();
            JSONArray listings = seed.getJSONArray("listings");
            for (int i = 0; i < listings.length(); i++) {
                JSONObject l = listings.getJSONObject(i);
                if (l.getString("city").equalsIgnoreCase(city) && matches(q, l.getString("name"), l.getString("category"))) {
                    items.put(item(l.getString("name"), "outlet", new JSONObject().put("city", l.getString("city"))
                            .put("id", l.getString("id")).put("area", l.getString("area")).put("lon", l.get("lon"))
                            .put("lat", l.get("lat")).put("address", l.getString("address")).put("offerId", "")));
                }
            }
            add(results, items);
        } else if (tag.equals("products")) {
            JSONArray items = new JSONArray();
            JSONArray products = seed.getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                if (p.getString("city").equalsIgnoreCase(city) && matches(q, p.getString("name"), p.getString("brand"), p.getString("category"))) {
                    items.put(item(p.getString("name"), "products", new JSONObject().put("city", p.getString("city"))
                            .put("id", p.getString("id")).put("offerId", p.getString("offerId"))));
                }
            }
            add(results, items);
        }
        // Every tag also suggests the matching categories and sub-categories as keywords.
        JSONArray keywords = new JSONArray();
        JSONArray categories = seed.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            if (matches(q, c.getString("name"))) {
                keywords.put(item(c.getString("name"), "category", new JSONObject().put("city", city).put("id", String.valueOf(c.get("id")))));
            }
            JSONArray subs = c.getJSONArray("sub_categories");
            for (int j = 0; j < subs.length(); j++) {
                JSONObject s = subs.getJSONObject(j);
                if (matches(q, s.getString("name"))) {
                    keywords.put(item(s.getString("name"), "category", new JSONObject().put("city", city).put("id", String.valueOf(s.get("id")))));
                }
            }
        }
        add(results, keywords);
        return new JSONObject().put("results", results);
    }

    /** True when the text is the start of a word of one of the names. */
    private static boolean matches(String q, String... names) {
        for (String name : names) {
            String n = name.toLowerCase(Locale.ROOT);
            if (n.startsWith(q) || n.contains(" " + q)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject item(String label, String type, JSONObject object) throws Exception {
        return new JSONObject().put("label", label).put("type", type).put("object", object);
    }

    private static void add(JSONArray results, JSONArray items) throws Exception {
        if (items.length() > 0) {
            results.put(new JSONObject().put("items", items));
        }
    }
}
