package com.draretro.nineandnine;

import android.view.View;

import java.lang.reflect.Method;

class SystemUiHelper {
     void setLowProfileUi(View gameView) {
        try {
            // Get class View
            Class ViewClass = Class.forName("android.view.View");
            // Get method setSystemUiVisibility(int)
            Method method = ViewClass.getDeclaredMethod("setSystemUiVisibility", Integer.TYPE);
            // Invoke method with the low profile flag (1)
            method.invoke(gameView, View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } catch (Exception e) {
            // Not available on this platform. Do nothing.
        }
    }
}
