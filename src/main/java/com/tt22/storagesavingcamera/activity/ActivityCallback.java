/*
 * Contract a host screen gives background tasks: action codes plus its Activity and Context.
 */
package com.tt22.storagesavingcamera.activity;

import android.app.Activity;
import android.content.Context;

public interface ActivityCallback {
    void callback(int action);

    Activity getActivity();

    Context getContext();
}
