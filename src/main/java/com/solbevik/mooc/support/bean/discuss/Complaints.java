/*
 * Holds the list of complaint reasons read from JSON. Each reason pairs a numeric key with a
 * title, and the outer object only wraps the list under "keys".
 */
package com.solbevik.mooc.support.bean.discuss;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 投诉理由信息
 */
public class Complaints implements Serializable {

	private static final long serialVersionUID = -1587897347782883173L;
	
	/**
	 * 理由
	 */
	public static class Complaint implements Serializable {
		
		/**
		 * Gives the nested reason class a version of its own, separate from the outer one.
		 */
		private static final long serialVersionUID = 883576576923487165L;

		/**
		 * 投诉编号
		 */
		@SerializedName("key")
		public Integer key;
		
		/**
		 * 投诉标题
		 */
		@SerializedName("title")
		public String title;
	}

	/**
	 * 投诉理由信息集合
	 */
	@SerializedName("keys")
	public List<Complaint> keys;

}
