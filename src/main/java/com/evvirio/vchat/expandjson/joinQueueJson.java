package com.evvirio.vchat.expandjson;

/**
 * Extra object of notification 1004: the customer's place in the queue and how many wait.
 */
public class joinQueueJson {
    private int position;
    private int totals;

    public joinQueueJson(int position, int totals) {
        this.position = position;
        this.totals = totals;
    }
}
