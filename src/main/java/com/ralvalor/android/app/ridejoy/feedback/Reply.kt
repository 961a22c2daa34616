/*
 * Holds one reply parsed from a JSON object. It keeps fixed-position slices of the date and time
 * text, a numeric date for comparison, attached ResourceImage objects and an optional link. All
 * setters are private, so values change only in the constructor.
 */
package com.ralvalor.android.app.ridejoy.feedback

import com.ralvalor.android.app.ridejoy.article.ResourceImage
import com.ralvalor.android.app.ridejoy.util.CommonUtil
import org.json.JSONObject

/**
 * 回复
 */
class Reply() {
    var feedbackId: Int = 0
        private set

    // 内容
    var content: String? = null
        private set
    // 发表日期
    var date: String? = null
        private set
    var dateValue: Int = 0
        private set
    // 发表日期时间
    var time: String? = null
        private set

    var commentNum: Int = 0
        private set

    var status: Int = 0
        private set
    var images: List<ResourceImage>? = null
        private set
    var url: String? = null
        private set

    constructor(json: JSONObject) : this() {
        //获取ID
        feedbackId = CommonUtil.optInt(json, "id", 0)
        //获取内容
        this.content = CommonUtil.optString(json, "content", null)

        //获取发表日期
        val dateText = CommonUtil.optString(json, "date", null)
        if (dateText != null) {
            // Needs at least 10 characters or substring throws. Stripping dashes turns yyyy-MM-dd
            // text into the integer yyyyMMdd, which orders the same way the dates do.
            date = dateText.substring(0, 10)
            dateValue = date!!.replace("-", "").toInt()
        }

        //获取发表日期时间
        val timeText = CommonUtil.optString(json, "time", null)
        if (timeText != null) {
            // Needs at least 16 characters. Positions 11 to 15 hold HH:mm when the text is laid
            // out as yyyy-MM-dd HH:mm:ss.
            time = timeText.substring(11, 16)
        }

        //回复。
        this.commentNum = CommonUtil.optInt(json, "commentNum", 0)

        //获取状态
        this.status = CommonUtil.optInt(json, "status", 0)
        //获取图片信息

        val imagesArray = CommonUtil.optJSONArray(json, "images", null)
        if (imagesArray != null) {
            //创建图片
            this.images = (0..imagesArray.length() - 1).map {
                ResourceImage(imagesArray.getJSONObject(it))
            }
        }

        val urlText = CommonUtil.optString(json, "url", null)
        // 这里的 url 是可选项
        // 只有 url 以 http 开头的才有效
        if (urlText != null && urlText.startsWith("http")) {
            this.url = urlText
        }

    }
}
