/*
 * Turns a JSON response body from the comment-list endpoint into a list of Comment objects. It
 * then delivers that list to the success callback, or delivers an IOException carrying the
 * server's message to the failure callback. RideJoyApi.getCommentList creates it together with
 * CommentListFailureCallback and passes both to ApiClient. Both outcomes are posted through
 * MainThread.postOnMainThread rather than invoked in place.
 */
package com.ralvalor.android.app.ridejoy.util.api;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.RangesKt;

import com.ralvalor.android.app.ridejoy.article.Comment;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.http.MainThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CommentListCallback extends Lambda implements Function1 {
   final Function1 failure;
   final Function1 success;

   CommentListCallback(Function1 failure, Function1 success) {
      // Arity 1 for the Kotlin Lambda base: the single argument is the response body.
      super(1);
      this.failure = failure;
      this.success = success;
   }

   @Override
   public Object invoke(Object body) {
      // Bridge for the untyped Function1 interface; an argument that is not a String fails here
      // with ClassCastException.
      this.invoke((String)body);
      return Unit.INSTANCE;
   }

   public final void invoke(String body) {
      try {
         Intrinsics.checkParameterIsNotNull(body, "it");
         final JSONObject json = new JSONObject(body);
         // A missing or non-true success key counts as failure because the default is false, so
         // only an explicit true reaches the parsing branch.
         if (!CommonUtil.optBoolean(json, "success", false)) {
            // When the server sends no message, the IOException carries a fixed default text
            // instead.
            final String msg = CommonUtil.optString(json, "message", "未知错误");
            MainThread.postOnMainThread(new Function0<Unit>() {
               public final void run() {
                  CommentListCallback.this.failure.invoke(new IOException(msg));
               }

               @Override
               public Unit invoke() {
                  this.run();
                  return Unit.INSTANCE;
               }
            });
         } else {
            JSONArray jsonData = json.getJSONArray("data");
            final List result = new ArrayList();
            // The first pass collects the array's objects by index, from 0 up to length minus one,
            // so a three-entry array yields indices 0, 1 and 2. getJSONObject throws JSONException
            // if any entry is not an object.
            Iterable range = RangesKt.until(0, jsonData.length());
            // This is only an initial capacity hint, and the list grows as needed.
            int size = CollectionsKt.collectionSizeOrDefault(range, 10);
            Collection destination = new ArrayList(size);
            Iterator iterator = range.iterator();

            while(iterator.hasNext()) {
               int index = ((IntIterator)iterator).nextInt();
               destination.add(jsonData.getJSONObject(index));
            }

            iterator = destination.iterator();

            // The second pass wraps each object in a Comment and keeps the server's order. An
            // empty array gives an empty list, which is still delivered to success.
            while(iterator.hasNext()) {
               JSONObject item = (JSONObject)iterator.next();
               Intrinsics.checkExpressionValueIsNotNull(item, "it");
               result.add(new Comment(item));
            }

            // The list is complete before the task is posted and is not touched afterwards, so the
            // success callback receives the finished list.
            MainThread.postOnMainThread(new Function0<Unit>() {
               public final void run() {
                  CommentListCallback.this.success.invoke(result);
               }

               @Override
               public Unit invoke() {
                  this.run();
                  return Unit.INSTANCE;
               }
            });
         }
      } catch (JSONException e) {
         // A body that is not JSON, or a successful reply without an array under data, escapes
         // invoke as an unchecked JSONException instead of reaching the failure callback.
         throw sneakyThrow(e);
      }

   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
