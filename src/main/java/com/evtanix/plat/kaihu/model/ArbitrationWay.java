/*
 * Models one arbitration option: its id and name, plus the list of choices under it, all read from
 * JSON by initizlize. seledSid is set only through its setter. Parcelling carries id, name and
 * seledSid only, so an instance rebuilt from a Parcel has no arbitrationItems until
 * setArbitrationItems is called.
 */
package com.evtanix.plat.kaihu.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArbitrationWay implements JsonSerializable,Parcelable {

    private String id;

    private String name;

    private String seledSid;

    /**
     * Left out of both Java serialization and the Parcel written below.
     */
    private transient List<ArbitrationItem> arbitrationItems;

    public ArbitrationWay() {
    }

    public List<ArbitrationItem> getArbitrationItems() { return arbitrationItems; }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getSeledSid() { return seledSid; }

    @Override
    public void initizlize(JSONObject jo) throws JSONException {
        id = jo.optString("id");
        name = jo.optString("name");

        JSONArray pArray = jo.optJSONArray("resultList");
        // Without a resultList array the list is not touched, so a fresh object keeps null rather
        // than an empty list; an empty array gives an empty list.
        if (pArray != null) {
            arbitrationItems = new ArrayList<ArbitrationItem>();
            for(int i = 0; i < pArray.length();i++){
                // getJSONObject throws JSONException if an element is not an object, which leaves
                // the list holding only the items read before it.
                JSONObject cJsonObj = pArray.getJSONObject(i);
                ArbitrationItem item = new ArbitrationItem();
                item.setSid(cJsonObj.optString("sid"));
                item.setSname(cJsonObj.optString("sname"));
                arbitrationItems.add(item);
            }
        }
    }

    public void setArbitrationItems(List<ArbitrationItem> arbitrationItems) {
        this.arbitrationItems = arbitrationItems;
    }

    public void setId(String id) { this.id = id; }

    public void setName(String name) { this.name = name; }

    public void setSeledSid(String seledSid) { this.seledSid = seledSid; }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(seledSid);
    }

    /**
     * Reads the three strings in the same order writeToParcel wrote them; changing one order
     * without the other swaps fields.
     */
    protected ArbitrationWay(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.seledSid = in.readString();
    }

    public static final Creator<ArbitrationWay> CREATOR = new Creator<ArbitrationWay>() {
        @Override
        public ArbitrationWay createFromParcel(Parcel in) {
            return new ArbitrationWay(in);
        }

        @Override
        public ArbitrationWay[] newArray(int size) {
            return new ArbitrationWay[size];
        }
    };

    /**
     * One selectable choice, an sid with its sname, taken from each resultList element.
     */
    public static class ArbitrationItem {

        private String sid;

        private String sname;

        public String getSid() { return sid; }

        public String getSname() { return sname; }

        public void setSid(String sid) { this.sid = sid; }

        public void setSname(String sname) { this.sname = sname; }
    }
}
