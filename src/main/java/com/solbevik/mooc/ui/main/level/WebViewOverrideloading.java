/*
 * Default handler that claims every URL by always returning true.
 */
package com.solbevik.mooc.ui.main.level;

public class WebViewOverrideloading
{
    public  boolean overloading(String url)
    {
        return true;
    }
}
