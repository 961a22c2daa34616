/*
 * Builds JSON request bodies for the VIP product, order and brand opinion endpoints and posts them
 * through the shared ApiClient.instance. Each call pairs a success handler, which parses the body
 * and routes a server-side failure to the caller's failure function, with a failure handler for
 * IOExceptions that ApiClient reports; both hand their outcome to MainThread.postOnMainThread.
 * Each method only starts the request; results arrive through the callbacks. sneakyThrow is shared
 * by this class and the handlers to rethrow checked exceptions without declaring them.
 */
package com.ralvalor.android.app.ridejoy.util.net.user;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import com.ralvalor.android.app.ridejoy.channel.Channel;
import com.ralvalor.android.app.ridejoy.channel.SeriesData;
import com.ralvalor.android.app.ridejoy.order.Order;
import com.ralvalor.android.app.ridejoy.order.Product;
import com.ralvalor.android.app.ridejoy.util.http.ApiClient;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api of vip products, orders and brand opinions
 */
public final class VipApi {
    /**
     * The private constructor leaves this as the only instance. Every request goes through the
     * shared ApiClient.instance.
     */
    public static final VipApi INSTANCE = new VipApi();

    private VipApi() {
    }

    public final void fetchVipProList(
            Function1<? super List<Product>, Unit> success,
            Function1<? super IOException, Unit> failure) {
        // The null checks run before any request is built, so a null argument fails in the
        // caller's thread, not later inside a handler.
        Intrinsics.checkParameterIsNotNull(success, "success");
        Intrinsics.checkParameterIsNotNull(failure, "failure");
        // The body is an empty JSON object as text; the same failure function goes to both
        // handlers, so server-reported and ApiClient-reported failures reach it alike.
        ApiClient.instance.post("api/vip/getVipProList", "{}",
                new VipProListSuccessHandler(failure, success),
                new VipProListFailureHandler(failure));
    }

    public final void createOrder(
            Product vip, Function2<? super String, ? super String, Unit> success,
            Function1<? super IOException, Unit> failure) throws JSONException {
        // The checks come before param.put, so JSONException is declared for the put only, not for
        // null arguments.
        Intrinsics.checkParameterIsNotNull(vip, "vip");
        Intrinsics.checkParameterIsNotNull(success, "success");
        Intrinsics.checkParameterIsNotNull(failure, "failure");
        JSONObject param = new JSONObject();
        // Only the product's id is sent; the request body has the single key vipId.
        param.put("vipId", vip.getId());
        // CreateOrderSuccessHandler takes a Function2, so success later receives orderId and
        // result.
        ApiClient.instance.post("api/vip/createOrder", param.toString(),
                new CreateOrderSuccessHandler(failure, success),
                new CreateOrderFailureHandler(failure));
    }

    public final void fetchOrderInfo(String orderId,
                                     Function1<? super Order, Unit> success,
                                     Function1<? super IOException, Unit> failure) {
        try {
            Intrinsics.checkParameterIsNotNull(orderId, "orderId");
            Intrinsics.checkParameterIsNotNull(success, "success");
            Intrinsics.checkParameterIsNotNull(failure, "failure");
            JSONObject param = new JSONObject();
            // put here can throw the checked JSONException, which the catch below rethrows without
            // a throws clause on this method.
            param.put("orderId", orderId);
            ApiClient.instance.post("api/vip/getOrderInfo", param.toString(),
                    new OrderInfoSuccessHandler(failure, success),
                    new OrderInfoFailureHandler(failure));
        } catch (Throwable e) {
            // The original throwable, including a failed null check, propagates unchanged.
            throw sneakyThrow(e);
        }
    }

    public final void fetchBrandOpinions(List<Channel> brands, int dateType,
                                         Function1<? super List<SeriesData>, Unit> success,
                                         Function1<? super IOException, Unit> failure) {
        try {
            Intrinsics.checkParameterIsNotNull(brands, "brands");
            Intrinsics.checkParameterIsNotNull(success, "success");
            Intrinsics.checkParameterIsNotNull(failure, "failure");
            JSONObject param = new JSONObject();
            JSONArray brandParam = new JSONArray();
            // Ids are added in the order of brands; an empty list sends an empty brands array.
            for (Channel channel : brands) {
                brandParam.put(channel.getId());
            }
            // For dateType 1 and two channels the body holds dateType 1 and brands with the two
            // channel ids in list order.
            param.put("dateType", dateType);
            param.put("brands", brandParam);
            ApiClient.instance.post("api/brand/opinion/getBrandOpinionListByBrandId",
                    param.toString(),
                    new BrandOpinionSuccessHandler(failure, success),
                    new BrandOpinionFailureHandler(failure));
        } catch (Throwable e) {
            // JSONException from put and null check failures are rethrown as they are.
            throw sneakyThrow(e);
        }
    }

    public final void fetchBrandList(
            Function1<? super List<Channel>, Unit> success,
            Function1<? super IOException, Unit> failure) {
        Intrinsics.checkParameterIsNotNull(success, "success");
        Intrinsics.checkParameterIsNotNull(failure, "failure");
        // The body here is an empty string, not the empty JSON object text used by
        // fetchVipProList.
        ApiClient.instance.post("api/brand/opinion/getBrandList", "",
                new BrandListSuccessHandler(failure, success),
                new BrandListFailureHandler(failure));
    }

    /**
     * Rethrows any throwable, checked or not, without declaring it.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable is thrown as is and this never
        // returns; the RuntimeException return type only lets callers write throw sneakyThrow(e)
        // so the compiler sees the path end.
        throw (T) thrown;
    }
}
