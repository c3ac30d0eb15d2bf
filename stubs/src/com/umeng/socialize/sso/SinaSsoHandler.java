/* Stand-in for umeng socialize Sina Weibo SSO handler: does nothing. */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
