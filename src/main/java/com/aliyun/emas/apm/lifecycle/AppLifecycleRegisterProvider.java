/*
 * A content provider used only for its startup hook: when the system creates it, it registers an
 * ActivityLifecycleForwarder on the application. Every data operation is a stub that returns null,
 * an empty type or zero rows.
 */
package com.aliyun.emas.apm.lifecycle;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.aliyun.emas.apm.ActivityLifecycleForwarder;

public class AppLifecycleRegisterProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Without a context there is no application to register on, so the step is skipped, yet
        // onCreate still reports success.
        if (null != context) {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityLifecycleForwarder());
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
