/*
 * Handles a JSON response string for a comment list and posts exactly one callback through
 * MainThread.postOnMainThread. When "success" is true, it reads the "data" array, converts each
 * element into a Comment, and posts the complete list to onSuccess. Otherwise it posts an
 * IOException carrying the response message to onFailure. Parsing and conversion run on the
 * calling thread, and JSON errors are rethrown from invoke instead of reaching a callback.
 */
package com.ralvalor.android.app.ridejoy.util.api;

import com.ralvalor.android.app.ridejoy.article.Comment;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.http.MainThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a "data" array into a list of Comment objects in array order, delivered to onSuccess on
 * the main thread.
 */
final class ResourceCommentsCallback extends Lambda implements Function1 {
   /**
    * Receives an IOException built from the response's message or the fallback text.
    */
   final Function1 onFailure;
   /**
    * Receives the complete List of Comment objects.
    */
   final Function1 onSuccess;

   ResourceCommentsCallback(Function1 onFailure, Function1 onSuccess) {
      super(1);
      this.onFailure = onFailure;
      this.onSuccess = onSuccess;
   }

   /**
    * Function1 entry point; a non-String argument fails the cast with ClassCastException.
    */
   @Override
   public Object invoke(Object body) {
      invoke((String) body);
      return Unit.INSTANCE;
   }

   public final void invoke(String body) {
      try {
         // A null body throws here and, like parse errors, leaves through the catch without a
         // callback.
         Intrinsics.checkParameterIsNotNull(body, "it");
         JSONObject response = new JSONObject(body);
         // A missing "success" field counts as false, so only an explicit true reaches the data
         // array.
         if(CommonUtil.optBoolean(response, "success", false)) {
            // Throws if "data" is missing or not an array; the error is rethrown to the caller and
            // onFailure is not called.
            JSONArray items = response.getJSONArray("data");
            // Raw list; it holds only Comment objects, added below in array order.
            final List comments = new ArrayList();

            // Indices run from 0 up to length, end excluded: a 3-element array gives 0, 1, 2. An
            // empty array yields an empty list passed to onSuccess, not a failure.
            Iterable<Integer> indices = RangesKt.until(0, items.length());
            // The size is only a starting capacity; the list grows as needed.
            Collection<JSONObject> objects = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
            Iterator<Integer> iterator = indices.iterator();
            while (iterator.hasNext()) {
               // The cast holds because an int range iterates with an IntIterator. An element that
               // is not an object throws here, before any Comment is built.
               objects.add(items.getJSONObject(((IntIterator) iterator).nextInt()));
            }
            for (JSONObject item : objects) {
               Intrinsics.checkExpressionValueIsNotNull(item, "it");
               // Built on the calling thread, so one bad element aborts the whole list and nothing
               // is delivered.
               comments.add(new Comment(item));
            }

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
                  ResourceCommentsCallback.this.onSuccess.invoke(comments);
               }
            }
            // The list is complete before posting and is not changed here afterwards.
            MainThread.postOnMainThread(new ResultDelivery());
         } else {
            // With no "message" field in the body, the fixed fallback text becomes the exception
            // message.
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
                  // message is captured when FailureDelivery is created, so the posted task does
                  // not read response.
                  ResourceCommentsCallback.this.onFailure.invoke(new IOException(message));
               }
            }
            MainThread.postOnMainThread(new FailureDelivery());
         }
      } catch (Throwable error) {
         // rethrow never returns; the throw keyword only tells Java this path ends.
         throw rethrow(error);
      }

   }

   // Rethrows checked exceptions (such as JSON errors) unchanged, without declaring them.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // T is inferred as unchecked at the call site, so a checked exception leaves without a
      // throws clause.
      throw (T) thrown;
   }
}
