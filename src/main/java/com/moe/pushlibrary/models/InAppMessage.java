/*
 * Holds one in-app campaign message and moves it between Android components as a Parcel. The
 * CREATOR and the Parcel constructor both fill the object through readFromParcel, which must read
 * fields in exactly the order writeToParcel writes them, since a Parcel carries no field names.
 * Only some fields are parcelled, so ttl, lastUpdatedTime and persistent come back as defaults
 * after a round trip. hasExpired and isNudge decide from the expiry fields and the JSON payload,
 * and toLogString builds a one-line dump for logging.
 */
package com.moe.pushlibrary.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.moe.pushlibrary.PushConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable in-app message with its campaign payload and display state.
 */

public class InAppMessage implements Parcelable {

    public long messageId;
    public String campaignId;
    public JSONObject payload;
    public long eventTime;
    public boolean clicked;
    public int maxTimes;
    public int delayInSecs;
    public int showCount;
    public long gtime;
    public boolean isSeen;
    public Bitmap image;
    public String content;
    public int type;
    /** Seconds the campaign stays valid after lastUpdatedTime; 0 means it never expires. Not parcelled. */
    public long ttl;
    public long lastUpdatedTime;
    public boolean persistent;

    public InAppMessage(Parcel in) {
        readFromParcel(in);
    }

    public InAppMessage() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(messageId);
        dest.writeString(campaignId);
        // A null payload is written as an empty string, which readFromParcel skips, so a null
        // payload stays null after the round trip.
        if (payload != null) dest.writeString(payload.toString());
        else dest.writeString("");
        dest.writeLong(eventTime);
        dest.writeInt(clicked ? 1 : 0);
        dest.writeInt(maxTimes);
        dest.writeInt(delayInSecs);
        dest.writeInt(showCount);
        dest.writeLong(gtime);
        dest.writeInt(isSeen ? 1 : 0);
        // writeParcelable also records a null image, so the reader stays aligned whether or not a
        // bitmap is set.
        dest.writeParcelable(image, 0);
        dest.writeInt(type);
        dest.writeString(content);
    }

    public void readFromParcel(Parcel in) {
        this.messageId = in.readLong();
        this.campaignId = in.readString();
        String payloadString=in.readString();
        // The payload is parsed only when non-empty; on malformed JSON the error is logged and
        // payload keeps its previous value, which is null for a freshly built object.
        if (!TextUtils.isEmpty(payloadString))
            try {
                payload = new JSONObject(payloadString);
            } catch (JSONException e) {
            Log.e("Event","readFromParcel",e);
            }
        this.eventTime = in.readLong();
        this.clicked = in.readInt() != 0;
        this.maxTimes = in.readInt();
        this.delayInSecs = in.readInt();
        this.showCount = in.readInt();
        this.gtime = in.readLong();
        // isSeen accepts only exactly 1 while clicked accepts any non-zero value; the writer emits
        // only 0 or 1, so both decode the same.
        this.isSeen = in.readInt() == 1;
        this.image = in.readParcelable(Bitmap.class.getClassLoader());
        this.type = in.readInt();
        this.content = in.readString();

    }

    public static final Creator<InAppMessage> CREATOR = new Creator<InAppMessage>() {
        public InAppMessage createFromParcel(Parcel in) {
            return new InAppMessage(in);
        }

        public InAppMessage[] newArray(int size) {
            return new InAppMessage[size];
        }
    };

    public String toLogString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" _id: ").append(messageId);
        stringBuilder.append(" , cid: ").append(campaignId);
        stringBuilder.append(" , payload: ");
        if(payload!=null) stringBuilder.append(payload.toString());
        else stringBuilder.append("null");
        stringBuilder.append(" , max_times: ").append(maxTimes);
        stringBuilder.append(" , delay_in_secs: ").append(delayInSecs);
        stringBuilder.append(" , show_count: ").append(showCount);
        stringBuilder.append(" , gtime: ").append(gtime);
        stringBuilder.append(" , isClicked: ").append(clicked);
        if (content != null) stringBuilder.append(" , content: ").append(content);
        stringBuilder.append(" , type: ").append(type);
        return stringBuilder.toString();
    }

    public boolean hasExpired() {
        // ttl is in seconds but lastUpdatedTime is compared with the millisecond clock, so ttl 60
        // with lastUpdatedTime 1,000,000 expires once the clock passes 1,060,000.
        return ttl > 0 && System.currentTimeMillis() > lastUpdatedTime + ttl * 1000;
    }

    public boolean isNudge(){
        boolean isNudge = false;
        try {
            // getString throws when template_name is missing, so such a payload is logged and
            // reported as not a nudge.
            if (payload != null && payload.getString("template_name").equals("message_and_close_button_embedded"))
                isNudge = true;
        } catch (JSONException e) {
                Log.e(PushConstants.TAG,"InAppMessage: isANudgeInAppMessage",e);
        }
        return isNudge;
    }
}
