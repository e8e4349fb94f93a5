/*
 * Gives the widget host a new MyRemoteViewsFactory, built on the application context, for each
 * adapter request.
 */
package com.sm.applock.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class MyRemoteViewsService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new MyRemoteViewsFactory(getApplicationContext(), intent);
    }
}
