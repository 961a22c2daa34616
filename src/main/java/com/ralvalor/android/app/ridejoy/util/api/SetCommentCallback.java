/*
 * Handles the response body of the comment-posting endpoint by first reading its success flag. On
 * success it wraps the single data object in a Comment for the success callback. Otherwise it
 * builds an IOException from the server's message for the failure callback. RideJoyApi.setComment
 * creates it, and both outcomes go through MainThread.postOnMainThread.
 */
package com.ralvalor.android.app.ridejoy.util.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.ralvalor.android.app.ridejoy.article.Comment;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.http.MainThread;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

final class SetCommentCallback extends Lambda implements Function1 {
   final Function1 failure;
   final Function1 success;

   SetCommentCallback(Function1 failure, Function1 success) {
      super(1);
      this.failure = failure;
      this.success = success;
   }

   @Override
   public Object invoke(Object body) {
      // Untyped entry point: the argument must be a String, or the cast throws ClassCastException.
      this.invoke((String)body);
      return Unit.INSTANCE;
   }

   public final void invoke(String body) {
      try {
         Intrinsics.checkParameterIsNotNull(body, "it");
         final JSONObject json = new JSONObject(body);
         // An absent success key counts as false, so only an explicit true goes on to read data.
         if (!CommonUtil.optBoolean(json, "success", false)) {
            // The message falls back to a fixed default when the key is missing, so the failure
            // callback still gets an IOException with text.
            final String msg = CommonUtil.optString(json, "message", "未知错误");
            MainThread.postOnMainThread(new Function0<Unit>() {
               public final void run() {
                  SetCommentCallback.this.failure.invoke(new IOException(msg));
               }

               @Override
               public Unit invoke() {
                  this.run();
                  return Unit.INSTANCE;
               }
            });
         } else {
            // getJSONObject throws JSONException when data is missing or is not an object. That
            // exception is rethrown unchecked from invoke, and the failure callback is not called.
            JSONObject data = json.getJSONObject("data");
            Intrinsics.checkExpressionValueIsNotNull(data, "data");
            // The Comment is built before posting, so any error from its constructor is raised
            // here rather than inside the posted task.
            final Comment result = new Comment(data);
            MainThread.postOnMainThread(new Function0<Unit>() {
               public final void run() {
                  SetCommentCallback.this.success.invoke(result);
               }

               @Override
               public Unit invoke() {
                  this.run();
                  return Unit.INSTANCE;
               }
            });
         }
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }

   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
