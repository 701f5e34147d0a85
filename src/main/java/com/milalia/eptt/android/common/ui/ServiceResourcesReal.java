/*
 * Supplies the app name, brand name and debug-subject strings through AppInfoProvider from a
 * Context set by setContext, which must come first because every getter reads it. The app type is
 * "dpad" only when the "ui" setting holds exactly that value; debug_subject is then formatted with
 * the app name and, for dpad, the dpad_debug label plus a space.
 */
package com.milalia.eptt.android.common.ui;

import android.content.Context;

import com.syscom.eptt.android.R;

import app.dynamite.ContactNameFormatter;

import app.audio3.AppInfoProvider;

/**
 * Provides the app name, brand name and debug subject strings on request
 */
public class ServiceResourcesReal implements AppInfoProvider
{
    private Context context;

    public String getAppType() {
        String type = ContactNameFormatter.readStringSetting(context, "ui");
        // A null or any other setting collapses to the empty string, so callers can call equals on
        // the result.
        if (type == null || !type.equals("dpad")) {
            type = "";
        }
        return type;
    }

    @Override
    public String getAppTypeName() {
        return getAppType().equals("dpad") ? context.getString(R.string.dpad_debug) + " " : "";
    }

    @Override
    public String getDebugSubject() {
        return String.format(context.getString(R.string.debug_subject), context.getString(R.string.app_name), getAppTypeName());
    }

    @Override
    public String getApplicationName() {
        return context.getString(R.string.app_name);
    }

    @Override
    public String getBrandName() {
        return context.getString(R.string.brand_name);
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }
}
