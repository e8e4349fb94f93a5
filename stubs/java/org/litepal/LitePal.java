package org.litepal;

import android.content.Context;

import org.litepal.crud.DataSupport;

/**
 * Stand-in for LitePal (not served here): remembers the application context so that
 * DataSupport can open its SQLite database.
 */
public class LitePal {

    public static void initialize(Context context) {
        DataSupport.open(context.getApplicationContext());
    }
}
