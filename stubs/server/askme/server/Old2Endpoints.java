// Part of the API server's stand-in: the older version's search results and what they open:
// listings search with filters and pages, free ads (search, all ads of a city,
// detail), deals of a city or search, listing detail, voucher get/expire/save, SMS with its
// verification code, email notification, lead post. Seed: seed-old2.json, whose cities are those of
// seed.json, so the cities and localities that the older landing suggests (Old1Endpoints) find them.
package askme.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Old2Endpoints {

    /** Rows per page of the listings and free ads searches. */
    static final int PAGE_SIZE = 5;

    static JSONObject data;
    /** Vouchers issued: voucherId -> {dealId, voucherId, code, expired}. */
    public static final Map<String, JSONObject> vouchers = new LinkedHashMap<String, JSONObject>();
    public static final List<Map<String, String>> savedDeals = new ArrayList<Map<String, String>>();
    /** SMS sent: {mobile, body}. */
    public static final List<Map<String, String>> smsSent = new ArrayList<Map<String, String>>();
    /** Verification code sent to each mobile not yet verified; verified mobiles map to "". */
    public static final Map<String, String> verification = new HashMap<String, String>();
    public static final List<Map<String, String>> emails = new ArrayList<Map<String, String>>();
    public static final List<JSONObject> leads = new ArrayList<JSONObject>();

    static void register(ApiServer server) {
        try {
            data = new JSONObject(ApiServer.read(Old2Endpoints.class.getResourceAsStream("seed-old2.json")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.route("GET", "/old/askme/listing/([^/]+)", call -> listingDetail(call.groups.get(0)));
        server.route("GET", "/old/askme/(.*)", call -> search("listings", call));
        server.route("GET", "/old/freeads/detail/([^/]+)", call -> freeAdDetail(call.groups.get(0)));
        server.route("GET", "/old/freeads/(.*)", call -> search("freeads", call));
        server.route("GET", "/old/deals", call -> deals(server, call));
        server.route("GET", "/old/deals/voucher", call -> voucher(call.param("dealid", "")));
        server.route("POST", "/old/deals/voucher/expire", call -> expire(call.param("voucherid", "")));
        server.route("POST", "/old/deals/save", call -> save(call));
        server.route("GET", "/old/sms/send", call -> sms(call));
        server.route("POST", "/old/deals/email", call -> email(call));
        server.route("POST", "/lead/generate", call -> lead(call.json()));
    }

    /** Lower case, runs of other characters as one dash: "New Delhi" -> "new-delhi". */
    static String slug(String s) {
        return s == null ? "" : s.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    /**
     * Listings or free ads of a city matching a query, as the older search pages ask for them:
     * ".../city/<city>/q/<query>?locality=..&category=..&page=N" (search), or, for all free ads of a
     * city, "all?city=<city>&locality=..&page=N". Filters list the localities and categories of all
     * matches; a page past the last has no rows; the last page says "last_page".
     */
    static ApiServer.Reply search(String kind, ApiServer.Call call) throws Exception {
        String rest = call.groups.get(0);
        Map<String, String> params = new HashMap<String, String>(call.query);
        // Parameters the older code appends without a "?" arrive inside the path.
        int amp = rest.indexOf('&');
        if (amp >= 0) {
            params.putAll(ApiServer.parseQuery(rest.substring(amp + 1)));
            rest = rest.substring(0, amp);
        }
        String city = "";
        String query = "";
        String[] parts = rest.split("/");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals("city") && i + 1 < parts.length) {
                city = parts[++i];
            } else if (parts[i].equals("q") && i + 1 < parts.length) {
                query = parts[++i];
            } else if (!parts[i].isEmpty() && !parts[i].equals("all")) {
                city = parts[i];
            }
        }
        if (params.containsKey("city")) {
            city = params.get("city");
        }
        String locality = slug(params.get("locality"));
        String category = slug(params.get("category"));
        int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;

        JSONArray all = data.getJSONArray(kind);
        List<JSONObject> matches = new ArrayList<JSONObject>();
        Map<String, String> locations = new LinkedHashMap<String, String>();
        Map<String, String> categories = new LinkedHashMap<String, String>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            String text = slug(kind.equals("listings")
                    ? row.getString("company_name") + " " + row.getString("category") + " " + row.getString("s_category_slug")
                    : row.getString("title") + " " + row.getString("ad_desc") + " " + row.getString("cat_name") + " " + row.getString("tag1"));
            if (!slug(row.getString("city")).equals(slug(city)) || !text.contains(slug(query))) {
                continue;
            }
            String catName = row.getString(kind.equals("listings") ? "category" : "cat_name");
            locations.put(slug(row.getString("locality")), row.getString("locality"));
            categories.put(slug(catName), catName);
            if ((locality.isEmpty() || slug(row.getString("locality")).equals(locality))
                    && (category.isEmpty() || slug(catName).equals(category))) {
                matches.add(row);
            }
        }
        JSONObject reply = new JSONObject();
        JSONObject filters = new JSONObject();
        filters.put("locations", filterItems(locations));
        filters.put("category", filterItems(categories));
        reply.put("filters", filters);
        int from = (page - 1) * PAGE_SIZE;
        if (from < matches.size()) {
            JSONArray rows = new JSONArray();
            for (int i = from; i < Math.min(matches.size(), from + PAGE_SIZE); i++) {
                rows.put(kind.equals("listings") ? listingRow(matches.get(i)) : adRow(matches.get(i)));
            }
            reply.put(kind.equals("listings") ? "listing" : "content", rows);
            if (from + PAGE_SIZE >= matches.size()) {
                reply.put("last_page", true);
            }
        }
        return ApiServer.Reply.json(reply);
    }

    private static JSONArray filterItems(Map<String, String> items) throws Exception {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, String> e : items.entrySet()) {
            array.put(new JSONObject().put("slug", e.getKey()).put("value", e.getValue()));
        }
        return array;
    }

    private static JSONObject listingRow(JSONObject l) throws Exception {
        JSONObject row = new JSONObject();
        for (String key : new String[] {"listingid", "s_category_slug", "company_name", "address", "city", "state", "zip", "phone", "is_premium"}) {
            row.put(key, l.get(key));
        }
        return row.put("slug", slug(l.getString("company_name")));
    }

    private static JSONObject adRow(JSONObject ad) throws Exception {
        JSONObject row = new JSONObject();
        for (String key : new String[] {"ad_id", "title", "ad_desc", "price", "tag1", "tag2", "location", "phone", "cat_id", "ad_type"}) {
            row.put(key, ad.get(key));
        }
        JSONArray images = ad.getJSONArray("images");
        return row.put("img_url", images.length() > 0 ? images.getString(0) : "").put("is_deal", "0").put("is_my_favorite", "0").put("is_sold", "0");
    }

    private static JSONObject find(String kind, String key, String id) throws Exception {
        JSONArray all = data.getJSONArray(kind);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString(key).equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    static ApiServer.Reply listingDetail(String id) throws Exception {
        JSONObject l = find("listings", "listingid", id);
        if (l == null) {
            return ApiServer.Reply.text(404, "no such listing");
        }
        JSONObject reply = new JSONObject();
        for (String key : new String[] {"buy_now", "avg_rating", "phone1", "phone2", "phone3", "mobile_phone1", "mobile_phone2", "description", "photos", "catalog_menu", "top_products"}) {
            if (l.has(key)) {
                reply.put(key, l.get(key));
            }
        }
        if (!l.has("mobile_phone1")) {
            reply.put("mobile_phone1", l.getString("phone"));
        }
        return ApiServer.Reply.json(reply.put("listingid", id).put("company_name", l.getString("company_name")));
    }

    static ApiServer.Reply freeAdDetail(String id) throws Exception {
        JSONObject ad = find("freeads", "ad_id", id);
        if (ad == null) {
            // an ad taken down: no rows
            return ApiServer.Reply.json(new JSONArray());
        }
        JSONObject row = new JSONObject();
        for (String key : new String[] {"ad_id", "title", "time_ago", "cat_name", "images", "posted_by", "locality", "city"}) {
            row.put(key, ad.get(key));
        }
        row.put("description", ad.getString("ad_desc")).put("contact_no", ad.getString("phone"));
        JSONArray tags = new JSONArray();
        for (String key : new String[] {"tag1", "tag2"}) {
            if (!ad.getString(key).isEmpty()) {
                tags.put(ad.getString(key));
            }
        }
        return ApiServer.Reply.json(new JSONArray().put(row.put("tag", tags)));
    }

    /** Deals of a city, narrowed by "what" (words of name, company or category) and "area". */
    static ApiServer.Reply deals(ApiServer server, ApiServer.Call call) throws Exception {
        String what = slug(call.param("what", ""));
        String city = slug(call.param("city", ""));
        String area = slug(call.param("area", ""));
        JSONArray all = data.getJSONArray("deals");
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject d = all.getJSONObject(i);
            String text = slug(d.getString("name") + " " + d.getString("company") + " " + d.getString("category"));
            if (slug(d.getString("city")).equals(city) && text.contains(what)
                    && (area.isEmpty() || slug(d.getString("area")).equals(area))) {
                JSONObject deal = new JSONObject(d.toString());
                deal.put("dealimage", server.url() + d.getString("dealimage").substring(1));
                found.put(deal);
            }
        }
        JSONObject deals = new JSONObject();
        if (found.length() > 0) {
            deals.put("deal", found);
        }
        return ApiServer.Reply.json(new JSONObject().put("deals", deals));
    }

    static synchronized ApiServer.Reply voucher(String dealId) throws Exception {
        JSONObject deal = find("deals", "dealId", dealId);
        if (deal == null) {
            return ApiServer.Reply.text(404, "no such deal");
        }
        if (deal.optBoolean("soldOut")) {
            // no voucher left: no DealVoucher
            return ApiServer.Reply.json(new JSONObject());
        }
        String voucherId = String.valueOf(9000 + vouchers.size() + 1);
        JSONObject v = new JSONObject().put("dealId", dealId).put("voucherId", voucherId)
                .put("code", "AM" + dealId.substring(1) + voucherId).put("expired", false);
        vouchers.put(voucherId, v);
        JSONObject reply = new JSONObject(v.toString());
        reply.remove("expired");
        return ApiServer.Reply.json(new JSONObject().put("DealVoucher", reply));
    }

    static synchronized ApiServer.Reply expire(String voucherId) throws Exception {
        JSONObject v = vouchers.get(voucherId);
        if (v == null) {
            return ApiServer.Reply.text(404, "no such voucher");
        }
        if (v.getBoolean("expired")) {
            return ApiServer.Reply.text(409, "voucher already used");
        }
        v.put("expired", true);
        return ApiServer.Reply.text(200, "1:Voucher expired");
    }

    static synchronized ApiServer.Reply save(ApiServer.Call call) throws Exception {
        Map<String, String> saved = new LinkedHashMap<String, String>();
        for (String key : new String[] {"code", "city", "mail", "un", "number", "dealid"}) {
            saved.put(key, call.param(key, ""));
        }
        savedDeals.add(saved);
        return ApiServer.Reply.text(200, "1:Deal saved");
    }

    /**
     * A number's first SMS gets a verification code instead ("13:..."); a send with the right
     * VerificationCode verifies the number and sends the SMS ("0:Successful"), a wrong one
     * answers "12:...". A verified number gets its SMS at once.
     */
    static synchronized ApiServer.Reply sms(ApiServer.Call call) throws Exception {
        String mobile = call.param("mobile", "");
        String body = call.param("smsBody", "");
        String code = call.param("VerificationCode", null);
        if (!mobile.matches("\\d{10}")) {
            return ApiServer.Reply.text(200, "11:Invalid mobile number");
        }
        String expected = verification.get(mobile);
        if (expected == null) {
            expected = String.valueOf(1000 + (Math.abs(mobile.hashCode()) % 9000));
            verification.put(mobile, expected);
            return ApiServer.Reply.text(200, "13:Verification Code sent to " + mobile);
        }
        if (!expected.isEmpty()) {
            if (code == null || !code.equals(expected)) {
                return ApiServer.Reply.text(200, "12:Verification Code is not matched");
            }
            verification.put(mobile, "");
        }
        Map<String, String> sms = new LinkedHashMap<String, String>();
        sms.put("mobile", mobile);
        sms.put("body", body);
        smsSent.add(sms);
        return ApiServer.Reply.text(200, "0:Successful");
    }

    static synchronized ApiServer.Reply email(ApiServer.Call call) throws Exception {
        String to = call.param("email", "");
        if (!to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return ApiServer.Reply.text(400, "bad email");
        }
        Map<String, String> mail = new LinkedHashMap<String, String>();
        mail.put("email", to);
        mail.put("coupon_details", call.param("coupon_details", ""));
        emails.add(mail);
        return ApiServer.Reply.text(200, "1:Mail sent");
    }

    static synchronized ApiServer.Reply lead(JSONObject lead) throws Exception {
        for (String key : new String[] {"name", "email", "phone", "city", "keyword", "locality"}) {
            if (lead.optString(key).isEmpty()) {
                return ApiServer.Reply.json(400, new JSONObject().put("error", key + " missing"));
            }
        }
        leads.add(lead);
        return ApiServer.Reply.json(new JSONObject().put("status", "success").put("lead_id", leads.size()));
    }
}
