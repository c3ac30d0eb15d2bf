/*
 * A serializable key and display-name pair that Gson can fill, either through the no-argument
 * constructor or with both values given directly. Equality and hashing take both fields into
 * account and handle null.
 */
package com.solbevik.mooc.support.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SortBy implements Serializable {

	@SerializedName("key")
	protected String key;
	
	@SerializedName("name")
	protected String name;
	
	public SortBy() {
		
	}
	
	public SortBy(String key, String name) {
		this.key  = key;
		this.name = name;
	}
	
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		SortBy sortBy = (SortBy) o;

		// A null key equals only another null key. The same rule applies to name below.
		if (key != null ? !key.equals(sortBy.key) : sortBy.key != null)
			return false;
		if (name != null ? !name.equals(sortBy.name) : sortBy.name != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Uses the usual 31-multiplier mix of both hashes, with 0 for null, so that it agrees with
		// equals.
		int result = key != null ? key.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		return result;
	}
	
}
