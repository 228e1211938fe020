/*
 * Builds request signatures from a parameter map and an app key.
 */
package com.ug.sdk.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class SignUtils {

    /**
     * MD5 (lower-case hex) of every param as k=v, keys sorted and joined by '&', followed by the app key.
     */
    public static String sign(Map<String, String> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts keys in natural String order, so the signature does not depend on map
        // order; e.g. {b=2, a=1} with key K hashes "a=1&b=2K".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        sb.append(appKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                // b & 0xff keeps bytes above 0x7F from printing as negative; each byte becomes two
                // hex digits, 32 digits in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every Java runtime must provide MD5, so this is not expected; it is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }
}
