/*
 * Hands the widget list a ScrollingWidgetRemoteViewsFactory. The provider names this service in
 * setRemoteAdapter, and each call creates a new factory.
 */
package com.briredor.widget.scrolling;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ScrollingWidgetRemoteViewsService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ScrollingWidgetRemoteViewsFactory(getApplicationContext());
    }
}
