/*
 * Declares the order calls for Retrofit: creating a recharge order from a pay type and a total
 * fee, reading an order's state by its trade number, paging through deals, and purchasing a course
 * by id. Each method returns nothing and reports its outcome only through the trailing
 * WrapperCallback.
 */
package com.solbevik.mooc.support.network.module;

import com.solbevik.mooc.support.bean.ChargeOrder;
import com.solbevik.mooc.support.bean.Order;
import com.solbevik.mooc.support.network.service.WrapperCallback;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface OrderAction {

    /**
     * Charge
     */
    @POST("/orders/recharge")
    void recharge(@Query("pay_type") String payType, @Query("total_fee") int totalFee, WrapperCallback<ChargeOrder> callback);


    /**
     * Get Order State
     *
     * @param tradeNo
     * @param callback
     */
    @GET("/orders/state")
    void orderState(@Query("out_trade_no") String tradeNo, WrapperCallback<Order> callback);

    /**
     * Get orders
     *
     * @param callback
     */
    @GET("/orders/deals")
    void orders(@Query("page") int page, @Query("page_size") int size, WrapperCallback<List<Order>> callback);

    /**
     * Purchase
     *
     * @param courseId
     * @param callback
     */
    @POST("/courses/{id}/purchase")
    void purchase(@Path("id") long courseId, WrapperCallback<String> callback);
}
