package com.evtanix.plat.kaihu.model;

/**
 * One row of the account summary the user confirms: what it is and its value.
 */
public class AccountInfo {
    private final String name;
    private final String value;

    public AccountInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
