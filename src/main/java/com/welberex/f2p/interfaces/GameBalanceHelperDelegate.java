package com.welberex.f2p.interfaces;

import com.welberex.f2p.network.LibException;

/**
 * GameBalanceHelper's listener. baseUrl and gameId are asked for when the settings lack them;
 * the other calls arrive on the main thread.
 */
public interface GameBalanceHelperDelegate {
    String baseUrl();

    String gameId();

    void errorConfiguration(LibException e);

    void errorOccured(LibException e);

    void currentVersionUpToDate();

    void newVersionAvailable(String version);

    void newVersionDownloaded(byte[] balance);
}
