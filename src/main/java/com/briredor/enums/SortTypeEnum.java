/*
 * Offers the sort orders with their display titles; toString returns the title, so NAME prints as
 * "By Name" while name() still gives "NAME".
 */
package com.briredor.enums;

public enum SortTypeEnum {
    NAME(Titles.NAME), DATE(Titles.DATE), EXPIRATION(Titles.EXPIRATION);
    private String title;

    SortTypeEnum(String theTitle) {
        this.title = theTitle;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * Builds a new array on each call in declaration order, so index i matches values()[i].
     */
    public static String[] getValues() {
        String values[] = {Titles.NAME, Titles.DATE, Titles.EXPIRATION};
        return values;
    }

    private final static class Titles {
        public static final String NAME = "By Name";
        public static final String DATE = "By Date Added";
        public static final String EXPIRATION = "By Expiration";
    }
}
