package com.android.bc.azlist;

import java.util.Comparator;

/**
 * Orders A-Z entries by their letter; entries whose letter is not A-Z ("#") go last. Entries under the
 * same letter keep their order (the sort is stable).
 */
public class LettersComparator<T> implements Comparator<AZItemEntity<T>> {

    @Override
    public int compare(AZItemEntity<T> o1, AZItemEntity<T> o2) {
        String l1 = normalize(o1.getSortLetters());
        String l2 = normalize(o2.getSortLetters());
        if (l1.equals(l2)) {
            return 0;
        }
        if ("#".equals(l1)) {
            return 1;
        }
        if ("#".equals(l2)) {
            return -1;
        }
        return l1.compareTo(l2);
    }

    private static String normalize(String letter) {
        if (letter == null || letter.isEmpty()) {
            return "#";
        }
        char c = Character.toUpperCase(letter.charAt(0));
        return (c >= 'A' && c <= 'Z') ? String.valueOf(c) : "#";
    }
}
