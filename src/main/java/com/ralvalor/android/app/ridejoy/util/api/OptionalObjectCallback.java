/*
 * Turns a raw response body into either an Article or an IOException and delivers the outcome on
 * the main thread. invoke parses the body as a JSONObject and checks its "success" flag, read with
 * a default of false. A true flag with a "data" object yields an Article for onSuccess, and a true
 * flag without data yields a failure with a fixed default message. A false flag yields a failure
 * carrying the response's "message" text. Each outcome is wrapped in a Function0 and posted
 * through MainThread.postOnMainThread, so neither callback runs on the calling thread.
 */
package com.ralvalor.android.app.ridejoy.util.api;

import com.ralvalor.android.app.ridejoy.article.Article;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.http.MainThread;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

final class OptionalObjectCallback extends Lambda implements Function1 {
   final Function1 onFailure;
   final Function1 onSuccess;

   OptionalObjectCallback(Function1 onFailure, Function1 onSuccess) {
      super(1);
      this.onFailure = onFailure;
      this.onSuccess = onSuccess;
   }

   @Override
   public Object invoke(Object body) {
      invoke((String) body);
      return Unit.INSTANCE;
   }

   public final void invoke(String body) {
      try {
         Intrinsics.checkParameterIsNotNull(body, "it");
         // A body that is not valid JSON throws here, before any branch runs or anything is
         // posted.
         JSONObject response = new JSONObject(body);
         if(CommonUtil.optBoolean(response, "success", false)) {
            // This holder lets the local delivery class read the Article built here; it is written
            // only before posting, so the posted task sees its final value.
            final Ref.ObjectRef result = new Ref.ObjectRef();
            result.element = null;
            JSONObject data = CommonUtil.optJSONObject(response, "data", null);
            if(data != null) {
               result.element = new Article(data);
            }

            // Null here means the response had no "data" object, which is reported as a failure
            // even though the success flag was true.
            if(result.element == null) {
               final class EmptyDataDelivery extends Lambda implements Function0 {
                  EmptyDataDelivery() {
                     super(0);
                  }

                  @Override
                  public Object invoke() {
                     deliverFailure();
                     return Unit.INSTANCE;
                  }

                  public final void deliverFailure() {
                     OptionalObjectCallback.this.onFailure.invoke(new IOException("未知错误"));
                  }
               }
               MainThread.postOnMainThread(new EmptyDataDelivery());
            } else {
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
                     // This branch is only reached after element was set to a new Article, so the
                     // null check that follows cannot fire here.
                     Article article = (Article)result.element;
                     if(article == null) {
                        Intrinsics.throwNpe();
                     }

                     OptionalObjectCallback.this.onSuccess.invoke(article);
                  }
               }
               MainThread.postOnMainThread(new ResultDelivery());
            }
         } else {
            // The message is read before posting, so the failure delivered later carries the
            // server's text, or the default string when the field is absent.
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
                  OptionalObjectCallback.this.onFailure.invoke(new IOException(message));
               }
            }
            MainThread.postOnMainThread(new FailureDelivery());
         }
      } catch (Throwable error) {
         // Reaching here means no delivery was posted, so the exception goes to the caller's
         // thread instead of onFailure.
         throw rethrow(error);
      }

   }

   // Rethrows checked exceptions (such as JSON errors) unchanged, without declaring them.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
