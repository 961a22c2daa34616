/*
 * Singleton facade over ApiClient for the app's server endpoints. Each method checks its object
 * arguments for null, packs its parameters into a JSON object and posts its string form to a fixed
 * relative path. Each call pairs that path with two handler objects built from the caller's
 * success and failure callbacks: one is given the response body and one is given an IOException.
 * The methods return nothing and leave all parsing and delivery to those handlers. A JSONException
 * from building the body is rethrown unchecked, so callers need no try block.
 */
package com.ralvalor.android.app.ridejoy.util.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import com.ralvalor.android.app.ridejoy.feedback.Ride;
import com.ralvalor.android.app.ridejoy.article.Article;
import com.ralvalor.android.app.ridejoy.article.ResourceSummary;
import com.ralvalor.android.app.ridejoy.article.Comment;
import com.ralvalor.android.app.ridejoy.article.ResourceDetail;
import com.ralvalor.android.app.ridejoy.article.Reply;
import com.ralvalor.android.app.ridejoy.article.ResourceCategory;
import com.ralvalor.android.app.ridejoy.model.calendar.VersionInfo;
import com.ralvalor.android.app.ridejoy.util.http.ApiClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class RideJoyApi {
   /**
    * This is the only instance, because the constructor is private. The class keeps no other
    * state, so callers share nothing here beyond ApiClient.instance.
    */
   public static final RideJoyApi INSTANCE = new RideJoyApi();

   private RideJoyApi() {
   }

   public final void checkReadStatus(Function1<? super Boolean, Unit> success, Function1<? super IOException, Unit> failure) {
      Intrinsics.checkParameterIsNotNull(success, "success");
      Intrinsics.checkParameterIsNotNull(failure, "failure");
      // No parameters are sent, so the body is an empty string rather than an empty JSON object,
      // and no try block is needed. Only success goes to ResultFlagParser, and failure reaches
      // only the error handler.
      ApiClient.instance.post("api/resource/checkReadStatus", "", new ResultFlagParser(success), new ResultFlagErrorPassthrough(failure));
   }

   public final void getBannerByPosition(int position, Function1<? super List<Article>, Unit> success, Function1<? super IOException, Unit> failure) {
      try {
         Intrinsics.checkParameterIsNotNull(success, "success");
         Intrinsics.checkParameterIsNotNull(failure, "failure");
         JSONObject param = new JSONObject();
         // The position is sent exactly as given, with no range check here.
         param.put("position", position);
         ApiClient.instance.post("api/banner/getBannerByPosition", param.toString(), new ArticleListParser(failure, success), new ArticleListErrorPassthrough(failure));
      } catch (JSONException e) {
         // JSONObject.put declares the checked JSONException. sneakyThrow lets it propagate
         // without a throws clause, and the leading throw tells the compiler that the block ends
         // here.
         throw sneakyThrow(e);
      }
   }

   public final void getCommentList(int pageNo, int pageSize, Function1<? super List<Comment>, Unit> success, Function1<? super IOException, Unit> failure) {
      try {
         Intrinsics.checkParameterIsNotNull(success, "success");
         Intrinsics.checkParameterIsNotNull(failure, "failure");
         JSONObject param = new JSONObject();
         param.put("pageNo", pageNo);
         param.put("pageSize", pageSize);
         // Unlike getComments, no resourceId is sent; only the paging values are.
         ApiClient.instance.post("api/resource/getCommentList", param.toString(), new CommentListCallback(failure, success), new CommentListFailureCallback(failure));
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
   }

   public final void getCollectionList(int pageNo, int pageSize, Function1<? super List<ResourceSummary>, Unit> success, Function1<? super IOException, Unit> failure) {
      try {
         Intrinsics.checkParameterIsNotNull(success, "success");
         Intrinsics.checkParameterIsNotNull(failure, "failure");
         JSONObject param = new JSONObject();
         param.put("pageNo", pageNo);
         param.put("pageSize", pageSize);
         ApiClient.instance.post("api/resource/getCollectionList", param.toString(), new CollectionListParser(failure, success), new CollectionListErrorPassthrough(failure));
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
   }

   public final void getComments(int resourceId, int pageNo, int pageSize, Function1<? super List<Comment>, Unit> success, Function1<? super IOException, Unit> failure) {
      try {
         Intrinsics.checkParameterIsNotNull(success, "success");
         Intrinsics.checkParameterIsNotNull(failure, "failure");
         JSONObject param = new JSONObject();
         // The three values go out under exactly these keys. For example, resource 42 with page 1
         // and size 10 gives a body with resourceId 42, pageNo 1 and pageSize 10.
         param.put("resourceId", resourceId);
         param.put("pageNo", pageNo);
         param.put("pageSize", pageSize);
         ApiClient.instance.post("api/resource/getComments", param.toString(), new ResourceCommentsCallback(failure, success), new ResourceCommentsFailureRelay(failure));
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * Reply is written out with the feedback package here because the simple name Reply is imported
    * from the article package, which getReplies and setReply use.
    */
   public final void getImmediateList(int pageNo, int pageSize, Function1<? super List<com.ralvalor.android.app.ridejoy.feedback.Reply>, Unit> success, Function1<? super IOException, Unit> failure) {
      try {
         Intrinsics.checkParameterIsNotNull(success, "success");
         Intrinsics.checkParameterIsNotNull(failure, "failure");
         JSONObject param = new JSONObject();
         param.put("pageNo", pageNo);
         param.put("pageSize", pageSize);
         ApiClient.instance.post("api/immediate/getImmediateList", param.toString(), new ImmediateListParser(failure, success), new ImmediateListErrorPassthrough(failure));
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
   }

   public final void getMltList(int resourceId, Function1<? super List<Article>, Unit> success, Function1<? super IOException, Unit> failure) {
      try {
         Intrinsics.checkParameterIsNotNull(success, "success");
         Intrinsics.checkParameterIsNotNull(failure, "failure");
         JSONObject param = new JSONObject();
         param.put("resourceId", resourceId);
         // The size sent is fixed at 5 rather than taken from the caller.
         param.put("size", 5);
         ApiClient.instance.post("api/solr/getMltList", param.toString(), new ItemListOrErrorCallback(failure, success), new ErrorRelayForList(failure));
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
   }

   public final void getModuleListById(int moduleId, Function1<? super List<ResourceCategory>, Unit> success, Function1<? super IOException, Unit> failure) {
      try {
         Intrinsics.checkParameterIsNotNull(success, "success");
         Intrinsics.checkParameterIsNotNull(failure, "failure");
         JSONObject param = new JSONObject();
         param.put("moduleId", moduleId);
         // OptionalItemListCallback receives only success, so failure is wired only to ErrorRelay.
         ApiClient.instance.post("api/module/getModuleListById", param.toString(), new OptionalItemListCallback(success), new ErrorRelay(failure));
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
   }

   public final void getOssToken(String fileName, Function1<? super String, Unit> success, Function1<? super IOException, Unit> failure) {
      try {
         // fileName is an object parameter and is checked like the callbacks, while int parameters
         // need no check.
         Intrinsics.checkParameterIsNotNull(fileName, "fileName");
         Intrinsics.checkParameterIsNotNull(success, "success");
         Intrinsics.checkParameterIsNotNull(failure, "failure");
         JSONObject param = new JSONObject();
         param.put("fileName", fileName);
         // The success callback here receives a String rather than a parsed model object.
         ApiClient.instance.post("api/user/getOssToken", param.toString(), new StringDataParser(failure, success), new StringDataErrorPassthrough(failure));
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
   }

   public final void getPraiseList(int pageNo, int pageSize, Function1<? super List<ResourceDetail>, Unit> success, Function1<? super IOException, Unit> failure) {
      try {
         Intrinsics.checkParameterIsNotNull(success, "success");
         Intrinsics.checkParameterIsNotNull(failure, "failure");
         JSONObject param = new JSONObject();
         param.put("pageNo", pageNo);
         param.put("pageSize", pageSize);
         ApiClient.instance.post("api/resource/getPraiseList", param.toString(), new PraiseListCallback(failure, success), new PraiseListErrorRelay(failure));
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
   }

   public final void getReplies(int commentId, int pageNo, int pageSize, Function1<? super List<Reply>, Unit> success, Function1<? super IOException, Unit> failure) {
      try {
         Intrinsics.checkParameterIsNotNull(success, "success");
         Intrinsics.checkParameterIsNotNull(failure, "failure");
         JSONObject param = new JSONObject();
         param.put("commentId", commentId);
         param.put("pageNo", pageNo);
         param.put("pageSize", pageSize);
         ApiClient.instance.post("api/resource/getReplys", param.toString(), new ReplyListCallback(failure, success), new ReplyListFailureRelay(failure));
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
   }

   public final void getResourceById(int id, Function1<? super Article, Unit> success, Function1<? super IOException, Unit> failure) {
      try {
         Intrinsics.checkParameterIsNotNull(success, "success");
         Intrinsics.checkParameterIsNotNull(failure, "failure");
         JSONObject param = new JSONObject();
         // The id parameter is sent under the key resourceId, the same key the other resource
         // endpoints use.
         param.put("resourceId", id);
         ApiClient.instance.post("api/resource/getResourceById", param.toString(), new OptionalObjectCallback(failure, success), new DetailFailureRelay(failure));
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
   }

   public final void getResourceListByModule(int moduleId, int pageNo, Function1<? super List<Article>, Unit> success, Function1<? super IOException, Unit> failure) {
      try {
         Intrinsics.checkParameterIsNotNull(success, "success");
         Intrinsics.checkParameterIsNotNull(failure, "failure");
         JSONObject param = new JSONObject();
         param.put("moduleId", moduleId);
         param.put("pageNo", pageNo);
         // Page size is fixed at 20, and only moduleId and pageNo come from the caller, so the
         // page length can only be changed here.
         param.put("pageSize", 20);
         ApiClient.instance.post("api/resource/getResourceListByModule", param.toString(), new ItemListCallback(failure, success), new ErrorRelayForItems(failure));
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
   }

   public final void getScheduleListByDate(String date, Function1<? super HashMap<String, List<Ride>>, Unit> success, Function1<? super IOException, Unit> failure) {
      try {
         Intrinsics.checkParameterIsNotNull(date, "date");
         Intrinsics.checkParameterIsNotNull(success, "success");
         Intrinsics.checkParameterIsNotNull(failure, "failure");
         JSONObject param = new JSONObject();
         // The date string is sent unchanged, with no parsing or format check. The success
         // callback receives a HashMap from String keys to lists of Ride.
         param.put("date", date);
         ApiClient.instance.post("api/schedule/getScheduleListByDate", param.toString(), new MonthlyMapParser(failure, success), new MonthlyMapErrorPassthrough(failure));
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
   }

   public final void getVersionInfo(Function1<? super VersionInfo, Unit> success, Function1<? super IOException, Unit> failure) {
      Intrinsics.checkParameterIsNotNull(success, "success");
      Intrinsics.checkParameterIsNotNull(failure, "failure");
      // As in checkReadStatus, the body is an empty string and no try block is needed.
      ApiClient.instance.post("api/version/getVersionInfo", "", new VersionInfoCallback(failure, success), new VersionInfoFailureRelay(failure));
   }

   public final void readReply(int commentId, Function1<? super Boolean, Unit> success, Function1<? super IOException, Unit> failure) {
      try {
         Intrinsics.checkParameterIsNotNull(success, "success");
         Intrinsics.checkParameterIsNotNull(failure, "failure");
         JSONObject param = new JSONObject();
         param.put("commentId", commentId);
         // SuccessFlagParser receives only success, and failure is wired only to the error
         // handler.
         ApiClient.instance.post("api/resource/readReply", param.toString(), new SuccessFlagParser(success), new SuccessFlagErrorPassthrough(failure));
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
   }

   public final void searchResources(String keyword, int pageNo, Function2<? super String, ? super List<Article>, Unit> success, Function1<? super IOException, Unit> failure) {
      try {
         Intrinsics.checkParameterIsNotNull(keyword, "keyword");
         Intrinsics.checkParameterIsNotNull(success, "success");
         Intrinsics.checkParameterIsNotNull(failure, "failure");
         JSONObject param = new JSONObject();
         // The request keys differ from the parameter names: keyword goes out as keywords, pageNo
         // as num, and the size is fixed at 20. For example, searching for bike on page 2 sends
         // keywords bike, size 20 and num 2.
         param.put("keywords", keyword);
         param.put("size", 20);
         param.put("num", pageNo);
         // The keyword is also handed to KeyedItemListCallback, whose success callback takes a
         // String as well as the article list.
         ApiClient.instance.post("api/solr/getSearchResult", param.toString(), new KeyedItemListCallback(failure, success, keyword), new SearchErrorRelay(failure));
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
   }

   public final void setCollectionStatus(int resourceId, boolean addOrRemove, Function1<? super Boolean, Unit> success, Function1<? super IOException, Unit> failure) {
      try {
         Intrinsics.checkParameterIsNotNull(success, "success");
         Intrinsics.checkParameterIsNotNull(failure, "failure");
         JSONObject param = new JSONObject();
         param.put("resourceId", resourceId);
         // addOrRemove chooses the endpoint: true posts to api/resource/setCollection and false to
         // api/resource/removeCollection. Both paths send the same body with only resourceId, and
         // the flag is also passed to CollectionStatusCallback.
         String path = addOrRemove ? "api/resource/setCollection" : "api/resource/removeCollection";
         ApiClient.instance.post(path, param.toString(), new CollectionStatusCallback(failure, success, addOrRemove), new CollectionStatusFailureRelay(failure));
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
   }

   public final void setComment(int newsId, String content, Function1<? super Comment, Unit> success, Function1<? super IOException, Unit> failure) {
      try {
         Intrinsics.checkParameterIsNotNull(content, "content");
         Intrinsics.checkParameterIsNotNull(success, "success");
         Intrinsics.checkParameterIsNotNull(failure, "failure");
         JSONObject param = new JSONObject();
         // newsId is sent under the key resourceId, together with the text under content.
         // SetCommentCallback turns the reply's data object into the Comment given to success.
         param.put("resourceId", newsId);
         param.put("content", content);
         ApiClient.instance.post("api/resource/setComment", param.toString(), new SetCommentCallback(failure, success), new ErrorPassthrough(failure));
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
   }

   public final void setPraiseStatus(int newsId, boolean addOrRemove, Function1<? super Boolean, Unit> success, Function1<? super IOException, Unit> failure) {
      try {
         Intrinsics.checkParameterIsNotNull(success, "success");
         Intrinsics.checkParameterIsNotNull(failure, "failure");
         JSONObject param = new JSONObject();
         param.put("resourceId", newsId);
         // This follows the same pattern as setCollectionStatus: true selects setPraise and false
         // selects removePraise. The flag also goes to PraiseStatusCallback.
         String path = addOrRemove ? "api/resource/setPraise" : "api/resource/removePraise";
         ApiClient.instance.post(path, param.toString(), new PraiseStatusCallback(failure, success, addOrRemove), new PraiseStatusFailureRelay(failure));
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
   }

   public final void setReply(int commentId, String content, Function1<? super Reply, Unit> success, Function1<? super IOException, Unit> failure) {
      try {
         Intrinsics.checkParameterIsNotNull(content, "content");
         Intrinsics.checkParameterIsNotNull(success, "success");
         Intrinsics.checkParameterIsNotNull(failure, "failure");
         JSONObject param = new JSONObject();
         param.put("commentId", commentId);
         param.put("content", content);
         // The success callback expects the article package's Reply, which SetReplyCallback
         // produces from the response.
         ApiClient.instance.post("api/resource/setReply", param.toString(), new SetReplyCallback(failure, success), new SetReplyFailureRelay(failure));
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
