/*
 * Handles push broadcasts: when a notification is opened, it parses the JSON extra carried in the
 * intent and starts a screen chosen by its numeric type, logging article opens to analytics first.
 * Any other action, or an open with an empty extra or without a context, does nothing. Exceptions
 * from parsing or from starting the activity pass through rethrow unchanged, so the catch never
 * swallows them.
 */
package com.ralvalor.android.app.ridejoy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvalor.android.app.ridejoy.activity.article.RjHomeArticleDetailActivity;
import com.ralvalor.android.app.ridejoy.activity.base.RjWelcomeActivity;
import com.ralvalor.android.app.ridejoy.activity.user.RjMyCommentsActivity;
import com.ralvalor.android.app.ridejoy.article.Article;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class RjJPushMessageReceiver extends BroadcastReceiver {

    public static final class Companion {

        private Companion() {
        }
    }

    public static final Companion companion = new Companion();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent == null) return;

            Bundle bundle = intent.getExtras();

            bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
            bundle.getString("cn.jpush.android.ALERT");
            // Of the values read here, only the JSON extra is used further; it carries the type
            // and id fields read below.
            String extra = bundle.getString("cn.jpush.android.EXTRA");
            bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            bundle.getString("cn.jpush.android.MSG_ID");

            if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction()) && !(extra == null || extra.length() == 0) && context != null) {

                JSONObject extraObject = new JSONObject(extra);

                // A missing or JSON-null type or id becomes 0, so an extra of {} leads to the
                // welcome screen.
                int type = CommonUtil.optInt(extraObject, "type", 0);
                int id = CommonUtil.optInt(extraObject, "id", 0);

                Intent targetIntent;

                // Type 1 opens an article: {"type":1,"id":42} builds an Article with id 42 and
                // records "42" as the event's articleId.
                if (type == 1) {
                    Article article = new Article();
                    article.setArticleId(id);

                    Map extraMap = new HashMap<>();
                    extraMap.put("articleId", String.valueOf(id));
                    // The event name and label read push click and article.
                    TCAgent.onEvent(context, "点击推送", "文章", extraMap);

                    targetIntent = new Intent(context, RjHomeArticleDetailActivity.class);
                    // A receiver's context is not an activity, so starting one from here needs
                    // FLAG_ACTIVITY_NEW_TASK, which every branch sets.
                    targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    targetIntent.putExtra("data", article);

                } else if (type == 2) {
                    // Type 2 opens RjMyCommentsActivity and passes no id.
                    targetIntent = new Intent(context, RjMyCommentsActivity.class);
                    targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                } else {
                    // Every other type, including 0, opens RjWelcomeActivity.
                    targetIntent = new Intent(context, RjWelcomeActivity.class);
                    targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }


                context.startActivity(targetIntent);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows the exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
