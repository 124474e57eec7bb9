/*
 * Stand-in for the vendor video-chat engine's camera description (native engine, not served).
 */
package com.apexsoft.vchatengine;

public class VChatCameraDeviceInfo {
    public int index;
    public String deviceUniqueName;
    public int orientation;
}
