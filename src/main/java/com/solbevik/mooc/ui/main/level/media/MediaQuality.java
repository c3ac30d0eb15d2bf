/*
 * Declares three media quality levels, from low to high.
 */
package com.solbevik.mooc.ui.main.level.media;

public enum MediaQuality {
	MediaQualityLow,MediaQualityMedium,MediaQualityHigh;
}
