package com.solbevik.mooc.support.payment;

/**
 * onJourney covers an Alipay 8000 status; a 6001 status reaches no method.
 */
public interface PaymentCallback {

	/**
	 * 失败
	 */
	void onFailure();

	/**
	 * 成功 成功提示
	 */
	void onSuccess();
	
	/**
	 * 中途退出  中途提示
	 */
	void onJourney();

}
