/*
 * Common base for download records. Every accessor here delegates to the LevelDownloadStatus
 * returned by getStatus(), so the shared fields live in that one row and subclasses add only their
 * own columns. getStatus() must return non-null before any of these accessors is called.
 */
package com.solbevik.mooc.support.download.statustype;

public abstract class IStatusInterface
{

	 /**
	  * Values stored through setType. DownloadStatusDB writes TYPE_COCOS.
	  */
	 static final public int TYPE_NONE = 0;
	 static final public int TYPE_COCOS = 1;
	 static final public int TYPE_NOMARL = 2;

	abstract public LevelDownloadStatus getStatus();
	
	public long getCourseId() {
		return getStatus().getCourseId();
	}
	public void setCourseId(long courseId) {
		getStatus().setCourseId(courseId);
	}
	public long getLevelId() {
		return getStatus().getLevelId();
	}
	public void setLevelId(long levelId) {
		getStatus().setLevelId(levelId);
	}
	public int getType() {
		return	getStatus().getType();
	}
	public void setType(int type) {
		getStatus().setType(type);
	}
	public boolean isCompleted() {
		return getStatus().isCompleted();
	}
	public void setCompleted(boolean completed) {
		getStatus().setCompleted(completed);
	}
	public void setProgress(int progress) {
		getStatus().setProgress(progress);
	}
	public int getProgress() {
		return getStatus().getProgress();
	}

	public String getFinalPath() {
		return getStatus().getFinalPath();
	}

	public void setFinalPath(String movedPath) {
		getStatus().setFinalPath(movedPath) ;
	}
}
