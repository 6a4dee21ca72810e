package com.welberex.f2p.common;

import android.content.Context;
import android.text.TextUtils;

import com.welberex.f2p.network.LibException;
import com.welberex.properties.WelberexProperties;

/**
 * Reads the services' settings that WelberexProperties loaded. A missing setting throws, so the
 * facades fall back to their delegate.
 */
public class ConfigParseUtils {

    public static String getAppId(Context context) throws LibException {
        return getSetting("app.id");
    }

    public static String getServiceUrl(Context context, String service) throws LibException {
        return getSetting("services." + service + ".url");
    }

    private static String getSetting(String key) throws LibException {
        final String value = WelberexProperties.getProperty(key);
        if (TextUtils.isEmpty(value)) {
            throw new LibException("ConfigParseUtils: no setting " + key, 88);
        }
        return value;
    }
}
