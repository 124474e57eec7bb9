/*
 * A full-screen dialog for picking a location on a map page loaded into a web view. A MapJs bridge
 * named "kh" reports map touches to a MapTouchListener. That listener posts a TouchRunnable to the
 * handler, and the runnable calls sendCommand. The geocode reply comes back through
 * LocationMessageHandler, which sets location and the address text. Confirm passes location to the
 * listener and saves it to preferences. The search button reloads the map for the typed text.
 */
package com.evtanix.plat.kaihu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import cn.com.ralvilix.chinastockopenaccount.R;

import com.evtanix.plat.kaihu.common.AppPrefs;
import com.evtanix.plat.kaihu.jsbridge.MapJs;
import com.evtanix.plat.kaihu.manager.SessionManager;
import com.evtanix.plat.kaihu.model.Location;

import org.json.JSONObject;

import app.download.task.MessageHandler;

public class LocationPickerDialog extends Dialog implements View.OnClickListener{
    /**
     * Created at field initialization, before the constructor body runs, so it exists before any
     * map touch can use it.
     */
    MessageHandler handler = new LocationMessageHandler(this);
    private ExpandWebView webView;
    Context context;

    public LocationPickerDialog(Context context) {
        this(context, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);
    }

    EditText addressInput;

    public LocationPickerDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    private void initView() {
        View contentView = View.inflate(context, R.layout.layout_location_picker, null);
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.btn_confirm).setOnClickListener(this);
        contentView.findViewById(R.id.btn_mapsearch).setOnClickListener(this);
        addressInput = (EditText) contentView.findViewById(R.id.address);
        webView = (ExpandWebView) contentView.findViewById(R.id.web_view);
        MapJs mapJs = new MapJs();
        mapJs.setListener(new MapTouchListener(this));
        webView.addJsInterface(mapJs, "kh");
        webView.loadUrl("file:///android_asset/baidu_map.html");
        setContentView(contentView);
    }

    Location location;

    /**
     * The handler is passed along, so the reply reaches LocationMessageHandler.
     */
    final void sendCommand(String addrdetail, String address) {
        SessionManager sessionManager = SessionManager.getInstance(context);
        sessionManager.requestGeocode(handler, addrdetail, address);
    }

    @Override
    public void onClick(View v) {
        // Confirm only works once a listener is set. Without one, a confirm tap matches none of
        // the branches and does nothing. location is still null if no geocode reply has arrived
        // yet.
        if (listener != null && v.getId() == R.id.btn_confirm) {
            dismiss();
            listener.onLocationSelected(location);
            AppPrefs.saveLocation(context, location);
            return;
        }
        if (v.getId() == R.id.btn_cancel) {
            dismiss();
            return;
        }

        if (v.getId() == R.id.btn_mapsearch) {
            if (webView != null) {
                String address = addressInput.getText().toString();
                webView.setLoadingOnStart(true);
                // Pass the typed text as an escaped JS string literal
                String quotedAddress = JSONObject.quote(address).replace("%", "\\u0025");
                webView.loadUrl("javascript:refreshMap(" + quotedAddress + ")");
            }
        }
    }

    private LocationPickerDialog.OnLocationSelectedListener listener;

    public void setLocationListener(LocationPickerDialog.OnLocationSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnLocationSelectedListener {
        public void onLocationSelected(Location location);
    }
}
