/*
 * Represents the signed-in user, built either from a server JSON object or from SharedPreferences.
 * saveToPreferences writes a subset of fields, loadFromPreferences rebuilds a User from them, and
 * clearPreferences wipes the store. All three reach the store through AppPreferences.PrefsInstance
 * and throw a NullPointerException if it returns null. Derived getters turn the gender code, VIP
 * status and phone number into display values.
 */
package com.ralvalor.android.app.ridejoy.user

import com.ralvalor.android.app.ridejoy.util.CommonUtil
import com.ralvalor.android.app.ridejoy.util.prefs.AppPreferences
import org.json.JSONObject

/**
 * 用户
 */
class User() {
    var userId: Int = 0

    var name: String? = null

    var gender: Int = -1

    // 图像网址
    var portraitUrl: String? = null

    // VIP状态
    var vipStatus: Int = 0
        private set

    // VIP等级
    var vipLevel: Int = 0

    // VIP过期时间戳
    var vipExpireTimestamp: Long = 0

    // 手机号
    var phoneNumber: String? = null

    /** 个人描述  */
    var description: String? = null

    // 生日
    // 例如 19910101
    var birthDate: Int = 0

    // 是否vip
    // 判断逻辑为 vipStatus 在 1 到 3 之间
    val isVip: Boolean
        get() = vipStatus in 1..3

    // 性别
    val genderText: String
        get() {
            // Codes 0 and 1 map to fixed labels. The -1 default for a missing gender, or any other
            // code, gives an empty string.
            when (gender) {
                0 -> return "男"
                1 -> return "女"
                else -> return ""
            }
        }

    // 隐藏手机号中间四位
    val maskedPhone: String
        get() {
            val phone = phoneNumber
            if (phone == null || phone.length != 11) return ""

            // Keeps the first three and last four digits, so 12345678901 becomes 123****8901. A
            // null number, or one not exactly 11 characters, gives an empty string.
            return phone.substring(0, 3) + "****" + phone.substring(7, 11)
        }

    /**
     * userId is read from "id". While it is 0, saveToPreferences writes nothing.
     */
    constructor(json: JSONObject) : this() {
        // The constructor never reads vipLevel, so it stays 0 unless assigned later.
        this.userId = CommonUtil.optInt(json, "id", 0)
        // 用户昵称
        name = CommonUtil.optString(json, "name", null)
        // 性别，为空时返回-1
        this.gender = CommonUtil.optInt(json, "gender", -1)
        // 头像
        this.portraitUrl = CommonUtil.optString(json, "img", null)
        // 电话
        this.phoneNumber = CommonUtil.optString(json, "loginName", null)
        /** 描述  */
        this.description = CommonUtil.optString(json, "description", null)
        // 生日
        val birthdayText = CommonUtil.optString(json, "birthday", null)
        // birthDate holds yyyyMMdd as an integer. A non-numeric prefix throws
        // NumberFormatException.
        if (birthdayText != null && birthdayText.length >= 10) {
            val date = birthdayText.substring(0, 10)
            // For text starting yyyy-MM-dd this yields yyyyMMdd as an integer. Text shorter than
            // 10 characters leaves birthDate at 0.
            this.birthDate = date.replace("-", "").toInt()
        }
        // Vip 状态
        vipStatus = CommonUtil.optInt(json, "vipStatus", 0)
        // VIP过期时间戳
        vipExpireTimestamp = CommonUtil.optLong(json, "vipLostDate", 0)
    }

    fun saveToPreferences() {
        if (userId <= 0) return

        // 保存用户信息
        val preferences = AppPreferences.PrefsInstance.getPreferences()!!
        val editor = preferences.edit()
        editor.putInt("userId", userId)
        editor.putInt("gender", gender)
        editor.putInt("vipLevel", vipLevel)
        editor.putLong("vipExpireTimestamp", vipExpireTimestamp)

        // Null or empty strings are skipped rather than removed, so a value stored by an earlier
        // save stays in place.
        if (!portraitUrl.isNullOrEmpty())
            editor.putString("portraitUrl", portraitUrl)
        if (!name.isNullOrEmpty())
            editor.putString("name", name)
        if (!phoneNumber.isNullOrEmpty())
            editor.putString("phoneNumber", phoneNumber)

        // apply() writes asynchronously. description, vipStatus and birthDate are never saved.
        editor.apply()
    }

    fun clearPreferences() {
        val preferences = AppPreferences.PrefsInstance.getPreferences()!!
        val editor = preferences.edit()
        // clear() removes every key in the store, whatever wrote it, so loadFromPreferences
        // returns null afterwards.
        editor.clear()
        editor.apply()
    }

    companion object {
        fun loadFromPreferences(): User? {
            val user = User()
            val preferences = AppPreferences.PrefsInstance.getPreferences()!!

            // Only the presence of userId decides the result. Saves skip ids of 0 or less, so a
            // user appears here only after a positive id was saved.
            if (!preferences.contains("userId")) return null

            user.userId = preferences.getInt("userId", 0)
            user.name = preferences.getString("name", null)
            user.gender = preferences.getInt("gender", -1)
            user.portraitUrl = preferences.getString("portraitUrl", null)
            user.vipLevel = preferences.getInt("vipLevel", 0)
            user.vipExpireTimestamp = preferences.getLong("vipExpireTimestamp", 0)
            // vipStatus keeps its default of 0, so isVip is always false for a user loaded here.
            // description and birthDate also keep their defaults.
            user.phoneNumber = preferences.getString("phoneNumber", null)
            return user
        }
    }
}
