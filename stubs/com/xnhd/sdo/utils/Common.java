// Stand-in for the publisher's Unity bridge (com.xnhd.sdo.utils.Common): keeps the settings and
// the two listeners the game gives it, and lets the Unity host fire them (the fatal-message
// button and the player's first entry to the world map).
package com.xnhd.sdo.utils;

import java.util.HashMap;
import java.util.Map;

public class Common {

    public static final Map<String, Object> settings = new HashMap<String, Object>();
    private static CallbackListener<Integer> fatalMsgListener;
    private static CallbackListener<Integer> firstEnterWorldMapListener;

    public static void Init() { settings.clear(); }
    public static void Uninit() {
        settings.clear();
        fatalMsgListener = null;
        firstEnterWorldMapListener = null;
    }

    public static void SupportXGPush(boolean b) { settings.put("XGPush", b); }
    public static void SupportShareSDK(boolean b) { settings.put("ShareSDK", b); }
    public static void SetNeedRequestZoneState(boolean b) { settings.put("NeedRequestZoneState", b); }
    public static void SupportFacebook(boolean b) { settings.put("Facebook", b); }
    public static void SupportFacebookFriendList(boolean b) { settings.put("FacebookFriendList", b); }
    public static void SupportTalkingData(boolean b) { settings.put("TalkingData", b); }
    public static void SetLoginPanel(boolean b) { settings.put("LoginPanel", b); }
    public static void SetZonePanel(boolean b) { settings.put("ZonePanel", b); }
    public static void SetUserRule(boolean b) { settings.put("UserRule", b); }
    public static void SetPayPanel(boolean b) { settings.put("PayPanel", b); }
    public static void SetGM(boolean b) { settings.put("GM", b); }
    public static void SetSDKURL(String url) { settings.put("SDKURL", url); }
    public static void SetPublisher(String publisher) { settings.put("Publisher", publisher); }
    public static void SetPlatformId(String platformId) { settings.put("PlatformId", platformId); }

    public static void SetFatalMsg(String msg, String button, CallbackListener<Integer> listener) {
        settings.put("FatalMsg", msg);
        settings.put("FatalButton", button);
        fatalMsgListener = listener;
    }

    public static void SetFirstEnterWorldMap(CallbackListener<Integer> listener) {
        firstEnterWorldMapListener = listener;
    }

    /** Called by the Unity host when the player chooses the fatal-message button. */
    public static void fireFatalMsgButton() {
        if (fatalMsgListener != null) fatalMsgListener.callback(0);
    }

    /** Called by the Unity host when the player first enters the world map. */
    public static void fireFirstEnterWorldMap() {
        if (firstEnterWorldMapListener != null) firstEnterWorldMapListener.callback(0);
    }
}
