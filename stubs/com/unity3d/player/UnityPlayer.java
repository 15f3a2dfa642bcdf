// Stand-in for Unity's UnityPlayer: UnitySendMessage keeps and prints each message that would
// reach the game's C# side, so a host run or a test can read what Unity received.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** Each message as "object.method: message", oldest first. */
    public static final List<String> messages = new ArrayList<String>();

    public static synchronized void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + ": " + message;
        messages.add(line);
        System.out.println("[Unity] " + line);
    }
}
