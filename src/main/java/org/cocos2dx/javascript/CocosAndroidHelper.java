/*
 * Declares three native entry points, whose bodies live in native code rather than Java.
 */
package org.cocos2dx.javascript;

public class CocosAndroidHelper {
	public native void setPath(String path, String progress);
	public native void finishCocos();
	public native void callStop();
}
