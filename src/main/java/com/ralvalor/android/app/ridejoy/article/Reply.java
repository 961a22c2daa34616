/*
 * Holds one reply under a comment, filled field by field from a JSON object through CommonUtil,
 * with 0 or null passed as the default for each key. Unlike Comment, its constructor declares no
 * checked exception, since it reads no nested arrays.
 */
package com.ralvalor.android.app.ridejoy.article;

import com.ralvalor.android.app.ridejoy.util.CommonUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 文件描述：回复
 */
public final class Reply implements Serializable {
    private int id;
    /**
     * Links the reply back to its parent comment's commentId. It is 0 when the key yields the
     * passed default.
     */
    private int commentId;
    private int resourceId;
    private String fromUserName;
    private String fromUserImg;
    private String toUserName;
    private int fromUserId;
    /**
     * Read as a string, while fromUserId is read as an int, so the two ids cannot be compared
     * directly without conversion.
     */
    private String toUserId;
    private String toUserImg;
    private String content;
    private long timestamp;

    public Reply() {
    }

    public Reply(JSONObject json) {
        this();
        this.id = CommonUtil.optInt(json, "id", 0);
        this.commentId = CommonUtil.optInt(json, "commentId", 0);
        this.resourceId = CommonUtil.optInt(json, "resourceId", 0);
        this.fromUserName = CommonUtil.optString(json, "fromUserName", null);
        this.fromUserImg = CommonUtil.optString(json, "fromUserImg", null);
        this.fromUserId = CommonUtil.optInt(json, "fromUserId", 0);
        this.toUserId = CommonUtil.optString(json, "toUserId", null);
        this.toUserName = CommonUtil.optString(json, "toUserName", null);
        this.toUserImg = CommonUtil.optString(json, "toUserImg", null);
        this.content = CommonUtil.optString(json, "content", null);
        this.timestamp = CommonUtil.optLong(json, "timestamp", 0);
    }

    public int getCommentId() {
        return commentId;
    }

    public String getFromUserName() {
        return this.fromUserName;
    }

    public String getFromUserImg() {
        return this.fromUserImg;
    }

    public String getContent() {
        return this.content;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
