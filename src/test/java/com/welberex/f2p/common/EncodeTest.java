/*
 * Checks NetworkUtils.createURL and EncodeUtils.getMD5. The parameters are joined with "?" or, if
 * the base already has a query, with "&". Values are form-encoded: a space becomes "+", "&", "="
 * and "/" are escaped, and é is sent as its UTF-8 bytes. An empty value keeps "e=", a null value
 * leaves the bare name "n", and a base without a scheme gives null.
 */
package com.welberex.f2p.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncodeTest {

    @Test
    public void createUrlEncodesTheQuery() {
        final List<BasicNameValuePair> params = Arrays.asList(new BasicNameValuePair("q", "x y&z=\u00e9/"),
                new BasicNameValuePair("e", ""), new BasicNameValuePair("n", null));
        assertEquals("http://h/s?q=x+y%26z%3D%C3%A9%2F&e=&n", NetworkUtils.createURL("http://h/s", params).toString());
        assertEquals("http://h/s?v=1&q=x+y%26z%3D%C3%A9%2F&e=&n", NetworkUtils.createURL("http://h/s?v=1", params).toString());
        assertNull(NetworkUtils.createURL("h/s", params));
    }

    @Test
    public void md5IsLowerCaseHexOfUtf8() {
        assertEquals("0055469cab30606fa4b3d3ea76657de1", EncodeUtils.getMD5("a269"));
        assertEquals("66ddcd97cfdeabb2f6fb8a999b4bc76f", EncodeUtils.getMD5("\u00e9"));
    }
}
