/*
 * Interprets a JSON response body for a status request and posts exactly one callback through
 * MainThread.postOnMainThread. A true "success" field sends onSuccess the boolean fixed at
 * construction. Anything else sends onFailure an IOException carrying the response's message. The
 * parsing itself runs on the calling thread, and only the callback is deferred. Errors thrown
 * while parsing go back to the caller instead of becoming a callback.
 */
package com.ralvalor.android.app.ridejoy.util.api;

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
 * Reports only whether a request succeeded; the body's "data" is never read.
 */
final class CollectionStatusCallback extends Lambda implements Function1 {
   /**
    * Receives an IOException whose message is the response's "message" field or the fallback text.
    */
   final Function1 onFailure;
   /**
    * Receives a Boolean boxed from value, never one read from the body.
    */
   final Function1 onSuccess;
   /**
    * Passed to onSuccess as is. The response cannot change it, so the delivered true or false is
    * fixed at construction.
    */
   final boolean value;

   CollectionStatusCallback(Function1 onFailure, Function1 onSuccess, boolean value) {
      super(1);
      this.onFailure = onFailure;
      this.onSuccess = onSuccess;
      this.value = value;
   }

   /**
    * Kotlin Function1 entry point; a non-String argument fails the cast with ClassCastException
    * before any parsing.
    */
   @Override
   public Object invoke(Object body) {
      invoke((String) body);
      return Unit.INSTANCE;
   }

   public final void invoke(String body) {
      try {
         Intrinsics.checkParameterIsNotNull(body, "it");
         // Parsing runs on the calling thread, so a malformed body throws before anything is
         // posted.
         JSONObject response = new JSONObject(body);
         // A missing "success" field counts as failure, because the default passed is false.
         if(CommonUtil.optBoolean(response, "success", false)) {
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
                  CollectionStatusCallback.this.onSuccess.invoke(Boolean.valueOf(CollectionStatusCallback.this.value));
               }
            }
            // onSuccess runs from the posted task, not inside this call.
            MainThread.postOnMainThread(new ResultDelivery());
         } else {
            // With no message in the response, onFailure gets the fixed fallback text.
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
                  CollectionStatusCallback.this.onFailure.invoke(new IOException(message));
               }
            }
            MainThread.postOnMainThread(new FailureDelivery());
         }
      } catch (Throwable error) {
         // A null body or malformed JSON ends here; rethrow always throws, so onFailure is not
         // called for them.
         throw rethrow(error);
      }

   }

   // Rethrows checked exceptions (such as JSON errors) unchanged, without declaring them.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // Because T is inferred at the call site as an unchecked type, Java allows throwing a
      // checked exception here; the RuntimeException result is never returned.
      throw (T) thrown;
   }
}
