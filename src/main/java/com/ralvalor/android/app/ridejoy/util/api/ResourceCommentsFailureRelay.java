/*
 * Adapts a failure callback that takes an IOException so it always runs on the main thread. invoke
 * checks the error, wraps the call to onFailure in a small FailureDelivery task and posts it
 * through MainThread. The caller returns at once, before onFailure has run.
 */
package com.ralvalor.android.app.ridejoy.util.api;

import com.ralvalor.android.app.ridejoy.util.http.MainThread;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Forwards an IOException to onFailure, always on the main thread, the same thread the response
 * callbacks deliver on.
 */
final class ResourceCommentsFailureRelay extends Lambda implements Function1 {
   /**
    * Called at most once per invoke, and only from inside the posted task.
    */
   final Function1 onFailure;

   ResourceCommentsFailureRelay(Function1 onFailure) {
      super(1);
      this.onFailure = onFailure;
   }

   @Override
   public Object invoke(Object error) {
      // Any argument other than an IOException fails here with ClassCastException.
      invoke((IOException) error);
      return Unit.INSTANCE;
   }

   public final void invoke(IOException error) {
      // A null error throws here, before anything is posted.
      Intrinsics.checkParameterIsNotNull(error, "it");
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
            ResourceCommentsFailureRelay.this.onFailure.invoke(error);
         }
      }
      // The error is captured by the local task, so the same instance reaches onFailure.
      MainThread.postOnMainThread(new FailureDelivery());
   }
}
