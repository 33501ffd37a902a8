package com.briredor.model.widget;

/**
 * One coupon row of the home-screen widget: four lines of text, a thumbnail and the URL opened on
 * tap. Field names are the JSON keys.
 */
public class WidgetItem {

    private String line1;
    private String line2;
    private String line3;
    private String line4;
    private String thumbnail_url;
    private String url;

    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }

    public String getLine3() {
        return line3;
    }

    public String getLine4() {
        return line4;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public String getUrl() {
        return url;
    }
}
