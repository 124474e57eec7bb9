/*
 * Answers a page's request for the device position. getPosition, called from page script, checks
 * both location permissions and either asks the activity for them under request code 1003 or goes
 * straight to requestPosition. requestPosition prefers a cached fix and otherwise asks the network
 * provider for one fresh fix; the result reaches the page through uexPositioncbGetPosition.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin.position;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.com.ralvilix.chinastockopenaccount.RalvilixOpenAccountActivity;
import cn.com.ralvilix.chinastockopenaccount.plugin.WebPlugin;

/**
 * 定位插件: the page gets "lat:lng" through uexPositioncbGetPosition, or "0:0" when no position
 * can be had (the activity answers "0:0" itself when permission 1003 is refused).
 */
public class PositionPlugin extends WebPlugin {

    public PositionPlugin(RalvilixOpenAccountActivity activity, Context context, WebView webView) {
        super(activity, context, webView);
    }

    @JavascriptInterface
    public void getPosition() {
        // Both fine and coarse must be granted; if either is missing, both are requested together.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            requestPosition();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1003);
        }
    }

    /**
     * Assumes the permissions are already held, as getPosition checks before calling it.
     */
    @SuppressLint("MissingPermission")
    public void requestPosition() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried first and fixes are not compared by age, so an old GPS fix wins over a
        // newer network one.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                sendPosition(last);
                return;
            }
        }
        // With no cached fix and the network provider off, the page gets "0:0" at once instead of
        // waiting.
        if (!manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            callBackPluginJs("uexPositioncbGetPosition", "0:0");
            return;
        }
        // Asks for one update only, delivered on the main looper whichever thread getPosition ran
        // on.
        manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                sendPosition(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
                callBackPluginJs("uexPositioncbGetPosition", "0:0");
            }
        }, Looper.getMainLooper());
    }

    private void sendPosition(Location location) {
        // Latitude and longitude are joined by a colon, e.g. 31.2 and 121.5 become "31.2:121.5".
        callBackPluginJs("uexPositioncbGetPosition", location.getLatitude() + ":" + location.getLongitude());
    }
}
