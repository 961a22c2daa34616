/*
 * Parses a JSON response body and routes it. When the "success" flag is true, the "data" object
 * becomes a Reply for onSuccess. Otherwise the "message" text is wrapped in an IOException for
 * onFailure. Both deliveries are posted through MainThread, so they run later on the main thread
 * and never inside this call. Parse errors are not sent to onFailure; they leave invoke unchanged
 * through rethrow.
 */
package com.ralvalor.android.app.ridejoy.util.api;

import com.ralvalor.android.app.ridejoy.article.Reply;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.http.MainThread;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

/**
 * Turns a response body into one Reply or an IOException, and always hands either result to
 * onSuccess or onFailure on the main thread.
 */
final class SetReplyCallback extends Lambda implements Function1 {
   /**
    * Receives an IOException built from the server's message when success is not true.
    */
   final Function1 onFailure;
   /**
    * Receives the parsed Reply, at most once per body.
    */
   final Function1 onSuccess;

   SetReplyCallback(Function1 onFailure, Function1 onSuccess) {
      super(1);
      this.onFailure = onFailure;
      this.onSuccess = onSuccess;
   }

   @Override
   public Object invoke(Object body) {
      // A non-String argument fails here with ClassCastException; Unit is returned only to satisfy
      // Function1.
      invoke((String) body);
      return Unit.INSTANCE;
   }

   public final void invoke(String body) {
      // The catch covers only parsing and posting. Exceptions from onSuccess or onFailure happen
      // later on the main thread, outside this try.
      try {
         Intrinsics.checkParameterIsNotNull(body, "it");
         // Text that is not a JSON object throws JSONException here, which the catch rethrows
         // unchanged.
         JSONObject response = new JSONObject(body);
         // A body with no "success" field counts as a failure, since the default passed is false.
         if(CommonUtil.optBoolean(response, "success", false)) {
            // Throws if "data" is missing or not an object; that error is rethrown to the caller
            // and onFailure is not called.
            JSONObject data = response.getJSONObject("data");
            Intrinsics.checkExpressionValueIsNotNull(data, "data");
            // Built before posting, so a bad reply object fails on the calling thread, not on the
            // main thread.
            final Reply reply = new Reply(data);
            final class ResultDelivery extends Lambda implements Function0 {
               ResultDelivery() {
                  super(0);
               }

               @Override
               public Object invoke() {
                  deliverResult();
                  return Unit.INSTANCE;
               }

               public final void deliverResult() {
                  SetReplyCallback.this.onSuccess.invoke(reply);
               }
            }
            MainThread.postOnMainThread(new ResultDelivery());
         } else {
            // The fixed text is used only when CommonUtil.optString finds no message.
            final String message = CommonUtil.optString(response, "message", "未知错误");
            final class FailureDelivery extends Lambda implements Function0 {
               FailureDelivery() {
                  super(0);
               }

               @Override
               public Object invoke() {
                  deliverFailure();
                  return Unit.INSTANCE;
               }

               public final void deliverFailure() {
                  // A fresh IOException is created for each failure, carrying only the message and
                  // no cause.
                  SetReplyCallback.this.onFailure.invoke(new IOException(message));
               }
            }
            MainThread.postOnMainThread(new FailureDelivery());
         }
      } catch (Throwable error) {
         // rethrow always throws; the outer throw only tells the compiler this path ends.
         throw rethrow(error);
      }

   }

   // Rethrows checked exceptions (such as JSON errors) unchanged, without declaring them.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
