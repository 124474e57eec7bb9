/* Stand-in for the AnyChat SDK's transfer task state (vendor code, not served). */
package com.soltetra.anychat.transfer;

public class AnyChatTaskState {
    public int status;
    public float process;
    public float bitRate;
}
