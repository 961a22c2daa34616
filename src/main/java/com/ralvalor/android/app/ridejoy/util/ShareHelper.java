/*
 * Shares text or web pages to Weibo and to WeChat chats or the WeChat timeline on behalf of one
 * activity. Weibo shares go through a WbShareHandler, and the outcome arrives when the activity
 * passes the result intent to handleWeiboResult, which calls back into this object's onWbShare
 * methods to show a toast. WeChat shares build a SendMessageToWX request, register the app id, set
 * a scene and send the request. Companion.install sets up the Weibo SDK with the app key and
 * redirect page, and unregister detaches the WeChat API.
 */
package com.ralvalor.android.app.ridejoy.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.ralvalor.android.app.ridejoy.R;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class ShareHelper  implements WbShareCallback {


    public static final class Companion {

        /**
         * Application-wide setup of the Weibo SDK, separate from any ShareHelper instance.
         */
        public final void install(Context context) {
            WbSdk.install(context,
                    new AuthInfo(context,  "YOUR_WEIBO_APP_KEY",
                            "https://api.weibo.com/oauth2/default.html",
                            ""));
        }
        private Companion() {
        }

    }

    public static final Companion companion = new Companion();
    /**
     * Both SDK handles are built from the activity in the constructor and live as long as this
     * helper.
     */
    private final WbShareHandler weiboShareHandler;
    private final IWXAPI wxApi;
    private final Activity activity;

    private TextObject buildTextObject(String title) {
        TextObject textObject = new TextObject();
        textObject.text = title;

        return textObject;
    }

    private WebpageObject buildWebpageObject(String title,
                                            String description,
                                            String actionUrl) {
        WebpageObject mediaObject = new WebpageObject();
        // Each web page object gets a fresh GUID.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;
        // The same raw thumbnail resource is decoded for every web page share, to Weibo and to
        // WeChat.
        mediaObject.setThumbImage(BitmapFactory.decodeResource(this.activity.getResources(), R.raw.ridejoy_share_thumb));
        mediaObject.actionUrl = actionUrl;

        return mediaObject;
    }

    private SendMessageToWX.Req buildWxTextReq(String title) {
        // Registration with WeChat is repeated on every request build rather than done once.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        WXTextObject mediaObject = new WXTextObject();
        mediaObject.text = title;

        WXMediaMessage msg = new WXMediaMessage(mediaObject);
        msg.description = title;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag carries the current time in milliseconds; text requests use the same
        // webpage prefix as page requests.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;

        return req;
    }

    private SendMessageToWX.Req buildWxWebpageReq(String title,
                                                  String desc,
                                                  String webpageUrl){
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        WXWebpageObject mediaObject = new WXWebpageObject();
        mediaObject.webpageUrl = webpageUrl;

        WXMediaMessage msg = new WXMediaMessage(mediaObject);
        msg.title = title;
        msg.description = "领骑，自行车媒体";
        msg.setThumbImage(BitmapFactory.decodeResource(this.activity.getResources(), R.raw.ridejoy_share_thumb));

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;

        return req;
    }

    /**
     * Detaches the WeChat API created in the constructor.
     */
    public final void unregister(){
        wxApi.unregisterApp();
    }

    /**
     * Takes the intent that the Weibo client returns to the activity; the handler reads the
     * outcome and calls onWbShareSuccess, onWbShareFail or onWbShareCancel on this object.
     */
    public final void handleWeiboResult(Intent intent) {
        weiboShareHandler.doResultIntent(intent, this);
    }

    public final void shareTextToWeibo(String title) {
        // Registers with Weibo before each share and sets the progress colour to opaque light
        // blue.
        weiboShareHandler.registerApp();
        weiboShareHandler.setProgressColor(Color.parseColor("#ff33b5e5"));
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = this.buildTextObject(title);
        weiboShareHandler.shareMessage(message, false);
    }

    public final void shareWebpageToWeibo(String title, String desc, String url){
        weiboShareHandler.registerApp();
        weiboShareHandler.setProgressColor(Color.parseColor("#ff33b5e5"));
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.mediaObject = this.buildWebpageObject(title, desc, url);
        weiboShareHandler.shareMessage(message, false);
    }

    public final void shareTextToWechatSession(String title) {
        SendMessageToWX.Req req = this.buildWxTextReq(title);
        // The session scene sends to a chat, while the timeline methods below use the timeline
        // scene to post to the user's feed.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    public final void shareWebpageToWechatSession(String title, String desc, String url) {
        SendMessageToWX.Req req = this.buildWxWebpageReq(title, desc, url);
        req.scene = SendMessageToWX.Req.WXSceneSession;
        this.wxApi.sendReq(req);
    }

    public final void shareTextToWechatTimeline(String title) {
        SendMessageToWX.Req req = this.buildWxTextReq(title);
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        this.wxApi.sendReq(req);
    }

    public final void shareWebpageToWechatTimeline(String title, String desc, String url) {
        SendMessageToWX.Req req = this.buildWxWebpageReq(title, desc, url);
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        this.wxApi.sendReq(req);
    }

    /**
     * The Weibo outcome callbacks, reached through handleWeiboResult, show toasts reading share
     * cancelled, share failed or share succeeded.
     */
    @Override
    public void onWbShareCancel() {
        CommonUtil.showToast(this.activity, "分享取消");
    }

    @Override
    public void onWbShareFail() {
        CommonUtil.showToast(this.activity, "分享失败");
    }

    @Override
    public void onWbShareSuccess() {
        CommonUtil.showToast(this.activity, "分享成功");
    }

    /**
     * Ties both SDK handles to the given activity, which also supplies the resources for
     * thumbnails and the context for toasts.
     */
    public ShareHelper(Activity context) {

        activity = context;
        weiboShareHandler = new WbShareHandler(this.activity);
        wxApi = WXAPIFactory.createWXAPI(this.activity, "YOUR_WECHAT_APP_ID");
    }

}
