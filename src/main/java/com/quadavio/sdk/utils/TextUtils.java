/*
 * String helpers plus request signing. genRequestSign sorts key/value pairs by key and joins them
 * as key=value with '&'. It then computes HMAC-SHA1 over the UTF-8 bytes, keyed with the SDK's app
 * key, and returns the result as lowercase hex. The JSON overload turns a JSONObject into pairs
 * and hands them to the list version. Empty input, a missing app key, a JSONException or an
 * exception from the Mac give an empty string instead of throwing.
 */
package com.quadavio.sdk.utils;

import android.util.Log;
import android.util.Pair;

import com.quadavio.sdk.HGSDK;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class TextUtils {
    private static Charset CHAR_SET_UTF8 = Charset.forName("utf-8");
    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";

    private static final char[] HEX_ARRAY = "0123456789abcdef".toCharArray();
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking turns a negative byte such as (byte)0xF0 (-16) into 240, so both nibble
            // indexes stay in 0..15. Example: 0x3F is 63, 63>>>4 = 3 gives '3' and 63&0x0F = 15
            // gives 'f', so the result is "3f".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    private static int compareStringOrdinal(String strA, String strB) {
        if (strA == null && strB == null) {
            return 0;
        }
        if (strA == null) {
            return -1;
        }

        return strA.compareTo(strB);
    }

    public static boolean isNullOrEmpty(String str) {
        return (str == null || str.length() == 0);
    }

    /**
     * Returns the pattern unformatted when String.format throws, for example "%d" given a String
     * argument.
     */
    public static String formatSafe(String fmt, Object ... args) {
        String result;

        try {
            result = String.format(fmt, args);
        } catch (Exception e) {
            result = fmt;
        }

        return result;
    }

    public static String genRequestSign(List<Pair<String, String>> data) {
        String signature;

        if (data == null || data.size() == 0) {
            signature = "";
        } else {
            String appKey = HGSDK.getInstance().getAppKey();
            if (appKey == null || appKey.length() == 0) {
                Log.e("HGSDK", "No request signing key provided");
                signature = "";
            } else {
                // Sorts the caller's own list in place by String.compareTo on keys, so order is by
                // UTF-16 code unit ("B" before "a"). Collections.sort is stable, so pairs with
                // equal keys keep their relative order.
                Collections.sort(data, new Comparator<Pair<String, String>>() {
                    @Override
                    public int compare(Pair<String, String> lhs, Pair<String, String> rhs) {
                        return lhs.first.compareTo(rhs.first);
                    }
                });

                StringBuilder signStringBuilder = new StringBuilder();

                for (Pair<String, String> kvp : data) {
                    // The separator goes only between pairs, so [(a,1),(b,2)] becomes "a=1&b=2".
                    // Values are appended as they are, without URL encoding, and a null value
                    // appends the text "null".
                    if (signStringBuilder.length() != 0) {
                        signStringBuilder.append('&');
                    }

                    signStringBuilder.append(kvp.first)
                            .append('=')
                            .append(kvp.second);
                }

                // The plain signing string is logged only in debug mode.
                if (HGSDK.getInstance().isDebug()) {
                    Log.d("HGSDK", "trying to sign:" + signStringBuilder.toString());
                }

                try {
                    // The UTF-8 bytes of the app key form the HMAC key. The 20-byte HMAC-SHA1
                    // digest becomes 40 hex characters.
                    SecretKeySpec keySpec = new SecretKeySpec(appKey.getBytes(CHAR_SET_UTF8), HMAC_SHA1_ALGORITHM);
                    Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
                    mac.init(keySpec);
                    signature = bytesToHex(mac.doFinal(signStringBuilder.toString().getBytes(CHAR_SET_UTF8)));
                } catch (Exception e) {
                    e.printStackTrace();
                    signature = "";
                }
            }
        }

        return signature;
    }

    public static String genRequestSign(JSONObject jsonParams) {
        List<Pair<String, String>> sortedData = new ArrayList<>();

        try {
            for (Iterator iter = jsonParams.keys(); iter.hasNext(); ) {
                String key = (String)iter.next();
                // getString turns non-string values into text, so the number 1 and the string "1"
                // sign the same. Key order from keys() does not matter, because the list is sorted
                // before signing.
                String value = jsonParams.getString(key);
                if (value == null) {
                    value = "";
                }

                sortedData.add(new Pair(key, value));
            }
        } catch (JSONException e) {
            e.printStackTrace();

            // One value that cannot be read stops signing and gives an empty signature.
            return "";
        }

        return genRequestSign(sortedData);
    }
}
