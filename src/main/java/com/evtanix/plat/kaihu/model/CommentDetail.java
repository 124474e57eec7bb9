/*
 * Carries one comment together with its reply, reply time and qsName. It is filled from JSON by
 * initizlize or through the setters, and it is Parcelable so it can be written to a Parcel and
 * rebuilt from one.
 */
package com.evtanix.plat.kaihu.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDetail implements Parcelable, JsonSerializable {

	private String comment;

	private String reply;

	private String replyTime;

	private String qsName;

	public CommentDetail() {
		
	}

	public String getComment() {
		return comment;
	}

	public String getQsName() {
		return qsName;
	}

	public String getReply() {
		return reply;
	}

	public String getReplyTime() {
		return replyTime;
	}

	@Override
	public void initizlize(JSONObject jo) throws JSONException {
		// A null object leaves all four fields as they were; absent keys give empty strings, not
		// null.
		if (jo != null) {
            comment = jo.optString("comment");
            reply = jo.optString("reply");
            replyTime = jo.optString("reply_time");
            qsName = jo.optString("qs_name");
        }
	}

	public void setComment(String comment) { this.comment = comment; }

	public void setQsName(String qsName) { this.qsName = qsName; }

	public void setReply(String reply) { this.reply = reply; }

	public void setReplyTime(String replyTime) { this.replyTime = replyTime; }

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the four strings in a fixed order that the Parcel constructor reads back, so both
	 * must change together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(comment);
		dest.writeString(reply);
		dest.writeString(replyTime);
		dest.writeString(qsName);
	}

	/**
	 * Reads comment, reply, replyTime and qsName in the order they were written; a field written
	 * as null comes back as null.
	 */
	protected CommentDetail(Parcel in) {
		this.comment = in.readString();
		this.reply = in.readString();
		this.replyTime = in.readString();
		this.qsName = in.readString();
	}

	/**
	 * Required by Parcelable; newArray returns an array of nulls of the requested size.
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

	@Override
	public JSONObject toJson() throws JSONException {
		return null;
	}
}
