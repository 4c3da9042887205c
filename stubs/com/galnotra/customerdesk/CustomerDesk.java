/*
 * Stand-in for the customer-service SDK, which can't be had here. It keeps, per app key and player,
 * the extra info the game saved and the agents' replies the player has not read; an agent's reply
 * (agentReply, the desk's side) adds one, and showing the desk's page to the player reads them all.
 * The listener set up for the player is told the unread count each time it changes. The desk's
 * pages are not drawn.
 */
package com.galnotra.customerdesk;

import java.util.HashMap;
import java.util.Map;

public final class CustomerDesk {
    public interface Listener {
        void onUnreadCount(int count);
    }

    private static final Map<String, Integer> sUnread = new HashMap<>();
    private static final Map<String, String> sExtraInfo = new HashMap<>();
    private static String sPlayer;
    private static Listener sListener;

    private CustomerDesk() {
    }

    /** Debug mode makes the real SDK log more; the stand-in has nothing more to log. */
    public static void setDebug(boolean debug) {
    }

    public static synchronized void setUp(String appKey, String userId, Listener listener) {
        sPlayer = appKey + "/" + userId;
        sListener = listener;
    }

    public static synchronized void saveExtraInfo(String extraInfo) {
        if (sPlayer != null) sExtraInfo.put(sPlayer, extraInfo);
    }

    public static synchronized String extraInfo(String appKey, String userId) {
        return sExtraInfo.get(appKey + "/" + userId);
    }

    public static synchronized int unreadCount() {
        Integer count = sPlayer == null ? null : sUnread.get(sPlayer);
        return count == null ? 0 : count;
    }

    /** The player opens the desk's page at [section]; every reply is read there. */
    public static synchronized void show(String section) {
        if (sPlayer == null) return;
        sUnread.put(sPlayer, 0);
        tell(sPlayer);
    }

    public static synchronized void agentReply(String appKey, String userId, String text) {
        String player = appKey + "/" + userId;
        Integer count = sUnread.get(player);
        sUnread.put(player, count == null ? 1 : count + 1);
        tell(player);
    }

    private static void tell(String player) {
        if (player.equals(sPlayer) && sListener != null) sListener.onUnreadCount(unreadCount());
    }
}
