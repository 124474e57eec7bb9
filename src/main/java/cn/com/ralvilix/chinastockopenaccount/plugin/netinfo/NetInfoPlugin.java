/*
 * Reports the device's MAC address and public IP to the page. getInfo runs on a new thread because
 * fetchPublicIp makes a blocking HTTP request. It joins getMacAddress, upper-cased without colons,
 * and the "cip" field of the server response into a JSON object sent to uexMacAndIpcbGetInfo. On
 * API 23 and below the MAC comes from sysfs: wlan0 is read through a shell command, then eth0
 * directly as a file. Newer APIs ask WifiManager. Failures are logged and leave a value null or
 * empty; the callback still fires.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin.netinfo;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.com.ralvilix.chinastockopenaccount.RalvilixOpenAccountActivity;
import cn.com.ralvilix.chinastockopenaccount.plugin.WebPlugin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扩展插件
 */
public class NetInfoPlugin extends WebPlugin {

    public NetInfoPlugin(RalvilixOpenAccountActivity activity, Context context, WebView webView) {
        super(activity, context, webView);
    }

    /**
     * Reads in 4096-character chunks until read returns -1, appending only the number of
     * characters actually read.
     */
    public static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        char[] buffer = new char[4096];

        while ((cp = rd.read(buffer)) >= 0) {
            sb.append(buffer, 0, cp);
        }
        return sb.toString();
    }

    public static String readFile(String path) throws IOException {
        // FileReader decodes with the platform default charset.
        FileReader fr = new FileReader(path);
        String result = readAll(fr);
        fr.close();
        return result;
    }

    private String getMacAddress() {


        // API 23 is the last level that takes the sysfs path; later levels use WifiManager.
        if (android.os.Build.VERSION.SDK_INT <= 23) {
            return readMacFromSys();

        } else {
            return getWifiMacAddress();
        }
    }

    public String readMacFromSys() {
        String macSerial = "";
        String str = "";
        Process pp = null;

        try {
            // Runtime.exec tokenizes on whitespace, so the trailing space in the command has no
            // effect.
            pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // Keeps only the first line of output, trimmed, and stops there or at end of output.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The child's output stream is closed and the process destroyed on every path.
            if (pp != null) {
                try {
                    pp.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                pp.destroy();
            }
        }

        //没有取到时,试着取有线地址
        if (macSerial == null || "".equals(macSerial)) {
            try {
                return readFile("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return macSerial;
    }

    /**
     * Returns whatever WifiInfo reports. It can be null, which getInfo passes through unchanged.
     */
    public String getWifiMacAddress() {

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * Returns null for any status other than 200 and for any exception while connecting, reading
     * or parsing.
     */
    public String fetchPublicIp() {

        String ip = null;
        HttpURLConnection httpUrl = null;
        InputStream is = null;

        try {

            URL url = new URL("https://ip.broker.example/wskh/osoa/views/getip.jsp");
            httpUrl = (HttpURLConnection) url.openConnection();
            if (HttpURLConnection.HTTP_OK == httpUrl.getResponseCode()) {
                //得到输入流
                is = httpUrl.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();

                String txt = sb.substring(sb.indexOf("{"), sb.indexOf("}") + 1).toString();
                JSONObject json = new JSONObject(txt);
                ip = json.getString("cip");

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream again on every path, including after exceptions; closing an
            // already closed stream is harmless.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpUrl != null) {
                httpUrl.disconnect();
            }
        }
        return ip;
    }

    @JavascriptInterface
    public void getInfo() {
        // Runs on a new thread so the HTTP request and process spawn stay off the JavaBridge
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String macAddress = getMacAddress();
                if (macAddress != null) {
                    // For example, "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF".
                    macAddress = macAddress.replaceAll(":", "").toUpperCase();
                }
                String ip = fetchPublicIp();

                JSONObject data = new JSONObject();
                try {
                    // JSONObject.put with a null value removes the key, so a failed IP or MAC
                    // lookup omits that key from the sent JSON.
                    data.put("ip", ip);
                    data.put("mac", macAddress);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                invokeCallback("uexMacAndIpcbGetInfo", data.toString());
            }
        }).start();

    }
}
