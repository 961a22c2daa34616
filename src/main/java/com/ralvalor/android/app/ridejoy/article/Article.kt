/*
 * Models one news article built from a server JSON object. The secondary constructor reads each
 * field through CommonUtil's opt helpers with 0, false or null defaults, so absent keys fall back
 * to defaults. Most fields have private setters and stay fixed after parsing, while the counters,
 * the praise and collect flags and the video size stay writable. Raw HTML is normalised, the video
 * length in seconds becomes mm:ss text, and image entries become ResourceImage objects.
 */
package com.ralvalor.android.app.ridejoy.article

import com.ralvalor.android.app.ridejoy.util.CommonUtil
import org.json.JSONObject
import java.io.Serializable

/**
 * 资讯文章
 */
class Article() : Serializable {
    // 标识
    var articleId: Int = 0

    /**
     * Raw seconds behind videoDuration, changed only through setVideoSeconds.
     */
    private var videoSeconds: Int = 0

    // 标题
    var title: String? = null
        private set
    // 发表时间戳
    var timestamp: Long = 0
        private set



    // 简介
    var description: String? = null
        private set
    // 所属板块
    var moduleId: Int = 0
        private set
    var moduleName: String? = null
        private set
    // 作者
    var publisher: String? = null
        private set
    // 类型
    var type: Int = 0
        private set
    // 状态
    var status: Int = 0
        private set
    // 阅读数
    var readNum: Int = 0
        private set
    // 点赞数
    var praiseNum: Int = 0
    // 评论数
    var commentNum: Int = 0
    // 收藏数
    var collectNum: Int = 0
    // 是否点赞
    var isPraised: Boolean = false
    // 是否收藏过
    var isCollected: Boolean = false
    // 是否VIP
    var isVip: Boolean = false
        private set
    // H5网页
    var h5Content: String? = null
        private set
    // H5网页地址
    var shareUrl: String? = null
        private set
    var videoUrl: String? = null
        private set
    // 视频长度。
    var videoLength: Int = 0
    // 视频高度
    var videoHeight: Int = 0

    var videoDuration: String? = null
        private set

    // 包含的图片
    var images: List<ResourceImage>? = null
        private set

    /**
     * Keeps videoSeconds and videoDuration in step by zero-padding minutes and seconds to two
     * digits each. For example, 125 gives 02:05, 45 gives 00:45 and 0 gives 00:00. 6000 gives
     * 100:00 because minutes are not capped.
     */
    fun setVideoSeconds(totalSeconds: Int) {
        videoSeconds = totalSeconds
        videoDuration = if (videoSeconds >= 60) {
            val minutes = videoSeconds / 60
            val seconds = videoSeconds - minutes * 60
            val mm = if (minutes < 10) "0$minutes" else "" + minutes
            val ss = if (seconds < 10) "0$seconds" else "" + seconds
            "$mm:$ss"
        } else {
            "00:" + if (videoSeconds < 10) "0$videoSeconds" else "" + videoSeconds.toString()
        }
    }



    /**
     * Every key is optional. The isPraise, isCollection and isVip flags become true for any
     * non-zero value. setVideoSeconds is always called, so videoDuration is never null once this
     * constructor finishes.
     */
    constructor(json: JSONObject) : this() {
        // 文章ID
        articleId = CommonUtil.optInt(json, "id", 0)
        // 标题
        title = CommonUtil.optString(json, "title", null)
        // 描述
        description = CommonUtil.optString(json, "description", null)
        // 所属板块
        moduleId = CommonUtil.optInt(json, "moduleId", 0)
        moduleName = CommonUtil.optString(json, "moduleName", null)
        // 时间戳
        timestamp = CommonUtil.optLong(json, "timestamp", 0)
        // 作者
        publisher = CommonUtil.optString(json, "publisher", null)
        // 类型
        type = CommonUtil.optInt(json, "type", 0)
        // 状态
        status = CommonUtil.optInt(json, "status", 0)
        // 点赞
        isPraised = CommonUtil.optInt(json, "isPraise", 0) != 0
        // 收藏
        isCollected = CommonUtil.optInt(json, "isCollection", 0) != 0
        // 阅读数
        readNum = CommonUtil.optInt(json, "readNum", 0)
        // 点赞数
        praiseNum = CommonUtil.optInt(json, "praiseNum", 0)
        // 评论数
        commentNum = CommonUtil.optInt(json, "commentNum", 0)
        // 收藏数
        collectNum = CommonUtil.optInt(json, "collectNum", 0)
        // H5网页
        var content = CommonUtil.optString(json, "h5Content", null)
        // With no h5Content key the field stays null and no wrapping happens.
        if (content != null) {
            // Removes every backslash, so an escaped quote written as \" becomes a bare quote.
            // Trimming afterwards lets the DOCTYPE check see the first visible character.
            content = content.replace("\\", "")
            content = content.trim()
            // The check is case-sensitive, so text starting with a lowercase <!doctype is also
            // wrapped. For example, <p>a</p> becomes <!DOCTYPE html><html><p>a</p></html>.
            if (!content.startsWith("<!DOCTYPE")) {
                content = "<!DOCTYPE html><html>" + content + "</html>"
            }

            h5Content = content
        }

        // H5网页地址
        shareUrl = CommonUtil.optString(json, "shareUrl", null)

        // 多少秒
        setVideoSeconds(CommonUtil.optInt(json, "videoTimeLong", 0))
        // 视频地址
        videoUrl = CommonUtil.optString(json, "videoUrl", null)
        // 视频长度。
        videoLength = CommonUtil.optInt(json, "videoLength", 0)
        videoHeight = CommonUtil.optInt(json, "videoHeight", 0)

        // 获取图片信息
        val imagesArray = CommonUtil.optJSONArray(json, "imageVos", null)
        if (imagesArray != null) {
            // 创建图片
            val imageList = (0..imagesArray.length() - 1).map {
                // getJSONObject throws JSONException if an entry is not an object, which aborts
                // the whole constructor.
                ResourceImage(imagesArray.getJSONObject(it))
            }

            // 只有数组长度大于0时才设置。
            if (imageList.size > 0) {
                // An empty array leaves images null, so callers see either null or a non-empty
                // list.
                images = imageList
            }
        }

        // 获取是否VIP
        isVip = CommonUtil.optInt(json, "isVip", 0) != 0
    }

    companion object {

    }
}
