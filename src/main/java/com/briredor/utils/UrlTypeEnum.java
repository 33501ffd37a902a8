/*
 * Pairs each fixed informational web page with the title shown for it, and callers read both
 * through getUrl and getTitle. Both fields are set once in the constructor and never changed.
 */
package com.briredor.utils;

public enum UrlTypeEnum{

    ABOUT("http://clipster.example/", "About Clipster"),
    FAQ("http://clipster.example/faqs/", "Frequently Asked Questions"),
    TOS("http://clipster.example/terms-of-service/", "Terms of Service") ,
    PRIVACY("http://clipster.example/privacy-policy/", "Privacy Policy");

    private String url;
    private String title;

    private UrlTypeEnum(String theUrl, String theTitle){
        this.url = theUrl;
        this.title = theTitle;
    }

    public String getUrl(){
        return url;
    }

    public String getTitle(){
        return title;
    }
}
