/*
 * Declares two media sizing modes: fitted and full.
 */
package com.solbevik.mooc.ui.main.level.media;

public enum MediaSize {
	MediaSizeFit,MediaSizeFull;
}
