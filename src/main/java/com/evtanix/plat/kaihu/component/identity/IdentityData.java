/*
 * Carries a field's value together with a list of selectable Data options, which can nest through
 * their child lists, plus the key and value of a linked sub-field. Gson reads subKey and subValue
 * from the snake-case JSON keys sub_key and sub_value. findDataByText searches only the top-level
 * options for an exact text match.
 */
package com.evtanix.plat.kaihu.component.identity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IdentityData {

    private String key;                //父控件ID
    private List<Data> data;
    private String value;
    @SerializedName(value = "sub_key")
    private String subKey;             //子控件COMPONNET ID
    @SerializedName(value = "sub_value")
    private String subValue;           //子控件的值

    /**
     * Returns null for a null text, a null or empty list, or no match. Child lists are not
     * searched, and when texts repeat the earliest entry wins.
     */
    public Data findDataByText(String text) {
        if (text == null || data == null || data.isEmpty()) {
            return null;
        }
        for (Data dt : data) {
            if (text.equals(dt.getText())) {
                return dt;
            }
        }
        return null;
    }

    public List<Data> getData() {
        return data;
    }

    public String getKey() {
        return key;
    }

    public String getSubKey() {
        return subKey;
    }

    public String getSubValue() {
        return subValue;
    }

    public String getValue() {
        return value;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSubKey(String subKey) {
        this.subKey = subKey;
    }

    public void setSubValue(String subValue) {
        this.subValue = subValue;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static class Data {
        private List<Data> child;
        private String key;
        private String text;

        /**
         * Defaults to false, so options whose JSON has no checked value come out unselected.
         */
        private boolean checked = false;

        public List<Data> getChild() {
            return child;
        }

        public String getKey() {
            return key;
        }

        public String getText() {
            return text;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setChild(List<Data> child) {
            this.child = child;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Uses one string as both the display text and the key. For example, the name "A" gives
         * text "A" and key "A", so findDataByText("A") on the parent list finds this entry.
         */
        public void setTextAndKey(String name){
            setText(name);
            setKey(name);
        }
    }
}
