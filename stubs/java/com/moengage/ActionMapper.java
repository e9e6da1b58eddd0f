// Stand-in for the MoEngage SDK's action mapper (com.moengage), which cannot be had: keeps the
// custom push actions it is handed in memory and performs nothing.
package com.moengage;

import android.app.Activity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ActionMapper {

    private static ActionMapper instance;

    /** One performed action: its tag and payload. */
    public static class Action {
        public final String tag;
        public final JSONObject payload;

        Action(String tag, JSONObject payload) {
            this.tag = tag;
            this.payload = payload;
        }
    }

    private final List<Action> actions = new ArrayList<Action>();

    public static synchronized ActionMapper getInstance() {
        if (instance == null) {
            instance = new ActionMapper();
        }
        return instance;
    }

    public void performAction(Activity activity, String actionTag, JSONObject payload, Object extra1, Object extra2) {
        actions.add(new Action(actionTag, payload));
    }

    /** The actions performed so far, oldest first. */
    public List<Action> getActions() {
        return actions;
    }
}
