/*
 * Holds one comment on a resource, built from a server JSON object, with its replies parsed into
 * Reply objects from the nested "replyVos" array. Scalar fields are read through CommonUtil, with
 * 0 or null passed as each key's fallback. A non-object entry in the reply array makes the
 * constructor throw JSONException. After construction, setReplies, setReplyCount and setNoReadNum
 * change the reply list and counters in place, and nothing keeps replyCount in step with the size
 * of the reply list.
 */
package com.ralvalor.android.app.ridejoy.article;

import com.ralvalor.android.app.ridejoy.util.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述：评论
 */
public final class Comment implements Serializable {
    private int resourceId;
    private String resourceTitle;
    private int commentId;
    private int noReadNum;
    private int userId;
    private String userName;
    private String userImg;
    private String immediateId;
    private String immediateContent;
    private String content;
    private int replyCount;
    private long timestamp;
    private String type;
    /**
     * Stays null, not empty, when the JSON has no "replyVos" array, so readers must check for null
     * before iterating.
     */
    private List<Reply> replies;

    public Comment() {
    }

    public Comment(JSONObject json) throws JSONException {
        this();
        this.commentId = CommonUtil.optInt(json, "commentId", 0);
        this.userId = CommonUtil.optInt(json, "userId", 0);
        this.userName = CommonUtil.optString(json, "userName", null);
        this.userImg = CommonUtil.optString(json, "userImg", null);
        this.resourceId = CommonUtil.optInt(json, "resourceId", 0);
        this.resourceTitle = CommonUtil.optString(json, "resourceTitle", null);

        this.immediateId = CommonUtil.optString(json, "immediateId", null);
        this.immediateContent = CommonUtil.optString(json, "immediateContent", null);
        this.content = CommonUtil.optString(json, "content", null);
        this.replyCount = CommonUtil.optInt(json, "replyCount", 0);
        this.timestamp = CommonUtil.optLong(json, "timestamp", 0);
        this.type = CommonUtil.optString(json, "type", null);
        JSONArray array = CommonUtil.optJSONArray(json, "replyVos", null);
        if (null != array) {
            List<Reply> replies = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws JSONException if an element is not an object, which aborts
                // the whole Comment. Each object goes to the Reply constructor, which reads its
                // keys with the same kind of 0 or null fallbacks.
                replies.add(new Reply(array.getJSONObject(i)));
            }
            this.replies = replies;
        }
        this.noReadNum = CommonUtil.optInt(json, "noReadNum", 0);
    }

    public int getCommentId() {
        return this.commentId;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setReplies(List<Reply> replies) {
        this.replies = replies;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setNoReadNum(int noReadNum) {
        this.noReadNum = noReadNum;
    }

    public String getUserImg() {
        return this.userImg;
    }

    public int getResourceId() {
        return this.resourceId;
    }

    public String getResourceTitle() {
        return this.resourceTitle;
    }

    public String getContent() {
        return this.content;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<Reply> getReplies() {
        return this.replies;
    }

    public int getNoReadNum() {
        return noReadNum;
    }
}
