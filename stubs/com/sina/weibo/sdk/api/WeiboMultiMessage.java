package com.sina.weibo.sdk.api;

/**
 * Stand-in for the old Weibo SDK's share message (no registry here serves the SDK): a text part
 * and a media part, here only the web page kind the app sends.
 */
public class WeiboMultiMessage {

    public TextObject textObject;
    /**
     * Typed BaseMediaObject in the SDK.
     */
    public WebpageObject mediaObject;
}
