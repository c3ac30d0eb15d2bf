/* Stand-in for umeng socialize SSO handler base: registering only logs. */
package com.umeng.socialize.sso;

import android.util.Log;

public abstract class UMSsoHandler {

    public void addToSocialSDK() {
        Log.d("UMSocial", "addToSocialSDK " + getClass().getSimpleName());
    }
}
