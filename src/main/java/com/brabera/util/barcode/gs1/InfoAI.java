/*
 * Holds one AI's value regex and help text. A regex that starts with \d and contains no '.' marks
 * the value as digits-only, so trim removes all whitespace ("12 34" becomes "1234"); other values
 * lose only leading and trailing whitespace.
 */
package com.brabera.util.barcode.gs1;

import java.util.regex.Pattern;

public class InfoAI {
    String formatHelp;
    String desc;
    Pattern pattern;
    boolean digitsOnly;
    
    public InfoAI(Pattern pattern, String formatHelp, String desc) {
        this.pattern = pattern;
        this.formatHelp = formatHelp;
        this.desc = desc;
        String pat = pattern.pattern();
        digitsOnly = (pat.startsWith("\\d") && !pat.contains("."));
    }
    
    public boolean isValid(String val) {
        return pattern.matcher(val).matches();
    }
    
    public String trim(String val) {
        return digitsOnly ? val.replaceAll("\\s", "") : val.trim();
    }
}
