/*
 * Exercises the balance-update and push-notification facades against a local TestServer, with
 * delegates that turn every callback into a string in a shared event list. Each test primes the
 * server's answers, calls a facade, then drains the list through await, which sleeps and idles the
 * main looper so background requests can complete and their callbacks run. record prefixes any
 * event not delivered on the main looper with "off main: ", so every equality check on events also
 * asserts main-thread delivery. setUp clears the static properties before each test, and baseUrl
 * may be reassigned mid-test to steer the next request.
 */
package com.welberex.f2p.facades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.welberex.f2p.TestServer;
import com.welberex.f2p.interfaces.GameBalanceHelperDelegate;
import com.welberex.f2p.interfaces.PushNotificationManagerDelegate;
import com.welberex.f2p.network.LibException;
import com.welberex.properties.WelberexProperties;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class F2pFacadesTest {
    /**
     * A copy-on-write list, because record may run on a background thread while await reads its
     * size on the test thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private final Context context = RuntimeEnvironment.getApplication();
    private TestServer server;
    /**
     * Both delegates read this on every call, so reassigning it between calls redirects only the
     * requests made afterwards.
     */
    private String baseUrl;

    private final GameBalanceHelperDelegate balanceDelegate = new GameBalanceHelperDelegate() {
        public String baseUrl() { return baseUrl; }
        public String gameId() { return "mb"; }
        public void errorConfiguration(LibException e) { record("errorConfiguration " + e.getCode()); }
        public void errorOccured(LibException e) { record("errorOccured " + e.getCode()); }
        public void currentVersionUpToDate() { record("upToDate"); }
        public void newVersionAvailable(String version) { record("newVersion " + version); }
        public void newVersionDownloaded(byte[] balance) { record("downloaded " + new String(balance)); }
    };

    private final PushNotificationManagerDelegate pushDelegate = new PushNotificationManagerDelegate() {
        public String baseUrl() { return baseUrl; }
        public String gameId() { return "mb"; }
        public void errorConfiguration(LibException e) { record("errorConfiguration " + e.getCode()); }
        public void error(LibException e) { record("error " + e.getCode()); }
        public void success() { record("success"); }
    };

    private void record(String event) {
        // An event delivered off the main looper gets a prefix, so an expected list fails if a
        // facade calls its delegate from a worker thread.
        events.add(Looper.myLooper() == Looper.getMainLooper() ? event : "off main: " + event);
    }

    /** Lets the background request finish and the main thread deliver, then takes the events. */
    private List<String> await(int count) throws InterruptedException {
        // Polls up to 1000 times at 10 ms, about ten seconds, stopping as soon as count events are
        // in; if fewer arrive, the shorter list comes back and the caller's assertEquals fails.
        for (int i = 0; i < 1000 && events.size() < count; i++) {
            Thread.sleep(10);
            // Runs the tasks posted to the main looper, which is where main-thread deliveries to
            // the delegates execute.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Copies before clearing, so the next await starts from an empty list and sees only its
        // own events.
        final List<String> taken = Arrays.asList(events.toArray(new String[0]));
        events.clear();
        return taken;
    }

    @Before
    public void setUp() throws Exception {
        // No settings: the facades ask their delegate.
        ReflectionHelpers.setStaticField(WelberexProperties.class, "sProperties", new Properties());
        server = new TestServer();
        baseUrl = server.url("/services");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void balanceIsUpToDateOrDownloadedFromTheGivenUrl() throws Exception {
        // The lookup answer points at a second path on the same server and gives v2 as the current
        // hash.
        server.answer("/services", 200, "{\"response\":{\"url\":\"" + server.url("/balance/2") + "\",\"hash\":\"v2\"}}");
        server.answer("/balance/2", 200, "balance two");
        final GameBalanceHelper helper = new GameBalanceHelper(context, balanceDelegate);

        // Passing the same hash the server reports yields upToDate and no download.
        helper.updateBalance("v2");
        assertEquals(Arrays.asList("upToDate"), await(1));
        helper.updateBalance("v1");
        assertEquals(Arrays.asList("newVersion v2", "downloaded balance two"), await(2));
        // Each recorded request is the method, the path with its query, a space and the body,
        // empty for a GET; index 1 is the second lookup, index 2 the download that followed it.
        assertEquals("GET /services?action=get_balance&game_id=mb ", server.requests.get(0));
        assertEquals("GET /balance/2 ", server.requests.get(2));
    }

    @Test
    public void balanceFailuresReachTheDelegateWithTheirCode() throws Exception {
        // A 500 status is reported as errorOccured 500 even though the body is well formed.
        server.answer("/services", 500, "{\"response\":{\"url\":\"" + server.url("/b") + "\",\"hash\":\"v2\"}}");
        new GameBalanceHelper(context, balanceDelegate).updateBalance("v1");
        assertEquals(Arrays.asList("errorOccured 500"), await(1));

        // A status of 200 with a body that is not JSON gives code 303.
        server.answer("/services", 200, "<html>busy</html>");
        new GameBalanceHelper(context, balanceDelegate).updateBalance("v1");
        assertEquals(Arrays.asList("errorOccured 303"), await(1));

        // Binds a free port and closes it at once, so the URL names a port with nothing listening;
        // the refused connection gives -1001.
        final ServerSocket socket = new ServerSocket(0);
        baseUrl = "http://localhost:" + socket.getLocalPort() + "/services";
        socket.close();
        new GameBalanceHelper(context, balanceDelegate).updateBalance("v1");
        assertEquals(Arrays.asList("errorOccured -1001"), await(1));

        // A string that is not a URL gives -1000 without reaching the server.
        baseUrl = "no url";
        new GameBalanceHelper(context, balanceDelegate).updateBalance("v1");
        assertEquals(Arrays.asList("errorOccured -1000"), await(1));

        // A null base URL fails configuration in both facades with code 88, before any request;
        // the server still holds only the 2 requests from the 500 and busy cases.
        baseUrl = null;
        new GameBalanceHelper(context, balanceDelegate).updateBalance("v1");
        new PushNotificationManager(context, "me", "key", pushDelegate).notifyMe("gift");
        assertEquals(Arrays.asList("errorConfiguration 88", "errorConfiguration 88"), await(2));
        assertEquals(2, server.requests.size());
    }

    @Test
    public void pushCarriesSortedParametersAndTheirHash() throws Exception {
        // The status is ignored: the answer's message decides.
        server.answer("/services", 500, "{\"Response\":{\"message\":\"OK\"}}");
        // The space in the uid reaches the query form-encoded as "me+1".
        final PushNotificationManager manager = new PushNotificationManager(context, "me 1", "s3cret", pushDelegate);

        // The expected query lists its keys alphabetically, carries additional, time and token
        // with no value, and appends hash last.
        manager.notifyMe("gift");
        assertEquals(Arrays.asList("success"), await(1));
        assertEquals("GET /services?action=send-push&additional&appid=mb&text=gift&time&token&uid=me+1"
                + "&hash=7c4f5c497e563e0600ee5ede8dc0c0ab ", server.requests.get(0));
        // With the four-argument form, the first argument lands in token and the second in text.
        manager.notifyMe("gift-7", "Lives are full", 0, null);
        assertEquals(Arrays.asList("success"), await(1));
        assertTrue(server.requests.get(1), server.requests.get(1).contains("&text=Lives+are+full&time&token=gift-7&"));

        // The status number inside Response becomes the code passed to error.
        server.answer("/services", 200, "{\"Response\":{\"message\":\"Unknown user\",\"status\":7}}");
        manager.notifyUser("friend", "gift");
        assertEquals(Arrays.asList("error 7"), await(1));

        // An empty recipient throws at once on the calling thread instead of reaching the
        // delegate.
        try {
            manager.notifyUser("", "gift");
            throw new AssertionError("an empty recipient was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
