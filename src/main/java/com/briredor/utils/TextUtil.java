/*
 * Provides small string helpers: parsers that fall back to a default, display-name shorteners,
 * number clipping, URL form encoding and a bigram-based similarity score. The similarity path
 * starts at getNormalizedStringDifferenceScore, which lowercases both strings. It then splits each
 * string with bigram into adjacent character pairs and compares the two lists with dice.
 */
package com.briredor.utils;

import com.crashlytics.android.Crashlytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TextUtil {
    public static final String TAG = TextUtil.class.getSimpleName();

    public static String getUserName(final String theInput) {
        // Null or blank input gives ""; otherwise the result is the first character of the
        // untrimmed input plus a dot, so "Alpha" gives "A.".
        return theInput == null ? "" : theInput.trim().isEmpty() ? "" : theInput.charAt(0) + ".";
    }

    public static Boolean getBoolean(final String theInput) {
        return getBoolean(theInput, false);
    }

    /**
     * Only "true" or "false" in any letter case are parsed, so "TRUE" gives true, while "yes", "1"
     * or null give the default.
     */
    public static Boolean getBoolean(final String theInput, final boolean theDefaultValue) {
        boolean result = theDefaultValue;

        try {
            if ("true".equalsIgnoreCase(theInput) || "false".equalsIgnoreCase(theInput)) {
                result = Boolean.parseBoolean(theInput);
            }
        } catch (final NumberFormatException e) {
            Crashlytics.logException(e);
        }

        return result;
    }

    public static Long getLong(final String theInput) {
        return getLong(theInput, 0);
    }

    /**
     * Null or non-numeric input falls back to the default and reports the parse exception; for
     * example, "12x" with default 0 gives 0.
     */
    public static Long getLong(final String theInput, final long theDefaultValue) {
        long result = theDefaultValue;

        try {
            result = Long.parseLong(theInput);
        } catch (final NumberFormatException e) {
            Crashlytics.logException(e);
        }

        return result;
    }

    public static Integer getInteger(final String theInput) {
        return getInteger(theInput, 0);
    }

    public static Integer getInteger(final String theInput, final int theDefaultValue) {
        int result = theDefaultValue;

        try {
            // Out-of-range text such as "3000000000" also throws here, so it yields the default.
            result = Integer.parseInt(theInput);
        } catch (final NumberFormatException e) {
            Crashlytics.logException(e);
        }

        return result;
    }

    public static Float getFloat(final String theInput) {
        return getFloat(theInput, 0);
    }

    public static Float getFloat(final String theInput, final float theDefaultValue) {
        float result = theDefaultValue;

        try {
            // Also accepts forms such as "1e3", which gives 1000.0; text that fails to parse is
            // reported and yields the default.
            result = Float.parseFloat(theInput);
        } catch (final NumberFormatException e) {
            Crashlytics.logException(e);
        }

        return result;
    }

    /**
     * Throws on null input because split is called on it directly.
     */
    public static String getInitials(final String theInput) {
        final String[] textArray = theInput.split(" ");
        String result = theInput;

        // Only exactly two space-separated words change the result, so "Alpha Beta" gives "Alpha
        // B.". One word, three words or a double space (which splits into three parts) leave the
        // input unchanged.
        if (textArray.length == 2 && !textArray[1].trim().isEmpty()) {
            if (textArray[1].charAt(0) == '.') {
                // A second word that starts with a dot keeps that dot with no extra one added, so
                // "Alpha .x" gives "Alpha .".
                result = textArray[0] + " " + textArray[1].charAt(0);
            } else if (textArray[0] == null) {
                result = "Clipster User";
            } else if (textArray[1] == null) {
                result = "Clipster User";
            } else {
                result = textArray[0] + " " + textArray[1].charAt(0) + ".";
            }
        }

        return result;
    }

    public static String clipNumber(final int theNumber, final int theClipTo) {
        // Clips at and above the limit: (120, 99) and (99, 99) give "99+", while (98, 99) gives
        // "98".
        return theNumber < theClipTo ? String.valueOf(theNumber) : String.valueOf(theClipTo) + "+";
    }

    public static String urlEncode(String theInputString) {
        String resultUrlEncoded = theInputString;
        try {
            // Uses form encoding, so spaces become '+' and non-ASCII characters become
            // percent-escaped UTF-8 bytes. On failure the input is returned unchanged.
            resultUrlEncoded = URLEncoder.encode(theInputString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Crashlytics.logException(e);
            Log.e(TAG, "Error encoding url");
        }
        return resultUrlEncoded;
    }
    
    public static List<char[]> bigram(String input){
        ArrayList<char[]> bigram = new ArrayList<char[]>();

        // A string of length n gives n-1 pairs; for example, "abc" gives ab and bc, while length 0
        // or 1 gives an empty list.
        for (int i = 0; i < input.length()-1; i++) {
            bigram.add(new char[]{input.charAt(i),input.charAt(i+1)});
        }

        return bigram;
    }

    /**
     * Computes Dice's coefficient of two bigram lists; each bigram of the
     * second list can be matched at most once.
     */
    public static double dice(List<char[]> bigram1, List<char[]> bigram2){
        // Works on a copy, so removing matched bigrams does not alter the caller's list.
        List<char[]> big2 = new ArrayList<char[]>(bigram2);
        int matches = 0;
        int i = bigram1.size();
        while (--i >= 0){
            char[] bi1 = bigram1.get(i);
            int j = big2.size();
            while (--j >= 0){
                char[] bi2 = big2.get(j);
                // A matched bigram is removed so it cannot pair again. Each match adds 2 because
                // it accounts for one bigram from each list.
                if (bi1[0] == bi2[0] && bi1[1] == bi2[1]){
                    big2.remove(j);
                    matches += 2;
                    break;
                }
            }
        }
        // For example, "night" and "nacht" share only ht, giving 2 / (4 + 4) = 0.25. Two empty
        // lists give 0.0 / 0, which is NaN.
        return (double) matches / (bigram1.size() + bigram2.size());
    }

    /**
     * gets the score, between 0 and 1. The higher, the more the same the
     * two strings are
     */
    public static double getNormalizedStringDifferenceScore(String string1, String string2){
        // Case is ignored, so "Night" and "NIGHT" score 1.0. Strings shorter than two characters
        // yield an empty bigram list.
        return dice(bigram(string1.toLowerCase()), bigram(string2.toLowerCase()));
    }

}
