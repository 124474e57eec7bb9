/* Stand-in for the AnyChat video SDK core (vendor engine, not served): holder for values the SDK hands out. */
package com.soltetra.anychat;

public class AnyChatOutParam {
    private int intValue;
    private String strValue = "";

    public int GetIntValue() {
        return intValue;
    }

    public String GetStrValue() {
        return strValue;
    }

    public void SetStrValue(String value) {
        strValue = value;
    }
}
