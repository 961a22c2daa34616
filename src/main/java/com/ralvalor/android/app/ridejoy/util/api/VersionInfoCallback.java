/*
 * Parses a JSON response body and routes it. A true "success" flag sends the "data" object to
 * onSuccess as a VersionInfo, and anything else sends the "message" text to onFailure inside an
 * IOException. Both results are posted through MainThread, so they run on the main thread after
 * invoke has returned. Malformed JSON and a missing "data" object are not reported to onFailure;
 * they leave invoke unchanged through rethrow.
 */
package com.ralvalor.android.app.ridejoy.util.api;

import com.ralvalor.android.app.ridejoy.model.calendar.VersionInfo;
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
 * Parses a response whose "data" object becomes a VersionInfo, delivered to onSuccess on the main
 * thread.
 */
final class VersionInfoCallback extends Lambda implements Function1 {
   /**
    * Receives an IOException carrying the server message when success is not true.
    */
   final Function1 onFailure;
   /**
    * Receives one VersionInfo per successful body, built on the main thread.
    */
   final Function1 onSuccess;

   VersionInfoCallback(Function1 onFailure, Function1 onSuccess) {
      super(1);
      this.onFailure = onFailure;
      this.onSuccess = onSuccess;
   }

   @Override
   public Object invoke(Object body) {
      // A non-String argument fails this cast with ClassCastException before any parsing.
      invoke((String) body);
      return Unit.INSTANCE;
   }

   public final void invoke(String body) {
      // Only parsing and posting sit inside this try. The posted tasks run later, and their
      // exceptions never pass through here.
      try {
         Intrinsics.checkParameterIsNotNull(body, "it");
         // Text that is not a JSON object throws JSONException here; the catch passes it on
         // unchanged.
         JSONObject response = new JSONObject(body);
         // A missing "success" field counts as failure, because the default passed is false.
         if(CommonUtil.optBoolean(response, "success", false)) {
            // Throws before posting if "data" is missing or not an object; that error goes to the
            // caller, not to onFailure.
            final JSONObject data = response.getJSONObject("data");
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
                  Intrinsics.checkExpressionValueIsNotNull(data, "data");
                  // Unlike the other callbacks, VersionInfo is built inside the posted task, so an
                  // error from its constructor is raised on the main thread and is not caught by
                  // the try below.
                  VersionInfoCallback.this.onSuccess.invoke(new VersionInfo(data));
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
                  // Each failure creates a fresh IOException holding only the message, with no
                  // cause.
                  VersionInfoCallback.this.onFailure.invoke(new IOException(message));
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
