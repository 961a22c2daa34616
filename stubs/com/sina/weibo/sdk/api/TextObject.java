package com.sina.weibo.sdk.api;

/**
 * Stand-in for the old Weibo SDK's text message part (no registry here serves the SDK).
 */
public class TextObject {

    public String text;
}
