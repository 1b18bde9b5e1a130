/*
 * Stateless static helpers for text: validation, version comparison, MD5 hex digests, picking a
 * localized entry out of a JSON message, and a few Android lookups. The two regex patterns are
 * compiled once and reused, and both digest methods end in the shared toHex.
 */
package com.dorritec.hrvv.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.dorritec.hrvv.views.CharacterParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class StringUtils {

    private static final String TAG = "StringUtils";

    /**
     * Eleven digits in total: a 1, then a digit from 3 to 9, then nine more digits, with nothing
     * around them.
     */
    private static final Pattern MOBILE_NO = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Leading and trailing whitespace is accepted; the domain must end in a dot followed by
     * letters only, so a domain without any dot fails.
     */
    private static final Pattern EMAIL = Pattern
            .compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s, boolean trim) {
        // With trim set, a string of only spaces counts as empty.
        return s == null || (trim ? s.trim() : s).length() == 0;
    }

    public static int getStringLength(String s) {
        return s == null ? 0 : s.length();
    }

    public static boolean IsValidMobileNo(String s) {
        return s != null && MOBILE_NO.matcher(s).matches();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    public static int indexOfIgnoreCase(String s, String search) {
        // Both sides are lower-cased with Locale.ROOT so the result does not depend on the device
        // language; a null argument throws NullPointerException.
        return s.toLowerCase(Locale.ROOT).indexOf(search.toLowerCase(Locale.ROOT));
    }

    /**
     * Compares versions part by part as numbers, a missing part counting as 0: "1.9" is below "1.10".
     */
    public static int compareVersion(String a, String b) {
        // Splitting on runs of non-digits keeps only the numbers; "v2-rc3" gives ["", "2", "3"]
        // because a leading separator leaves an empty first part.
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Prefixing "0" turns an empty or missing part into 0: "2.0.1" against "2.0" reaches i
            // = 2 with p = 1 and q = 0 and returns 1. A part too large for a long makes parseLong
            // throw NumberFormatException.
            long p = Long.parseLong("0" + (i < x.length ? x[i] : "")), q = Long.parseLong("0" + (i < y.length ? y[i] : ""));
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; passwords and SMS codes are only ever sent this way.
     */
    public static String encodeKey(String key) {
        if (key == null) {
            return null;
        }
        try {
            // getBytes with a charset name declares UnsupportedEncodingException, an IOException,
            // hence the second catch; the Java platform requires both MD5 and UTF-8, so both
            // catches only wrap the error in an unchecked exception.
            return toHex(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lower-case hex MD5 of the file's bytes, or null if it cannot be read.
     */
    public static String getMD5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 8 KB chunks so a large file is hashed without loading it whole; only the n
            // bytes actually read go into the digest.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            // Also reached for a null or missing file, which fails in the FileInputStream
            // constructor.
            Logger.e(TAG, "Error to read " + file, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * The device identifier sent as "deviceToken" (Settings.Secure.ANDROID_ID).
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string, not null, when the package lookup fails.
            return "";
        }
    }

    /**
     * Removed server pictures, joined with ",".
     */
    public static String getDeleteImages(List<String> images) {
        StringBuilder sb = new StringBuilder();
        // An empty list gives ""; ["a", "b"] gives "a,b"; a null list throws.
        for (String image : images) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(image);
        }
        return sb.toString();
    }

    public static String getPinYinHeadChar(String name) {
        // null gives "" without calling CharacterParser.
        return name == null ? "" : CharacterParser.getInstance().getSelling(name);
    }

    /**
     * The message may be plain text or a JSON object keyed by language ("zh", "en", or "zh_CN");
     * the entry for the current locale is picked, then "en", else the text itself.
     */
    public static String getLocaleString(String message) throws JSONException {
        // Anything that does not start with "{" after trimming, including null, comes back
        // unchanged; text that starts with "{" but is not valid JSON throws JSONException to the
        // caller.
        if (message == null || !message.trim().startsWith("{")) {
            return message;
        }
        JSONObject messages = new JSONObject(message);
        Locale locale = Locale.getDefault();
        // The language_country key is tried before the bare language, so "zh_CN" wins over "zh" on
        // a device set to that locale; with no country set the key ends in "_" and simply misses.
        String full = locale.getLanguage() + "_" + locale.getCountry();
        if (messages.has(full)) {
            return messages.getString(full);
        }
        if (messages.has(locale.getLanguage())) {
            return messages.getString(locale.getLanguage());
        }
        return messages.optString("en", message);
    }

    public static SpannableStringBuilder stringToSpannable(String s) {
        String text = s == null ? "" : s;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // The span covers the whole text; for empty text it runs from 0 to 0.
        builder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static SpannableStringBuilder getErrorString(String info) {
        return stringToSpannable(info);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to nearest: 1 dp at density 1.5 is
        // 1.5 + 0.5 = 2 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff stops negative bytes being sign-extended, so byte -1 prints as
            // "ff"; %02x pads 0x0a to "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
