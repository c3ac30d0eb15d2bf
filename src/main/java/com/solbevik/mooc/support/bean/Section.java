/*
 * Models one course section as Gson reads it: its coursewares and an optional homework. Completion
 * checks treat a missing list or homework as done. The kind checks (game, web, multi) depend only
 * on how many coursewares there are and the type of the first one. Equality and hashing use only
 * the id.
 */
package com.solbevik.mooc.support.bean;

import com.google.gson.annotations.SerializedName;
import com.solbevik.mooc.support.util.SMLogger;

import java.io.Serializable;
import java.util.List;

public class Section implements Serializable {

	/**
	 * The only field that equals and hashCode compare.
	 */
	@SerializedName("id")
	protected long id;

	@SerializedName("title")
	protected String title;

	/**
	 * Filled from the JSON key "size".
	 */
	@SerializedName("size")
	protected int sizeKb;

	public int getSizeKb() {
		return sizeKb;
	}

	public void setSizeKb(int sizeKb) {
		this.sizeKb = sizeKb;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@SerializedName("coursewares")
	protected List<Courseware> coursewares;

	@SerializedName("homework")
	protected Homework homework;

	public List<Courseware> getCoursewares() {
		return coursewares;
	}

	public void setCoursewares(List<Courseware> coursewares) {
		this.coursewares = coursewares;
	}

	public Homework getHomework() {
		return homework;
	}

	public void setHomework(Homework homework) {
		this.homework = homework;
	}

	/**
	 * True when every courseware is complete, so an empty or missing list counts as complete.
	 */
	public boolean isCourseWareComplete() {
		if (getCoursewares() == null) {
			return true;
		}
		// Returns at the first incomplete courseware. An empty list skips the loop and gives true.
		for (Courseware courseware : getCoursewares()) {
			if (!courseware.isComplete()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断作业是否完成
	 * 
	 * @return
	 */
	public boolean isHomeworkComplete() {
		// 如果没有关联作业，则认为作业是已完成的
		if (getHomework() == null) {
			return true;
		}

		return getHomework().isComplete();
	}

	/**
	 * Always false here.
	 */
	public boolean isDisable() {
		return false;
	}
	
	public boolean isGame() {
		// True only for exactly one courseware whose type is "game". Two game coursewares, or an
		// empty list, give false.
		if (coursewares != null && coursewares.size() == 1 && "game".equals(coursewares.get(0).getType())) {
			return true;
		}
		return false;
	}
	
	public boolean isWeb() {
		if (coursewares != null && coursewares.size() == 1 && "web".equals(coursewares.get(0).getType())) {
			return true;
		}
		return false;
	}
	
	/**
	 * 不是单个游戏或网页课件时,返回true
	 * @return
	 */
	public boolean isMuti() {
		SMLogger.e("omg", "section :" + getId() + " size :" + (coursewares == null ? 0 : coursewares.size()));
		// This is the negation of isGame or isWeb, so a null or empty list also counts as multi.
		if (isGame() || isWeb()) {
			return false;
		}
		
		return true;
	}

	/**
	 * Two sections with the same id are equal even when their titles or coursewares differ.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Section section = (Section) o;

		if (id != section.id)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XOR-ing its high and low halves, the same way
		// Long.hashCode does. This keeps the hash in line with the id-only equals.
		return (int) (id ^ (id >>> 32));
	}

}
