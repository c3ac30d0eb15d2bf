/*
 * Models a payment order read from JSON by Gson. It turns the raw state, type and completion-date
 * strings into a success flag, an enum and display text. Each helper reads only the fields Gson
 * fills and does not change them.
 */
package com.solbevik.mooc.support.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.solbevik.mooc.support.util.SMLogger;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Order implements Serializable {

	private static final String TAG = "Order";
	
	/**
	 * Fixed so that serialized orders stay readable while the fields keep their current shape.
	 */
	private static final long serialVersionUID = -5662213098460418689L;
	
	/**
	 * 订单ID
	 */
	@SerializedName("id")
	public Integer id;
	
	/**
	 * 订单总额
	 */
	@SerializedName("amount")
	public int amount;
	
	/**
	 * 订单类型
	 */
	@SerializedName("type")
	public String type;
	
	/**
	 * 订单详细信息
	 */
	@SerializedName("summary")
	public String summary;
	
	/**
	 * 订单状态
	 */
	@SerializedName("state")
	public String state;
	
	/**
	 * 订单交易完成时间
	 */
	@SerializedName("completed_at")
	public Date completedAT;
	
	/**
	 * 交易编号
	 */
	@SerializedName("trade_no")
	public String tradeNo;
	
	/**
	 * 订单是否交易成功
	 * @return
	 */
	public boolean isSuccess() {
		// The literal comes first, so a null state gives false instead of throwing.
		return "successful".equals(state);
	}
	
	/**
	 * One formatter is shared by every Order.
	 */
	private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyy-MM-dd");
	public String getCompletedAtStr() {
		// A pending or failed order has no completion date, so it shows none.
		return completedAT == null ? "" : simpleDateFormat.format(completedAT);
	}

	public static enum Type {
		RECHARGE,
		PURCHASE,
		DEFAULT
	};
	
	/**
	 * Maps the raw type text to the enum by matching upper-cased names, so "recharge" gives
	 * RECHARGE. A null or empty type gives DEFAULT without logging.
	 */
	public Type getType() {
		Type type = Type.DEFAULT;
		if (!TextUtils.isEmpty(this.type)) {
			try {
				type = Type.valueOf(this.type.toUpperCase(Locale.CHINESE));
			} catch (IllegalArgumentException e) {
				// An unknown text such as "refund" is logged and falls back to DEFAULT instead of
				// throwing.
				SMLogger.e(TAG, "order type error.", e);
				type = Type.DEFAULT;
			}
		}
		return type;
	}
}
