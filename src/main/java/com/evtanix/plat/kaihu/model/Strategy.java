/*
 * A serializable promotion entry parsed from JSON. Its "content" string packs five '&'-separated
 * parts: title, body, top and bottom button tips, and image URL. matchesUserId decides whether the
 * entry applies to a user by comparing the id's last character with num, which holds either one
 * digit or a range "a-b". isComplete checks that every field needed for display is filled. policy
 * is not read from JSON; it is set separately through setPolicy.
 */
package com.evtanix.plat.kaihu.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Strategy implements Serializable {
    private String type;
    private String num;
    private String title;
    private String content;
    private String btnTopTip;
    private String btnBottomTip;
    private String imgUrl;
    private String link;
    private String policy;

    public String getBtnBottomTip() {
        return this.btnBottomTip;
    }

    public String getBtnTopTip() {
        return this.btnTopTip;
    }

    public String getContent() {
        return this.content;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public String getLink() {
        return this.link;
    }

    public String getPolicy() {
        return this.policy;
    }

    public String getTitle() {
        return this.title;
    }

    public String getType() {
        return this.type;
    }

    public void parseJson(JSONObject jSONObject) throws JSONException {
        this.num = jSONObject.optString("num");
        this.type = jSONObject.optString("type");
        String optString = jSONObject.optString("content");
        if (optString != null) {
            // String.split drops trailing empty strings. So "T&C&up&down&" has four parts and
            // throws, while "T&C&up&down&img&x" passes and ignores the extra part. When it throws,
            // num and type are already set but link is not.
            String[] split = optString.split("&");
            if (split.length < 5) throw new JSONException("content has fewer than five parts");
            this.title = split[0];
            this.content = split[1];
            this.btnTopTip = split[2];
            this.btnBottomTip = split[3];
            this.imgUrl = split[4];
        }
        this.link = jSONObject.optString("link");
    }

    public boolean matchesUserId(String id) {
        try {
            if (!(TextUtils.isEmpty(this.num) || TextUtils.isEmpty(id))) {
                // Only the last character of the id is compared. For id "12347", num "7" matches,
                // and num "5-9" or "9-5" also matches because min/max order the bounds.
                id = id.substring(id.length() - 1);
                // A multi-character num without '-' (for example "10") makes split[1] throw. A
                // non-digit last character fails parseInt. Both exceptions are swallowed and end
                // in false.
                if (this.num.length() == 1) {
                    return id.equals(this.num);
                }
                String[] split = this.num.split("-");
                int n1 = Integer.parseInt(split[0]);
                int n2 = Integer.parseInt(split[1]);
                return inRange(Integer.parseInt(id), Math.min(n1, n2), Math.max(n1, n2));
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Requires num, type and all five content parts; link and policy may be empty.
     */
    public boolean isComplete() {
        return !TextUtils.isEmpty(this.num) && !TextUtils.isEmpty(this.type) &&
                !TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(this.content) &&
                !TextUtils.isEmpty(this.btnTopTip) && !TextUtils.isEmpty(this.btnBottomTip) &&
                !TextUtils.isEmpty(this.imgUrl);
    }

    /**
     * True exactly when n1 <= n <= n2, inclusive. For n=7, bounds 5..9: max(5,7)=7 equals
     * min(7,9)=7. For n=3: max=5 and min=3, so false.
     */
    public boolean inRange(int n, int n1, int n2) {
        return Math.max(n1, n) == Math.min(n, n2);
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    @Override
    public String toString() {
        return "Strategy{" +
                "num='" + num + '\'' +
                ", type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", btnTopTip='" + btnTopTip + '\'' +
                ", btnBottomTip='" + btnBottomTip + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", link='" + link + '\'' +
                '}';
    }
}
