// Stand-in for the publisher's Unity bridge (com.xnhd.sdo.utils.Unity3DCallback): turns each
// result into a JSON message and sends it to the game's C# side through UnitySendMessage.
package com.xnhd.sdo.utils;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class Unity3DCallback {

    static final String GAME_OBJECT = "SDKCallback";

    public static void doLoginResultCallback(int code, String token, String publisher, String platformId,
                                             String userId, String ext) {
        send("OnLoginResult", result(code, token, publisher, platformId, userId, ext));
    }

    public static void doSwtichAccountResultCallback(int code, String token, String publisher,
                                                     String platformId, String userId) {
        send("OnSwitchAccountResult", result(code, token, publisher, platformId, userId, ""));
    }

    public static void doUnityfuncCallback(int code, JSONObject func) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("data", func);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send("OnFuncResult", json);
    }

    private static JSONObject result(int code, String token, String publisher, String platformId,
                                     String userId, String ext) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("token", token);
            json.put("publisher", publisher);
            json.put("platformId", platformId);
            json.put("userId", userId);
            json.put("ext", ext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static void send(String method, JSONObject json) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, json.toString());
    }
}
