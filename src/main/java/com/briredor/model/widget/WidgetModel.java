/*
 * Holds a parsed widget payload: named sections, each with a list of items, plus a timestamp and
 * an expiry. createWidgetModel builds an instance from JSON text through GsonParser. If the text
 * is malformed it logs the JsonSyntaxException to Crashlytics and returns null instead. The expiry
 * helpers treat expires as epoch seconds, converting it to milliseconds or comparing it with the
 * current clock in seconds.
 */
package com.briredor.model.widget;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonSyntaxException;
import com.briredor.api.parser.GsonParser;

import java.util.List;

public class WidgetModel {

    private List<WidgetSection> sections;

    private Long timestamp;

    /**
     * Epoch seconds, as both helpers below show; null means the data never expires.
     */
    private Long expires;

    public List<WidgetSection> getSections() {
        return sections;
    }

    public void setSections(List<WidgetSection> sections) {
        this.sections = sections;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getExpires() {
        return expires;
    }

    public void setExpires(Long expires) {
        this.expires = expires;
    }

    /**
     *
     * @return
     *      Data expiration time in ms, Long.MAX_VALUE in case it's undefined
     */
    public long getExpirationTimeInMs(){
        // Seconds to milliseconds, e.g. expires 1500 gives 1500000; a null expiry gives
        // Long.MAX_VALUE so any comparison treats it as never reached.
        return expires != null ? expires*1000 : Long.MAX_VALUE;
    }

    public boolean isDataExpired(){
        // Integer division drops the current milliseconds to whole seconds; data counts as expired
        // from the very second equal to expires, and a null expiry is never expired.
        return expires != null && System.currentTimeMillis()/1000 >= expires;
    }

    public static class WidgetSection{

        private String name;

        private List<WidgetItem> items;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<WidgetItem> getItems() {
            return items;
        }

        public void setItems(List<WidgetItem> items) {
            this.items = items;
        }

        @Override
        public String toString() {
            return "WidgetSection [name=" + name + ", items=" + items + "]";
        }
    }

    @Override
    public String toString() {
        return "WidgetModel [sections=" + sections + ", timestamp=" + timestamp
                + ", expires=" + expires + "]";
    }
    
    /**
     * Callers must handle a null result, which is what a JsonSyntaxException leads to after it has
     * been logged.
     */
    public static WidgetModel createWidgetModel(String mAPIData){
        WidgetModel result  = null;
        try{
            result = new GsonParser<WidgetModel>().parse(mAPIData, WidgetModel.class);      
         }catch (JsonSyntaxException x) {
             Crashlytics.logException(x);
        }  
        return result;
    }
}
