/*
 * Models one posture with an id, group, name, description, server photo path and local photo Uri.
 * Fields come either from initizlize reading a JSON object or from the setters. The object crosses
 * Android component boundaries as a Parcelable, so writeToParcel and the Parcel constructor must
 * write and read the fields in the same order.
 */
package com.evtanix.plat.kaihu.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Posture implements JsonSerializable,Parcelable {

    /**
     * Parcelable classes must expose this public static CREATOR so the framework can rebuild
     * instances, here through the Parcel constructor.
     */
    public final static Creator<Posture> CREATOR = new Creator<Posture>() {
        @Override
        public Posture createFromParcel(Parcel source) {
            return new Posture(source);
        }
        @Override
        public Posture[] newArray(int size) {
            return new Posture[size];
        }
    };

    private String groupId; //组id
    private String id;  //姿势id
    private String poseCn; //姿势名称
    private String poseDesc; //姿势描述
    private String posePath; //头像服务器地址
    private Uri posePhotoUri; //头像本地uri

    public Posture() {
    }

    public String getGroupId() {
        return groupId;
    }

    public String getId() {
        return id;
    }

    public String getPoseCn() {
        return poseCn;
    }

    public String getPoseDesc() {
        return poseDesc;
    }

    public String getPosePath() {
        return posePath;
    }

    public Uri getPosePhotoUri() {
        return posePhotoUri;
    }

    @Override
    public void initizlize(JSONObject json) throws JSONException {
        id = json.optString("id");
        poseCn = json.optString("pose_cn");
        poseDesc = json.optString("pose_desc");
        posePath = json.optString("pose_photopath");
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPoseCn(String poseCn) {
        this.poseCn = poseCn;
    }

    public void setPoseDesc(String poseDesc) {
        this.poseDesc = poseDesc;
    }

    public void setPosePath(String posePath) {
        this.posePath = posePath;
    }

    public void setPosePhotoUri(Uri posePhotoUri) {
        this.posePhotoUri = posePhotoUri;
    }
    /**********************序列化**********************/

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
        dest.writeString(this.groupId);
        dest.writeString(this.id);
        dest.writeString(this.poseCn);
        dest.writeString(this.poseDesc);
        dest.writeString(this.posePath);
        // The Uri goes in as a nested Parcelable, which is why the reading side has to supply a
        // class loader.
        dest.writeParcelable(this.posePhotoUri, 0);
    }
    /**
     * Retrieving this instance from Parcel
     */
    public Posture(Parcel in) {
        this.groupId = in.readString();
        this.id = in.readString();
        this.poseCn = in.readString();
        this.poseDesc = in.readString();
        this.posePath = in.readString();
        // Reads the six values in exactly the order writeToParcel wrote them; the Posture class
        // loader lets the nested Uri be instantiated.
        this.posePhotoUri = in.readParcelable(Posture.class.getClassLoader());
    }
}
