/*
 * Carries one message with its reply, reply time and replying name. It is filled from JSON by
 * initizlize and passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order, because Parcel data carries no names and is read
 * back by position.
 */
package com.evtanix.plat.kaihu.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDetail implements Parcelable, JsonSerializable {
    private String comment;// 留言
    private String reply;// 回复
    private String replyTime; // 回复时间
    private String qsName;// 回复券商


    public CommentDetail (){

    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getQsName() {
        return qsName;
    }

    public void setQsName(String qsName) {
        this.qsName = qsName;
    }
    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }


    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }


    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    @Override
    public void initizlize(JSONObject jsonObj) throws JSONException {
        // A null object leaves all four fields null, and absent keys become empty strings through
        // optString.
        if(jsonObj!=null){
            comment = jsonObj.optString("comment");// 留言
            reply   = jsonObj.optString("reply");// 回复
            replyTime = jsonObj.optString("reply_time");// 回复时间
            qsName = jsonObj.optString("qs_name");//回复券商
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is comment, reply, replyTime, qsName, and the Parcel constructor reads
        // back in exactly this order.
        dest.writeString(comment);
        dest.writeString(reply);
        dest.writeString(replyTime);
        dest.writeString(qsName);
    }



    /**
     * Android finds this static CREATOR field by name to rebuild instances. newArray only
     * allocates an empty array of the given size.
     */
    public static final Creator<CommentDetail> CREATOR = new Creator<CommentDetail>() {
        @Override
        public CommentDetail createFromParcel(Parcel source) {
            return new CommentDetail(source);
        }

        @Override
        public CommentDetail[] newArray(int size) {
            return new CommentDetail[size];
        }
    };

    protected CommentDetail(Parcel in) {
        this.comment = in.readString();
        this.reply = in.readString();
        this.replyTime = in.readString();
        this.qsName = in.readString();
    }
}
