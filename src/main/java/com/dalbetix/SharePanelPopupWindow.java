/*
 * Shows a share panel in a popup window that closes on touches outside it and on the menu key. The
 * constructor does all the setup. It passes size and focus to PopupWindow and sets a translucent
 * background colour from resources. It makes the content view focusable so that its key listener
 * gets events, and it applies an animation style when one is given.
 */
package com.dalbetix;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 分享面板
 */
public class SharePanelPopupWindow extends PopupWindow {

    /**
     * Kept only to read the background colour from resources.
     */
    private Context mContext;
    private int mAnimationStyle;

    public SharePanelPopupWindow(Context context, View contentView, int width, int height, boolean focus, int animationStyle) {
        super(contentView, width, height, focus);
        mContext = context;
        setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.gray_light_alpha)));
        mAnimationStyle = animationStyle;
        // 为了点击空白处退出这个popupWindowd能够有效,所以设置popupWindow可以获取焦点
        this.getContentView().setFocusableInTouchMode(true);
        this.getContentView().setFocusable(true);
        // 加入动画效果
        if ((mAnimationStyle != 0)) {
            this.setAnimationStyle(mAnimationStyle);
        }
        // 按下menu键时关闭正在显示的分享面板
        this.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the first down event of a menu press is handled and consumed, even when the
                // panel is not showing. Repeats, key-up events and other keys return false and
                // pass on.
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (isShowing()) {
                        dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
    }
}
