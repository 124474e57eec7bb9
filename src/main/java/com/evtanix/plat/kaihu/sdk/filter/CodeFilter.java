/*
 * Serves as the base for filters that hand an event to onFilter only when its code is in a fixed
 * table of five slots. addCode fills the first free slot, and removeCode frees the first slot
 * holding the code. doFilter scans the table for a match.
 */
package com.evtanix.plat.kaihu.sdk.filter;

/**
 * Filter that forwards only events whose code has been registered; free slots hold -1.
 */
public abstract class CodeFilter implements Filter {

    int[] slots;
    int capacity;

    public CodeFilter(){
        slots = new int[5];
        capacity = slots.length;
        for(int i = 0; i < capacity; i++){
            slots[i] = -1;
        }
    }

    /**
     * When all five slots are taken the code is not added. A duplicate takes a second slot, and
     * each removeCode call clears only one of them.
     */
    public void addCode(int code) {
        for (int i = 0; i < capacity; i++) {
            if (slots[i] == -1) {
                slots[i] = code;
                break;
            }
        }
    }

    public void removeCode(int code) {
        for (int i = 0; i < capacity; i++) {
            if (slots[i] == code) {
                slots[i] = -1;
                break;
            }
        }
    }

    @Override
    public void doFilter(int eventCode, int p1, int p2, Object o) {
        for (int i = 0; i < capacity; i++) {
            if(slots[i] == eventCode){
                onFilter(eventCode, p1, p2, o);
                // Because of the break, a code registered twice still calls onFilter once per
                // event.
                break;
            }
        }
    }

    public abstract void onFilter(int eventCode, int p1, int p2, Object o);
}
