package com.welberex.f2p.interfaces;

import com.welberex.f2p.network.LibException;

/**
 * PushNotificationManager's listener. baseUrl and gameId are asked for when the settings lack
 * them; success and error arrive on the main thread.
 */
public interface PushNotificationManagerDelegate {
    String baseUrl();

    String gameId();

    void errorConfiguration(LibException e);

    void error(LibException e);

    void success();
}
