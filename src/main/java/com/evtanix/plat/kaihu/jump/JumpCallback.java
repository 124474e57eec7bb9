package com.evtanix.plat.kaihu.jump;

public interface JumpCallback {
    public void onSuccess();
    public void onFailure();
}
