/*
 * Relays a transport-level IOException to the failure callback given by RideJoyApi.getCommentList.
 * It posts the call through MainThread.postOnMainThread instead of invoking it in place.
 */
package com.ralvalor.android.app.ridejoy.util.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.ralvalor.android.app.ridejoy.util.http.MainThread;

import java.io.IOException;

final class CommentListFailureCallback extends Lambda implements Function1 {
   final Function1 failure;

   CommentListFailureCallback(Function1 failure) {
      super(1);
      this.failure = failure;
   }

   @Override
   public Object invoke(Object error) {
      this.invoke((IOException)error);
      return Unit.INSTANCE;
   }

   public final void invoke(final IOException error) {
      // A null error throws here, before anything is posted.
      Intrinsics.checkParameterIsNotNull(error, "it");
      MainThread.postOnMainThread(new Function0<Unit>() {
         public final void run() {
            // The error is captured as final, so the posted task passes on the same exception
            // object unchanged.
            CommentListFailureCallback.this.failure.invoke(error);
         }

         @Override
         public Unit invoke() {
            this.run();
            return Unit.INSTANCE;
         }
      });
   }
}
