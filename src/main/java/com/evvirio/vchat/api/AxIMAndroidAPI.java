/*
 * Wraps one shared video-chat engine and an XMPP connection into a single client API. Results go
 * back to the app as numeric codes with JSON text through the engine's OnMessageNotify. StartAgent
 * stores the session details and starts a worker thread that connects, logs in and blocks until
 * resultPresence reports an available presence. The worker then joins the workgroup chat and sends
 * the customer info. Queue and agent results arrive from BeanManager through the inner
 * ResultListener. StopAgent ends the call, disconnects with an unavailable presence and resets the
 * shared managers.
 */
package com.evvirio.vchat.api;

import android.content.Context;
import android.view.ViewGroup;

import com.evvirio.vchat.bean.AgentAudioServerBean;
import com.evvirio.vchat.expandjson.AgentResultJson;
import com.evvirio.vchat.expandjson.joinQueueJson;
import com.apexsoft.vchatengine.VChatCameraDeviceInfo;
import com.apexsoft.vchatengine.VChatEngineApi;
import com.apexsoft.vchatengine.VChatEngineMessageListener;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;

public class AxIMAndroidAPI implements SendPacketManager.ResultPresence{

    private VChatEngineApi vchatEngine = null;

    /**
     * Starts as front. SetCamera changes it, and getCurrentCamera reports it.
     */
    private SelectCamera currentCamera = SelectCamera.front;
    /**
     * Set true by RequestAgentAudioServerList and false by StopAgent. SetCustomerInfo sends to the
     * server only while this is true.
     */
    private boolean inService;
    /**
     * Guarded by the monitor of the runnable object, which both the worker thread and
     * resultPresence lock. It goes true when an available presence arrives.
     */
    private boolean presenceAvailable;
    private int port;
    private String server;
    String ip,username,customer_info,work_group, question_ex,audio_server_domain;
    EngineManager engineManager;
    SendPacketManager sendPacketManager;
    private ConnectionListener connectionListener;
    private ResultListener resultListener = new ResultListener();
    private BeanManager beanManager;
    List<AgentAudioServerBean>  serverBeans;
    /**
     * Kept so that StopAgent can unregister it and ConnectionLis can call it directly on an error
     * close.
     */
    VChatEngineMessageListener listener;

    /**
     * Both constructors go through the EngineManager singleton, so only the first call in the
     * process creates the engine. Any libUrl passed after that has no effect.
     */
    public AxIMAndroidAPI(Context context){
        this.engineManager = EngineManager.getInstanceFor(context,null);
        vchatEngine = engineManager.getVchatEngine();
        connectionListener = new ConnectionLis(AxIMAndroidAPI.this);
    }

    public AxIMAndroidAPI(Context context,String libUrl){
        this.engineManager = EngineManager.getInstanceFor(context,libUrl);
        vchatEngine = engineManager.getVchatEngine();
        connectionListener = new ConnectionLis(AxIMAndroidAPI.this);
    }

    /**
     * Holds the list from the last successful server-list reply, or null before any reply has
     * arrived.
     */
    public List<AgentAudioServerBean> GetAgentaudioserverList(){return serverBeans==null?null:serverBeans;}



    public List<VChatCameraDeviceInfo> GetCameraDeviceList() {
        return  vchatEngine.GetVideoDeviceList();
    }

    public void RegisterMessageListener(VChatEngineMessageListener listener) {
        this.listener = listener;
        vchatEngine.RegisterMessageListener(listener);
    }

    /**
     * Synchronized on this instance, so overlapping calls set up sendPacketManager one at a time.
     * The query runs on a new thread and does nothing unless the connection is already connected.
     * The reply is stored in serverBeans and announced as 1011. Smack not-connected and
     * no-response failures are reported as 1002 with the exception message.
     */
    public synchronized void RequestAgentAudioServerList(String server,int port,final String audio_server_domain) {
        inService=true;
        sendPacketManager = SendPacketManager.getInstance(server,port);
        // The same listener object is added on each call. StopAgent removes it.
        sendPacketManager.getConnection().addConnectionListener(connectionListener);
        sendPacketManager.setEngineManager(engineManager);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(sendPacketManager.getConnection().isConnected()){
                    try {
                        LogUtils.d(sendPacketManager.getConnection().getConnectionID());
                        sendPacketManager.getAgentAudioServerList( new SendPacketManager.AgentAudioServerListResultGet() {
                            @Override
                            public void getServerlist(List<AgentAudioServerBean> beanList) {
                                serverBeans = beanList;
                                String result = new JsonMessage(1011,"获取网络检测服务器列表成功",beanList).toJson();
                                vchatEngine.OnMessageNotify(1011, result, 0L, 0L);
                            }
                        },audio_server_domain);
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                        vchatEngine.OnMessageNotify(1002, new JsonMessage(1002,e.getMessage(),null).toJson(), 0L, 0L);
                    } catch (SmackException.NoResponseException e) {
                        e.printStackTrace();
                        vchatEngine.OnMessageNotify(1002, new JsonMessage(1002,e.getMessage(),null).toJson(), 0L, 0L);
                    }

                }

            }
        }).start();
    }

    public void Reset() {
        StopAgent();
        vchatEngine.Release();
    }

    /**
     * Stores the choice. EngineManager then probes the camera for a preview size and points the
     * engine at the front or back device.
     */
    public void SetCamera(SelectCamera currentCamera) {
        this.currentCamera = currentCamera;
        if(currentCamera == SelectCamera.front){
            engineManager.setCamera(true);
        }else{
            engineManager.setCamera(false);
        }
    }

    /**
     * Matches on deviceUniqueName. For a match it sets parameter 16 to the device index and 21 to
     * its orientation. With no match nothing changes, and a null deviceName throws a
     * NullPointerException.
     */
    public void SetCameraDeviceName(String deviceName) {
        for (VChatCameraDeviceInfo info : vchatEngine.GetVideoDeviceList()) {
            if ( deviceName.equals(info.deviceUniqueName)){
                vchatEngine.SetVChatParam(16, info.index);
                vchatEngine.SetVChatParam(21, info.orientation);
            }
        }
    }

    /**
     * The stored value stays unescaped, while the sent copy has each & turned into &amp; so it
     * fits in XML. Nothing is sent unless inService is true.
     */
    public void SetCustomerInfo(String customer_info) {
        this.customer_info = customer_info;
        if(inService)
        sendPacketManager.sendCustomerInfo(customer_info == null ? null : customer_info.replace("&","&amp;"));
    }

    public void ShowRemoteRenderer(ViewGroup re) {
        vchatEngine.SetRemoteRendererHolder(re, 0);
    }

    /**
     * Unlike SetCustomerInfo, this requires a non-null customer_info, because replace is called on
     * it directly. A null surface keeps whatever local renderer holder was set before.
     */
    public void StartAgent(String question_ex,String username,String customer_info,String work_group,String audio_server_domain,
                           ViewGroup surface){
        this.question_ex = question_ex;
        this.username = username;
        this.customer_info = customer_info.replace("&","&amp;");
        this.work_group = work_group;
        this.audio_server_domain = audio_server_domain;
        if(surface !=null)
        this.engineManager.setLlLocalSurface(surface);

        sendPacketManager = SendPacketManager.getInstance(this.server,this.port);
        sendPacketManager.setEngineManager(engineManager);
        // BeanManager is a singleton, so it stays bound to the connection it was first created
        // with until StopAgent calls reSet.
        beanManager = BeanManager.getInstanceFor(sendPacketManager.getConnection());
        beanManager.setAgentResultLis(resultListener);
        beanManager.setQueueUpdateResultLis(resultListener);
        // Registers this object as the presence callback, so resultPresence can wake the worker.
        sendPacketManager.setTest(this);
        // The flag is cleared under the lock before the thread starts. This stops an available
        // presence from an earlier session from letting the new worker skip its wait.
        synchronized (runnable) {
            presenceAvailable = false;
        }
        mThread =  new Thread(runnable);
        mThread.start();

    }

    /**
     * StopAgent only drops this reference; the thread itself is not interrupted.
     */
    Thread mThread;
    // Waits on itself until resultPresence reports the room as available
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The order matters: connect, then log in, then wait for the available presence,
                // and only then join the chat and send the customer info. The final wait parks the
                // thread until something notifies sendPacketManager. Any exception along the way
                // becomes a 1002 notification carrying its message.
                sendPacketManager.getConnection().connect();
                sendPacketManager.login(username);
                synchronized(runnable) {
                    // The loop rechecks the flag. If resultPresence already set it before this
                    // point, the worker passes straight through, and a spurious wakeup just waits
                    // again.
                    while(!presenceAvailable)
                    runnable.wait();
                }
                sendPacketManager.joinMultiUserChat(work_group, question_ex);
                sendPacketManager.sendCustomerInfo(customer_info);
                synchronized(sendPacketManager){
                    sendPacketManager.wait();
                }

            } catch (Exception e) {
                vchatEngine.OnMessageNotify(1002, new JsonMessage(1002,e.getMessage(),null).toJson(), 0L, 0L);
            }}
    };



    /**
     * First unregisters the app listener. Then it stops and releases the engine, ignoring any
     * error. If a connection exists, it sends 1016, disconnects with an unavailable presence,
     * sends 1015 when that succeeds, and resets both managers.
     */
    public void StopAgent() {
        inService=false;
        UnRegisterMessageListener(listener);
        mThread = null;
        try {
            vchatEngine.StopVCall();
            vchatEngine.Release();
        }catch(Exception e){

        }
        if(sendPacketManager!=null){
            if(sendPacketManager.getConnection()!=null){
                try {
                    sendPacketManager.getConnection().removeConnectionListener(connectionListener);
                }catch (Exception e){
                    e.printStackTrace();
                }
                vchatEngine.OnMessageNotify(1016, new JsonMessage(1016,"请求关闭连接",null).toJson(), 0L, 0L);
                Presence presence = new Presence(Presence.Type.unavailable);
                try {
                    sendPacketManager.getConnection().disconnect(presence);
                    vchatEngine.OnMessageNotify(1015, new JsonMessage(1015,"连接关闭",null).toJson(), 0L, 0L);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
                sendPacketManager.reset();
                if(beanManager!=null)
                beanManager.reSet();
                // Cleared so the next StartAgent fetches a fresh BeanManager; reSet has already
                // cleared the static instance.
                beanManager=null;
            }
        }

    }

    public void UnRegisterMessageListener(VChatEngineMessageListener listener) {
        vchatEngine.UnRegisterMessageListener(listener);
    }

    public enum SelectCamera{
        front,
        back
    }

    public SelectCamera getCurrentCamera() {
        return currentCamera;
    }

    public boolean isInService() {
        return inService;
    }

    /**
     * Turns BeanManager callbacks into engine notifications. The agentResult branch depends only
     * on whether json is empty.
     */
    private class ResultListener implements BeanManager.AgentResultLis ,BeanManager.QueueUpdateResultLis{
        @Override
        public void agentResult(String json, boolean isJoin) {

            // A non-empty text is sent under 1008 with inner code 182 and a false flag, with the
            // text attached. A null or empty text is sent under 1008 with inner code 181 and a
            // true flag. Both carry the room and agent IDs.
            if(json!=null && !"".equals(json)){
                vchatEngine.OnMessageNotify(1008, new JsonMessage(182,json,new AgentResultJson(sendPacketManager.getRoomID(),sendPacketManager.getAgentID(),false,json)).toJson(), 0L, 0L);
            }else{
                    vchatEngine.OnMessageNotify(1008, new JsonMessage(181,"",new AgentResultJson(sendPacketManager.getRoomID(),sendPacketManager.getAgentID(),true,null)).toJson(), 0L, 0L);
            }

        }

        @Override
        public void queueUpdateResult(int position, int totals) {
                // Sent under 1004 with the position and total wrapped in joinQueueJson. For
                // example, position 3 of 10 produces joinQueueJson(3, 10).
                vchatEngine.OnMessageNotify(1004, new JsonMessage(1004,"加入队列成功",new joinQueueJson(position,totals)).toJson(), 0L, 0L);
        }
    }

    @Override
    public void resultPresence(Presence.Type type) {
        if(type ==Presence.Type.available){
            synchronized (runnable){
                presenceAvailable = true;
                runnable.notify();
            }
        }
        else if(type ==Presence.Type.unavailable){
            vchatEngine.OnMessageNotify(1007, new JsonMessage(1007,"服务端退出房间",null).toJson(), 0L, 0L);
        }
    }

    public void setLlLocalSurface(ViewGroup re) {
        engineManager.setLlLocalSurface(re);
    }

    public void setLlRemoteSurface(ViewGroup re) {
        engineManager.setLlRemoteSurface(re);
    }

    public void test(){
        engineManager.getVchatEngine().test();
    }
}
