/*
 * A component that is initialised, started, stopped, cancelled and shows data.
 */
package com.evtanix.plat.kaihu.component;

/**
 * dscp    : Component接口
 */
public interface IComp {

    void init();

    void start();

    void stop();

    void cancel();

    void showData();
}
