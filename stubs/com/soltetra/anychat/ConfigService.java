/*
 * Stand-in for the AnyChat video SDK demo config store (vendor code, not served): reads the video
 * settings from the app's "AnyChatConfig" preferences, defaults where none were saved.
 */
package com.soltetra.anychat;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigService {
    public static ConfigEntity LoadConfig(Context context) {
        ConfigEntity config = new ConfigEntity();
        SharedPreferences prefs = context.getSharedPreferences("AnyChatConfig", Context.MODE_PRIVATE);
        config.mConfigMode = prefs.getInt("ConfigMode", config.mConfigMode);
        config.mResolutionWidth = prefs.getInt("ResolutionWidth", config.mResolutionWidth);
        config.mResolutionHeight = prefs.getInt("ResolutionHeight", config.mResolutionHeight);
        config.mVideoBitrate = prefs.getInt("VideoBitrate", config.mVideoBitrate);
        config.mVideoFps = prefs.getInt("VideoFps", config.mVideoFps);
        config.mVideoQuality = prefs.getInt("VideoQuality", config.mVideoQuality);
        config.mVideoPreset = prefs.getInt("VideoPreset", config.mVideoPreset);
        config.mVideoOverlay = prefs.getInt("VideoOverlay", config.mVideoOverlay);
        config.mVideoRotateMode = prefs.getInt("VideoRotateMode", config.mVideoRotateMode);
        config.mVideoShowGPURender = prefs.getInt("VideoShowGPURender", config.mVideoShowGPURender);
        config.mVideoAutoRotation = prefs.getInt("VideoAutoRotation", config.mVideoAutoRotation);
        config.mFixColorDeviation = prefs.getInt("FixColorDeviation", config.mFixColorDeviation);
        config.mEnableP2P = prefs.getInt("EnableP2P", config.mEnableP2P);
        config.mUseARMv6Lib = prefs.getInt("UseARMv6Lib", config.mUseARMv6Lib);
        config.mEnableAEC = prefs.getInt("EnableAEC", config.mEnableAEC);
        config.mUseHWCodec = prefs.getInt("UseHWCodec", config.mUseHWCodec);
        return config;
    }
}
