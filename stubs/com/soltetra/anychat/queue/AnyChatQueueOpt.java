/* Stand-in for the AnyChat SDK's queue options (vendor code, not served). */
package com.soltetra.anychat.queue;

public class AnyChatQueueOpt {
    public int role;
    public int priority;

    public AnyChatQueueOpt(int role, int priority) {
        this.role = role;
        this.priority = priority;
    }
}
