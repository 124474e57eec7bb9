/*
 * Stand-in for the vendor video-chat engine (native RTP audio/video engine, not served). It lists
 * the device's cameras through android.hardware.Camera, tracks the call state (0 idle, 1 in a
 * call) and hands every notification to the registered listeners.
 * No audio or video is captured, sent or rendered.
 */
package com.apexsoft.vchatengine;

import android.content.Context;
import android.hardware.Camera;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * StartVCall, StopVCall and Release only set the volatile state flag and return 0, while the
 * parameter, camera and renderer setters ignore their arguments; each listener is kept once in a
 * copy-on-write list, so OnMessageNotify and test() can run while others register.
 */
public class VChatEngineApi {

    private final List<VChatEngineMessageListener> listeners = new CopyOnWriteArrayList<>();
    private volatile int state;

    public VChatEngineApi(Context context, String libUrl) {
    }

    public void SetVChatParam(int id, int value) {
    }

    public void SetVChatParam(int id, String value) {
    }

    public int StartVCall(String callId, String fromId, String toId, String peerType) {
        state = 1;
        return 0;
    }

    public int StopVCall() {
        state = 0;
        return 0;
    }

    public void Release() {
        state = 0;
    }

    public int GetVChatState() {
        return state;
    }

    public List<VChatCameraDeviceInfo> GetVideoDeviceList() {
        List<VChatCameraDeviceInfo> list = new ArrayList<>();
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            VChatCameraDeviceInfo device = new VChatCameraDeviceInfo();
            device.index = i;
            device.orientation = info.orientation;
            device.deviceUniqueName = "Camera " + i + ", Facing "
                    + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back")
                    + ", Orientation " + info.orientation;
            list.add(device);
        }
        return list;
    }

    public void SetCameraDeviceName(String name) {
    }

    public void AdjustCameraRotation(int rotation) {
    }

    public void SetLocalRendererHolder(ViewGroup holder, int index) {
    }

    public void SetRemoteRendererHolder(ViewGroup holder, int index) {
    }

    public void RegisterMessageListener(VChatEngineMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void UnRegisterMessageListener(VChatEngineMessageListener listener) {
        listeners.remove(listener);
    }

    public void OnMessageNotify(int id, String msg, long arg1, long arg2) {
        for (VChatEngineMessageListener listener : listeners) {
            listener.OnMessageNotify(id, msg, arg1, arg2);
        }
    }

    /** Engine self-test: reports its state as notification 0. */
    public void test() {
        OnMessageNotify(0, "state=" + state, state, 0);
    }
}
