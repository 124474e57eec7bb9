/*
 * Reports music-stream volume changes to one listener. register installs a receiver for the
 * volume-changed broadcast, which keeps only a weak reference to the observer, ignores other
 * streams and passes the current volume to the listener. unregister removes the receiver and drops
 * the listener, so register must come first.
 */
package com.evtanix.plat.kaihu.activity.khstep.video.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.lang.ref.WeakReference;

/**
 * 音量监听
 */
public class VolumeObserver {

    /**
     * 音量变化监听器
     */
    public interface VolumeChangeListener {
        /**
         * 音量变化回调
         * @param currentVolume 当前音量
         */
        void onVolumeChanged(int currentVolume);
    }

    private Context context;
    private AudioManager audioManager;
    private VolumeReceiver receiver;
    private boolean registered;
    private VolumeChangeListener listener;

    public VolumeObserver(Context context) {
        this.context = context;
        if (this.audioManager == null) {
            this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    // 获取当前系统音量
    public int getCurrentVolume() {
        // -1 signals that no AudioManager was obtained, and notifyObserver skips negative values.
        int volume = -1;
        if (audioManager != null) {
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return volume;
    }

    // 设置音量变换监听器
    public void setVolumeChangeListener(VolumeChangeListener listener) {
        this.listener = listener;
    }

    // 获取系统最大音量
    public int getMaxVolume() {
        // Falls back to 15 when no AudioManager was obtained.
        int volume = 15;
        if (this.audioManager != null) {
            volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        return volume;
    }

    // 返回音量变化监听器
    public VolumeChangeListener getVolumeChangeListener() {
        return listener;
    }

    /**
     * 注册音量广播接收器,启动音量监听
     */
    public void register() {
        // A new receiver is created on every call, and registered marks that unregister has
        // something to remove.
        this.receiver = new VolumeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        this.context.registerReceiver(this.receiver, filter);
        this.registered = true;
    }

    /**
     * 注销音量广播接收器，停止监听
     */
    public void unregister() {
        // Does nothing unless register ran, and if unregisterReceiver throws, both the listener
        // and the flag are kept.
        if (this.registered) {
            try {
                this.context.unregisterReceiver(receiver);
                this.listener = null;
                this.registered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* 音量变换广播接收器 */
    private static class VolumeReceiver extends BroadcastReceiver {

        /**
         * The reference is weak so the receiver does not keep the observer alive; once the
         * observer is collected, get() returns null and notifyObserver does nothing.
         */
        private WeakReference<VolumeObserver> observerRef;

        public VolumeReceiver(VolumeObserver observer) {
            this.observerRef = new WeakReference<>(observer);
        }

        private void notifyObserver(VolumeObserver observer) {
            if (observer != null) {
                VolumeChangeListener listener = observer.getVolumeChangeListener();
                if (listener != null) {
                    int currentVolume = observer.getCurrentVolume();
                    if (currentVolume >= 0) {
                        listener.onVolumeChanged(currentVolume);
                    }
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
                // Only STREAM_MUSIC changes notify, and the -1 default drops broadcasts that carry
                // no stream type.
                if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) == AudioManager.STREAM_MUSIC) {
                    notifyObserver(observerRef.get());
                }
            }
        }
    }
}
