/*
 * A forum board read from JSON, reduced to its id and title.
 */
package com.solbevik.mooc.support.bean.discuss;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ForumBoard implements Serializable {

	private static final long serialVersionUID = 3025315793916763982L;
	
	/**
	 * 板块ID
	 */
	@SerializedName("id")
	public Integer id;
	
	/**
	 * 板块标题
	 */
	@SerializedName("title")
	public String title;

}
