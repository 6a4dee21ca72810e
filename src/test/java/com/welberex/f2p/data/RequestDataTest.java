/*
 * Feeds parsed JSON answers to the getResult of four request types and checks either the result or
 * the LibException code. org.json accepts the unquoted keys and single quotes used here. The code
 * helper returns the LibException's code, and it fails with AssertionError if the call returns
 * normally; any other exception passes through and fails the test.
 */
package com.welberex.f2p.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.welberex.f2p.network.LibException;

import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestDataTest {
    private final BalanceSaveUrlRequestData balance = new BalanceSaveUrlRequestData("http://h/s", "mb");
    private final GameStateSaveRequestData save = new GameStateSaveRequestData("http://h/s", "mb", "u", "1", new byte[] { 1 });
    private final GameStateSaveUrlRequestData saveUrl = new GameStateSaveUrlRequestData("http://h/s", "mb", "u", "1");
    private final PushWooshRequestData push = new PushWooshRequestData("mb", "k", "u", "m", null, null, null, "http://h/s");

    private interface Call {
        Object run() throws Exception;
    }

    private static int code(Call call) throws Exception {
        try {
            call.run();
        } catch (LibException e) {
            return e.getCode();
        }
        throw new AssertionError("no LibException");
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void goodAnswersGiveTheirResults() throws Exception {
        // The balance result is ordered hash first, then url.
        assertArrayEquals(new String[] { "h1", "http://h/b" }, balance.getResult(json("{response:{url:'http://h/b',hash:'h1'}}")));
        assertEquals(true, save.getResult(json("{response:{status:1}}")));
        assertEquals(false, save.getResult(json("{response:{status:0}}")));
        assertEquals(new URL("http://h/u"), saveUrl.getResult(json("{response:{url:'http://h/u'}}")));
        assertEquals(true, push.getResult(json("{Response:{message:'OK'}}")));
    }

    @Test
    public void malformedAnswersThrowTheirCodes() throws Exception {
        // A missing field gives 303, a url that cannot be parsed gives -1000, and the push answer
        // needs the capitalised "Response" key. A push message other than "OK" gives -1.
        assertEquals(303, code(() -> balance.getResult(json("{response:{url:'http://h/b'}}"))));
        assertEquals(303, code(() -> save.getResult(json("{status:1}"))));
        assertEquals(303, code(() -> saveUrl.getResult(json("{response:{}}"))));
        assertEquals(-1000, code(() -> saveUrl.getResult(json("{response:{url:'no url'}}"))));
        assertEquals(303, code(() -> push.getResult(json("{response:{message:'OK'}}"))));
        assertEquals(-1, code(() -> push.getResult(json("{Response:{message:'Busy'}}"))));
    }
}
