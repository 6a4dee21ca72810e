/*
 * Sends a save request through RequestProcessor to a local TestServer and checks both its Boolean
 * result and the exact request the server recorded.
 */
package com.welberex.f2p.network;

import static org.junit.Assert.assertEquals;

import com.welberex.f2p.TestServer;
import com.welberex.f2p.data.GameStateSaveRequestData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestProcessorTest {
    /**
     * Built in the constructor, so each test instance JUnit creates gets its own server, which
     * tearDown stops.
     */
    private final TestServer server;

    public RequestProcessorTest() throws Exception {
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void postSendsItsBodyAndReturnsTheResult() throws Exception {
        server.answer("/save", 200, "{\"response\":{\"status\":1}}");
        final Boolean saved = RequestProcessor.sendRequest(RuntimeEnvironment.getApplication(),
                new GameStateSaveRequestData(server.url("/save"), "mb", "u 1", "3", new byte[] { 1, 2, 3 }));
        assertEquals(true, saved);
        // The body bytes 1, 2, 3 arrive as their Base64 text AQID plus a newline, and the uid's
        // space is form-encoded as a plus.
        assertEquals("POST /save?action=save&game_id=mb&uid=u+1&save_id=3 AQID\n", server.requests.get(0));
    }
}
