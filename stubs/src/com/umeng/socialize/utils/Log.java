/* Stand-in for umeng socialize log switch: a flag nothing reads. */
package com.umeng.socialize.utils;

public class Log {

    public static boolean LOG = false;
}
