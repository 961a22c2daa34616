/*
 * Builds the request bodies for the user account operations and sends each one through
 * ApiClient.instance.post. Every method turns its arguments into a JSONObject string, or sends an
 * empty string when there is nothing to send. It then passes a matching Response handler, which
 * reads the body string, and an Error handler, which takes an IOException. The caller's failure
 * lambda goes to both handlers, so it receives both server rejections and IOExceptions. Results
 * reach callers only through the lambdas; the object holds no fields and no method returns a
 * value.
 */
package com.ralvalor.android.app.ridejoy.util.net.user

import com.ralvalor.android.app.ridejoy.user.User
import com.ralvalor.android.app.ridejoy.util.http.ApiClient

import java.io.IOException

import org.json.JSONObject

object UserApi {
    /**
     * Sends the account under the key loginName and the password under the key password. On
     * success, the data string from the reply is handed to success.
     */
    fun login(account: String, pwd: String, success: ((String) -> Unit), failure: ((IOException) -> Unit)) {

        val param = JSONObject().apply {
            put("loginName", account)
            put("password", pwd)
        }
        // LoginResponse takes failure first, so the arguments are in the order (failure, success),
        // unlike most other handlers here.
        ApiClient.instance.post("api/user/login", param.toString(), LoginResponse(failure, success), LoginError(failure))
    }

    fun logout(success: (() -> Unit), failure: ((IOException) -> Unit)) {
        // No request fields are sent, so the body is an empty string rather than "{}".
        // LogoutResponse also takes failure first.
        ApiClient.instance.post("api/user/closeToken", "",
                LogoutResponse(failure, success), LogoutError(failure))
    }

  fun getUserInfo(success: ((User) -> Unit), failure: ((IOException) -> Unit)) {
      // Also sends an empty body. UserInfoResponse builds a User from the reply's data object
      // before calling success.
      ApiClient.instance.post("api/user/getUserInfoById", "",
              UserInfoResponse(success, failure), UserInfoError(failure))
  }
    
    /*
     * 验证密码
     * */
    fun verifyPassword(password: String, success: ((String) -> Unit), failure: ((IOException) -> Unit)) {
        // The password goes under the key password. Whatever the reply carries in data is passed
        // to success as a string.
        val param = JSONObject().apply {
            put("password", password)
        }
        ApiClient.instance.post("api/user/checkPassword", param.toString(),
                PasswordCheckResponse(success, failure), PasswordCheckError(failure))
    }
    
    /*
     * 设置头像
     * */
    fun setAvatar(url: String, success: (() -> Unit), failure: ((IOException) -> Unit)) {
        // setAvatar, modifyName, modifyGender, modifyBirthday and setDescription all post to
        // api/user/setUserInfoById. Each sends a single field, here img, so each call changes one
        // attribute at a time.
        val param = JSONObject().apply {
            put("img", url)
        }
        ApiClient.instance.post("api/user/setUserInfoById", param.toString(),
                AvatarResponse(success, failure), AvatarError(failure))
    }
    
    /*
     * 设置注册id
     * */
    fun setRegistrationId(rid: String, success: (() -> Unit), failure: ((IOException) -> Unit)) {
        // Sends rid under the key registrationId.
        val param = JSONObject().apply {
            put("registrationId", rid)
        }
        ApiClient.instance.post("api/user/setRegistrationId", param.toString(),
                RegistrationIdResponse(success, failure), RegistrationIdError(failure))
    }
    
    /*
     * 获取验证码
     * */
    fun sendAuthCode(mobile: String, success: ((String) -> Unit), failure: ((IOException) -> Unit)) {
        // The mobile number is sent under the key loginName, not tel. AuthCodeResponse always
        // calls success with "".
        val param = JSONObject().apply {
            put("loginName", mobile)
        }
        ApiClient.instance.post("api/user/view/code", param.toString(),
                AuthCodeResponse(success, failure), AuthCodeError(failure))
    }
    
    /*
     * 注册
     * */
    fun register(account: String, authCode: String, pwd: String, success: (() -> Unit), failure: ((IOException) -> Unit)) {

        // The same phone value that login sends as loginName is sent here as tel, and the code
        // goes under code. RegisterResponse takes failure first.
        val param = JSONObject().apply {
            put("tel", account)
            put("password", pwd)
            put("code", authCode)
        }
        ApiClient.instance.post("api/user/register", param.toString(), RegisterResponse(failure, success), RegisterError(failure))
    }
    
    /*
     * 修改昵称
     * */
    fun modifyName(name: String, success: (() -> Unit), failure: ((IOException) -> Unit)) {

        // One field, name, is sent to the shared setUserInfoById path.
        val param = JSONObject().apply {
            put("name", name)
        }
        ApiClient.instance.post("api/user/setUserInfoById", param.toString(), NameResponse(success, failure), NameError(failure))
    }
    
    /*
     * 修改性别
     * */
    fun modifyGender(gender: Int, success: (() -> Unit), failure: ((IOException) -> Unit)) {

        // The gender is sent as a string, not a number: 1 becomes "1".
        val param = JSONObject().apply {
            put("gender", gender.toString())
        }
        ApiClient.instance.post("api/user/setUserInfoById", param.toString(), GenderResponse(success, failure), GenderError(failure))
    }
    
    /*
     * 修改生日
     * */
    fun modifyBirthday(birthday: String, success: (() -> Unit), failure: ((IOException) -> Unit)) {

        // The birthday string is sent as given, under bornDay; no format is checked here.
        val param = JSONObject().apply {
            put("bornDay", birthday)
        }
        ApiClient.instance.post("api/user/setUserInfoById", param.toString(), BirthdayResponse(success, failure), BirthdayError(failure))
    }
    
    /*
     * 发送验证码
     * */
    fun sendNewTelAuthCode(mobile: String, success: ((String) -> Unit), failure: ((IOException) -> Unit)) {
        // Same key as sendAuthCode (loginName) but a different path.
        val param = JSONObject().apply {
            put("loginName", mobile)
        }
        ApiClient.instance.post("api/user/view/code/validate/new", param.toString(),
                NewTelCodeResponse(success, failure), NewTelCodeError(failure))
    }
    
    /*
     * 设置描述
     * */
    fun setDescription(description: String, success: (() -> Unit), failure: ((IOException) -> Unit)) {

        // The description is sent under the key desc.
        val param = JSONObject().apply {
            put("desc", description)
        }
        ApiClient.instance.post("api/user/setUserInfoById", param.toString(), DescriptionResponse(success, failure), DescriptionError(failure))
    }
    
    /*
     *校验密码验证码
     * */
    fun verifyPasswordCode(mobile: String, authCode: String, success: ((String) -> Unit), failure: ((IOException) -> Unit)) {
        // The mobile number goes under loginName and the code under code. The reply's data string
        // is handed to success.
        val param = JSONObject().apply {
            put("loginName", mobile)
            put("code", authCode)
        }
        ApiClient.instance.post("api/user/check/password/code", param.toString(),
                PasswordCodeResponse(success, failure), PasswordCodeError(failure))
    }
    
    /*
     *通过手机修改密码
     * */
    fun resetPasswordByTel(mobile: String, password: String, validateCode: String, success: (() -> Unit), failure: ((IOException) -> Unit)) {
        // Three fields are sent: tel, newPassword and validateCode. The caller must provide
        // validateCode; this method does not fetch it.
        val param = JSONObject().apply {
            put("tel", mobile)
            put("newPassword", password)
            put("validateCode", validateCode)
        }
        ApiClient.instance.post("api/user/update/password/by/tel", param.toString(),
                ResetPasswordResponse(success, failure), ResetPasswordError(failure))
    }
    
    /*
     * 修改密码
     * */
    fun changePassword(originPassword: String, newPassword: String, success: (() -> Unit), failure: ((IOException) -> Unit)) {

        // Both the new and the old password are sent in one body, under newPassword and
        // oldPassword.
        val param = JSONObject().apply {
            put("newPassword", newPassword)
            put("oldPassword", originPassword)
        }
        ApiClient.instance.post("api/user/update/password", param.toString(), PasswordChangeResponse(success, failure), PasswordChangeError(failure))
    }
    
    /*
     * 更换手机号
     * */
    fun changeTel(mobile: String, authCode: String, validateCode: String, success: (() -> Unit), failure: ((IOException) -> Unit)) {
        // newTel, code and validateCode are all sent together, so the caller must have the codes
        // before calling.
        val param = JSONObject().apply {
            put("newTel", mobile)
            put("code", authCode)
            put("validateCode", validateCode)
        }
        ApiClient.instance.post("api/user/changeTel", param.toString(),
                TelChangeResponse(success, failure), TelChangeError(failure))
    }
    
    /*
     * 获取验证码（更换手机号）
     * */
    fun sendTelChangeCode(mobile: String, success: ((String) -> Unit), failure: ((IOException) -> Unit)) {
        // Unlike sendNewTelAuthCode, the number goes under newTel. TelChangeCodeResponse always
        // calls success with "".
        val param = JSONObject().apply {
            put("newTel", mobile)
        }
        ApiClient.instance.post("api/user/changeTelValidateCode", param.toString(),
                TelChangeCodeResponse(success, failure), TelChangeCodeError(failure))
    }

}
