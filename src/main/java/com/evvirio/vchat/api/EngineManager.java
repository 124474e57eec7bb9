/*
 * Holds one video-chat engine for the whole process and configures it: camera device and capture
 * size, renderer holders, and call parameters before a call starts. The first getInstanceFor
 * creates the engine, and later calls return the same manager whatever their arguments. setCamera
 * briefly opens the Android camera to read its supported preview sizes, releases it, and then
 * points the engine at the chosen device.
 */
package com.evvirio.vchat.api;

import android.content.Context;
import android.hardware.Camera;
import android.view.ViewGroup;

import com.evvirio.vchat.expandjson.AgentResultJson;
import com.apexsoft.vchatengine.VChatCameraDeviceInfo;
import com.apexsoft.vchatengine.VChatEngineApi;

import java.util.List;

import org.webrtc.videoengine.VideoCaptureAndroid;

public class EngineManager {

    /**
     * Caps the number of calls startRepeatTest makes. The counter is never reset.
     */
    private static final int MAX_REPEAT_TIMES = 100;
    private static EngineManager engineManager;
    private static VChatEngineApi vchatEngine = null;
    private String libUrl;

    private int repeat_times_ = 0;

    private EngineManager(){
    }

    public static EngineManager getInstanceFor(Context con,String libUrl){
        if(engineManager==null) {
            engineManager = new EngineManager();
            vchatEngine =  new VChatEngineApi(con,libUrl);
        }
        return engineManager;
    }

    public VChatEngineApi getVchatEngine(){
        return vchatEngine;
    }

    /**
     * Front uses camera 1 when the engine lists more than one device, otherwise camera 0; back
     * always uses camera 0. The capture camera is released first because Camera.open throws while
     * the device is held.
     */
    public void setCamera(boolean isFront) {
        List<VChatCameraDeviceInfo> list = vchatEngine.GetVideoDeviceList();
        if(VideoCaptureAndroid.getCamera()!=null)
            VideoCaptureAndroid.getCamera().release();

        Camera camera;

        if(isFront){
            if(list.size()>1){
                camera = Camera.open(1);
            }else{
                camera = Camera.open(0);
            }
        }else {
            camera = Camera.open(0);
        }


        List<Camera.Size> widthHeigts = camera.getParameters().getSupportedPreviewSizes();

        // Prefer 640x480, otherwise the first 4:3 size narrower than 1000 px
        for(int i= widthHeigts.size()-1 ; i>=0 ;i--){
            // The scan runs backwards and stops at the first size under 1000 px wide that is
            // either 640x480 or exactly 4:3. With sizes [1280x720, 800x600, 640x480, 320x240], it
            // checks 320x240 first, and 320/4 = 80 = 240/3, so 320x240 is chosen. If no size
            // matches, parameters 17 and 18 keep their earlier values.
            Camera.Size size = widthHeigts.get(i);
            if(size.width<1000){
                if (size.width == 640 && size.height == 480) {
                    vchatEngine.SetVChatParam(17, 640);
                    vchatEngine.SetVChatParam(18, 480);
                    break;
                } else if( size.width/4d==size.height/3d){
                    vchatEngine.SetVChatParam(17, size.width);
                    vchatEngine.SetVChatParam(18, size.height);
                    break;
                }
            }

        }
        camera.release();
        // With a single device, the front branch leaves the device name and parameter 16 as they
        // were and sets only the orientation.
        if(isFront){
            if(list.size()>1){
                vchatEngine.SetCameraDeviceName(list.get(1).deviceUniqueName);
                vchatEngine.SetVChatParam(16, 1);
                vchatEngine.SetVChatParam(21, list.get(1).orientation);
                vchatEngine.AdjustCameraRotation(0);
            }else{
                vchatEngine.SetVChatParam(21, list.get(0).orientation);
                vchatEngine.AdjustCameraRotation(0);
            }

        }else {
            if(list.size()>1){
                vchatEngine.SetCameraDeviceName(list.get(0).deviceUniqueName);
                vchatEngine.SetVChatParam(16, 0);
            }
            vchatEngine.SetVChatParam(21, list.get(0).orientation);
            vchatEngine.AdjustCameraRotation(0);
        }
    }

    public void setLibUrl(String libUrl) {
        this.libUrl = libUrl;
    }

    public void setLlLocalSurface(ViewGroup re) {
        vchatEngine.SetLocalRendererHolder(re, 0);
    }

    public void setLlRemoteSurface(ViewGroup re) {
        vchatEngine.SetRemoteRendererHolder(re, 1);
    }


    /**
     * Each call increments the counter and stops any active call. It starts a new call with fixed
     * parameters only while the count is at most 100; after that it just stops calls.
     */
    public void startRepeatTest(String callId){
        repeat_times_++;
            if (vchatEngine.GetVChatState() != 0) {
                vchatEngine.StopVCall();
            }
            if(repeat_times_ <= MAX_REPEAT_TIMES){
                vchatEngine.SetVChatParam(1, "203.0.113.10");
                vchatEngine.SetVChatParam(2, 9901);
                vchatEngine.SetVChatParam(3, 9902);
                vchatEngine.SetVChatParam(4, "udp");
                vchatEngine.SetVChatParam(5, "udp");
                vchatEngine.StartVCall(callId, "agent@vchat.example/androidagent", "10000001@vchat.example/CoWork", "pc");
            }

    }



    /**
     * The part of toId before the first @ becomes the agent ID in the 1006 message, so
     * "agent7@host/res" gives "agent7". When caller is 1, fromId goes before toId in StartVCall;
     * otherwise the two are swapped. Code 1010 is sent after StartVCall returns.
     */
    public void startVCall(String ip,int rtpvPort,int rtcpvPort,String fromId,String toId,int caller,String callId) {
        String agentJid = toId.split("@")[0];
        // A nonzero state means a call is active, so it is stopped before new parameters are set.
        if (vchatEngine.GetVChatState() != 0) {
            vchatEngine.StopVCall();
        }

        engineManager.getVchatEngine().OnMessageNotify(1009,"视频连接初始化" ,0,0);
        vchatEngine.SetVChatParam(1, ip);
        vchatEngine.SetVChatParam(2, rtpvPort);
        vchatEngine.SetVChatParam(3, rtcpvPort);
        vchatEngine.SetVChatParam(4, "udp");
        vchatEngine.SetVChatParam(5, "udp");
        engineManager.getVchatEngine().OnMessageNotify(1006,new JsonMessage(1006,"视频连接开始",new AgentResultJson(callId,agentJid,true,"")).toJson() ,0,0);
        if (caller == 1) {
            vchatEngine.StartVCall(callId, fromId, toId, "pc");
        } else {
            vchatEngine.StartVCall(callId, toId, fromId, "pc");
        }
        engineManager.getVchatEngine().OnMessageNotify(1010,"视频连接完成" ,0,0);
    }
}
