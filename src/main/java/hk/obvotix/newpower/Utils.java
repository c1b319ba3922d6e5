package hk.obvotix.newpower;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;

public class Utils {
    /**
     * The device's and the app's details as URL parameters without a leading or trailing "&", e.g.
     * "app=hk.obvotix.newpower&version=2.1&model=Pixel&os=15".
     */
    public static String getDeviceInfoUrl(Activity activity) {
        return "app=" + Uri.encode(activity.getPackageName())
                + "&version=" + Uri.encode(BuildConfig.VERSION_NAME)
                + "&model=" + Uri.encode(Build.MODEL)
                + "&os=" + Uri.encode(Build.VERSION.RELEASE);
    }

    /**
     * Sends a feed URL to the server named by the system property newpower.server (e.g.
     * http://127.0.0.1:8080), keeping its path and query; unset, the URL stands as it is.
     */
    public static String feedUrl(String url) {
        String server = System.getProperty("newpower.server");
        if (server == null) {
            return url;
        }
        return server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }
}
