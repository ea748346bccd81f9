/*
 * Static wrappers that each forward one platform call: reading a colour or a system service from a
 * ContentActivity, or constructing a NotificationChannel; the no-argument m does nothing.
 */
package pl.mimedex.ibokmobile.util;

import android.app.NotificationChannel;

import pl.mimedex.ibokmobile.app.ContentActivity;

public final class AppHelper$$ExternalSyntheticApiModelOutline0 {
    public static int m(ContentActivity contentActivity, int i) {
        return contentActivity.getColor(i);
    }

    public static NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static Object m(ContentActivity contentActivity, Class cls) {
        return contentActivity.getSystemService(cls);
    }

    public static void m() {
    }

}
