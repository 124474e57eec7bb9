/*
 * Keeps one shared FilterChain with ten slots and passes each dispatched event to every registered
 * filter in slot order. getInstance creates the chain lazily, and reset empties it and drops it,
 * so the next getInstance starts fresh. addFilter fills the first free slot and removeFilter frees
 * the slot holding that exact object. A freed gap can be refilled, so dispatch order follows slot
 * position, not registration order.
 */
package com.evtanix.plat.kaihu.sdk.filter;

public class FilterChain {
    private Filter[] filters;
    private static FilterChain instance;

    private FilterChain() {
        filters = new Filter[10];
        for(int i = 0; i < filters.length; i++){
            filters[i] = null;
        }
    }

    public static void reset(){
        if(instance != null){
            for(int i = 0; i < instance.filters.length; i++){
                instance.filters[i] = null;
            }
            instance = null;
        }
    }

    public static FilterChain getInstance() {
        if (instance == null) {
            synchronized (FilterChain.class) {
                if (instance == null) {
                    instance = new FilterChain();
                }
            }
        }
        return instance;
    }

    /**
     * With ten filters present, the new one is not added; adding the same filter twice fills two
     * slots, so it receives each event twice.
     */
    public void addFilter(Filter msgCallback){
        for(int i = 0; i< filters.length; i++){
            if(filters[i] == null){
                filters[i] = msgCallback;
                break;
            }
        }
    }

    public void dispatch(int eventCode, int p1, int p2, Object o){
        if(filters != null){
            for(Filter filter : filters){
                if(filter != null) {
                    filter.doFilter(eventCode, p1, p2, o);
                }
            }
        }
    }

    public void removeFilter(Filter messageCallback) {
        for(int i = 0; i< filters.length; i++){
            if(filters[i] == messageCallback){
                filters[i] = null;
                break;
            }
        }
    }
}
