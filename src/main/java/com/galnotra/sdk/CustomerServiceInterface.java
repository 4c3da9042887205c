package com.galnotra.sdk;

/** The customer-service desk the game opens from its menus. */
public interface CustomerServiceInterface {
    /** Told how many of the player's customer-service messages are unread whenever that changes. */
    interface CustomerServiceListener {
        void onReceiveNotification(int count);
    }
}
