package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NetworkUtil {
    private static final int TIMEOUT = 10000;

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the service there is no network info, read as not connected and type -1.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network can be active yet not connected, e.g. while it is still connecting.
        return info != null && info.isConnected();
    }

    /**
     * ConnectivityManager.TYPE_* of the active network (0 = mobile, 1 = wifi); -1 without one.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? -1 : info.getType();
    }

    /**
     * GETs the URL and returns the body as UTF-8 text; an HTTP status other than 200 gives null.
     */
    public static String fetchText(Context context, URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("GET");
            // Any other status returns null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return StreamUtils.readString(conn.getInputStream());
        } finally {
            // In finally so the connection is released even when reading throws.
            conn.disconnect();
        }
    }
}
