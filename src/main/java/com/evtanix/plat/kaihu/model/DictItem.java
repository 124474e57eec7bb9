package com.evtanix.plat.kaihu.model;

/**
 * A dictionary entry (Dict) under the names the identity form uses: code is the key, name the
 * value shown.
 */
public class DictItem extends Dict {

    public String getCode() {
        return getKey();
    }

    public void setCode(String code) {
        setKey(code);
    }

    public String getName() {
        return getValue();
    }

    public void setName(String name) {
        setValue(name);
    }
}
