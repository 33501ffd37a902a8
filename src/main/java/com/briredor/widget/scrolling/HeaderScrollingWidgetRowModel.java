/*
 * Holds the section title shown as a header row in the scrolling widget list.
 */
package com.briredor.widget.scrolling;

public class HeaderScrollingWidgetRowModel {
    private String mHeaderText;

    public HeaderScrollingWidgetRowModel(String headerText) {
        mHeaderText = headerText;
    }

    public String getHeaderText() {
        return mHeaderText;
    }
}
