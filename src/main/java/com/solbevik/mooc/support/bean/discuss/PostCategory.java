package com.solbevik.mooc.support.bean.discuss;

/**
 * 帖子分类. Same JSON as ForumBoard (id, title), since both are read from the forum board
 * endpoints, so it reuses ForumBoard's fields and only adds the getters the discuss screens call.
 */
public class PostCategory extends ForumBoard {

	/**
	 * Keep this value fixed so serialized categories stay readable.
	 */
	private static final long serialVersionUID = -5754893185452423353L;

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

}
