/* Stand-in for the AnyChat SDK's call result (vendor code, not served). */
package com.soltetra.anychat.main;

public class AnyChatResult {
    public int errCode;
    public String errMsg;

    public AnyChatResult(int errCode) {
        this(errCode, errCode == 0 ? "success" : "error " + errCode);
    }

    public AnyChatResult(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }
}
