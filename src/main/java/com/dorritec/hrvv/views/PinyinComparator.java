/*
 * Sorts People for an index list by their getSortLetters strings: rank puts every string into one
 * of three bands, "@" first, "#" last and any other string in between, and only two strings in the
 * same band are compared with String.compareTo.
 */
package com.dorritec.hrvv.views;

import com.dorritec.hrvv.entries.People;

import java.util.Comparator;

/**
 * Orders people by sort letter, with "@" before every letter and "#" after every letter.
 */
public class PinyinComparator implements Comparator<People> {

    @Override
    public int compare(People o1, People o2) {
        String s1 = o1.getSortLetters();
        String s2 = o2.getSortLetters();
        int r1 = rank(s1);
        int r2 = rank(s2);
        if (r1 != r2) {
            // Ranks run from 0 to 2, so the difference cannot overflow; e.g. "#" against "B" gives
            // 2 - 1 = 1 and "#" sorts after.
            return r1 - r2;
        }
        return s1.compareTo(s2);
    }

    private static int rank(String letters) {
        if ("@".equals(letters)) {
            return 0;
        }
        if ("#".equals(letters)) {
            return 2;
        }
        return 1;
    }
}
