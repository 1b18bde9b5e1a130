package com.dorritec.hrvv.views;

import java.io.UnsupportedEncodingException;

/**
 * Turns Chinese text into pinyin initials, one lower-case letter per character, using the GB2312
 * level-1 table, whose characters are ordered by pinyin. Other characters are kept as they are.
 */
public class CharacterParser {

    /** GB2312 area-position codes at which each initial's run starts; the last entry ends level 1. */
    private static final int[] SECTION_STARTS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
            3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};

    private static final char[] INITIALS = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
            'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};

    private static CharacterParser instance;

    /**
     * Created lazily and shared. The parser holds no state.
     */
    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * A null string throws NullPointerException. Characters with no initial are appended
     * unchanged.
     */
    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            char initial = initialOf(c);
            sb.append(initial != 0 ? initial : c);
        }
        return sb.toString();
    }

    private static char initialOf(char c) {
        // ASCII is never converted.
        if (c < 0x80) {
            return 0;
        }
        byte[] bytes;
        try {
            bytes = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        // Characters that GB2312 can't encode as two bytes are kept as they are.
        if (bytes.length != 2) {
            return 0;
        }
        // Each byte minus 0xA0 gives the row and the cell. For example, bytes 0xB0 0xA1 give 16 *
        // 100 + 1 = 1601, the first start in the table.
        int code = ((bytes[0] & 0xff) - 0xa0) * 100 + ((bytes[1] & 0xff) - 0xa0);
        if (code < SECTION_STARTS[0] || code >= SECTION_STARTS[SECTION_STARTS.length - 1]) {
            return 0;
        }
        // The first start at or below the code, searching down, gives the initial. SECTION_STARTS
        // has one more entry than INITIALS because its last entry only bounds the range.
        for (int i = INITIALS.length - 1; i >= 0; i--) {
            if (code >= SECTION_STARTS[i]) {
                return INITIALS[i];
            }
        }
        return 0;
    }
}
