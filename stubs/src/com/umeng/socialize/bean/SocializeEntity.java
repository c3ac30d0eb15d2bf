/* Stand-in for umeng socialize entity: an empty holder passed to client listeners. */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
