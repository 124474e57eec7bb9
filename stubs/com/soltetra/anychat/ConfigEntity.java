/* Stand-in for the AnyChat video SDK demo config (vendor code, not served): the video settings a screen applies. */
package com.soltetra.anychat;

public class ConfigEntity {
    public int mConfigMode = 0;
    public int mResolutionWidth = 320;
    public int mResolutionHeight = 240;
    public int mVideoBitrate = 150 * 1000;
    public int mVideoFps = 10;
    public int mVideoQuality = 3;
    public int mVideoPreset = 3;
    public int mVideoOverlay = 1;
    public int mVideoRotateMode = 0;
    public int mVideoShowGPURender = 0;
    public int mVideoAutoRotation = 1;
    public int mFixColorDeviation = 0;
    public int mEnableP2P = 1;
    public int mUseARMv6Lib = 0;
    public int mEnableAEC = 1;
    public int mUseHWCodec = 0;
}
