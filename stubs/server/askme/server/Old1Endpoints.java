// Part of the API server's stand-in: the older version's city and locality suggestions (its landing
// and lead form), from the cities of seed.json.
package askme.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Old1Endpoints {

    static void register(ApiServer server) {
        JSONArray cities = server.seed.optJSONArray("cities");
        // Cities whose name holds the typed text.
        server.route("GET", "/old/location/city/(.*)", call -> {
            String typed = call.groups.get(0).trim().toLowerCase();
            JSONArray found = new JSONArray();
            for (int i = 0; i < cities.length(); i++) {
                String name = cities.getJSONObject(i).getString("name");
                if (name.toLowerCase().contains(typed)) {
                    found.put(suggestion(name, name, i + 1, name));
                }
            }
            return ApiServer.Reply.json(found);
        });
        // Areas and localities of the city (by its slug) whose name holds the typed text.
        server.route("GET", "/old/location/([^/]+)/locality/(.*)", call -> {
            String city = call.groups.get(0).toLowerCase();
            String typed = call.groups.get(1).trim().toLowerCase();
            JSONArray found = null;
            for (int i = 0; i < cities.length(); i++) {
                JSONObject c = cities.getJSONObject(i);
                if (!slug(c.getString("name")).equals(city)) {
                    continue;
                }
                found = new JSONArray();
                JSONArray areas = c.getJSONArray("areas");
                for (int a = 0; a < areas.length(); a++) {
                    List<String> names = new ArrayList<String>();
                    names.add(areas.getJSONObject(a).getString("name"));
                    JSONArray localities = areas.getJSONObject(a).getJSONArray("localities");
                    for (int l = 0; l < localities.length(); l++) {
                        names.add(localities.getString(l));
                    }
                    for (String name : names) {
                        if (name.toLowerCase().contains(typed)) {
                            found.put(suggestion(name, c.getString("name"), i + 1, name));
                        }
                    }
                }
            }
            // an unknown city finds no endpoint
            return found == null ? null : ApiServer.Reply.json(found);
        });
    }

    private static JSONObject suggestion(String label, String city, int cityId, String value) throws Exception {
        return new JSONObject().put("label", label).put("cityname", city).put("cityid", String.valueOf(cityId))
                .put("value", slug(value));
    }

    private static String slug(String s) {
        return s.trim().toLowerCase().replaceAll("\\s+", "-");
    }
}
