/*
 * Tears down a view hierarchy from a root view. It walks every nested ViewGroup with an explicit
 * stack, clears tags, passes image children to recycleImageView, and detaches children or drops
 * adapters. Helper methods recycle the bitmaps behind drawables and skip any that are already
 * recycled.
 */
package com.solbevik.mooc;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.Stack;

public class LayoutRecycleUtil {

    private static final String TAG = "LayoutRecycleUtil";

    /**
     * A null layout is ignored.
     */
    public static void recycle(View layout) {

        if (layout != null) {
            Stack<View> viewStack = new Stack<View>();
            viewStack.push(layout);

            recycle(viewStack);
        }
    }

    /**
     * 使用栈遍历 view 树
     * 
     * @param viewStack
     */
    public static void recycle(Stack<View> viewStack) {
        // view from stack
        View view = null;

        // getPopedView returns null for a null or empty stack, which ends the loop.
        while ((view = getPopedView(viewStack)) != null) {
            view.setTag(null);

            // 如果当前 view 是一个 view group; 不处理当前 view中重叠的background
            if (view instanceof ViewGroup) {

                ViewGroup layout = (ViewGroup) view;
                for (int i = 0; i < layout.getChildCount(); i++) {
                    View subView = layout.getChildAt(i);
                    // ViewGroup 类型的 SubView 入栈
                    if (subView instanceof ViewGroup) {
                        // Child groups are pushed before this group removes them, so they are
                        // still processed after they are detached.
                        viewStack.add(subView);
                    } else {
                        // ImageView 的情况
                        if (subView instanceof ImageView) {
                            ImageView imgView = (ImageView) subView;
                            recycleImageView(imgView);

                            subView.setTag(null);
                        }
                    }
                }

                // 清空 adapter 或移除子 view
                if (view instanceof AdapterView<?>) {
                    AdapterView<?> adapterView = (AdapterView<?>) view;
                    adapterView.setAdapter(null);
                } else {
                    ViewGroup vg = (ViewGroup) view;

                    vg.removeAllViews();
                }
            } else {
                // 当前是 image view
                if (view instanceof ImageView) {
                }
            }

        }
    }

    /**
     * Returns null instead of throwing when the stack is null or empty.
     */
    private static View getPopedView(Stack<View> viewStack) {
        View v = null;
        if ((viewStack != null) && (viewStack.size() >= 1)) {
            v = viewStack.pop();
        }

        return v;
    }

    private static void recycleImageView(ImageView imgView) {
    }

    /**
     * Only BitmapDrawable instances have their bitmap recycled; null entries and other drawable
     * types are skipped.
     */
    private static void recycleDrawable(Drawable... drawables) {
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bd = (BitmapDrawable) drawable;
                    rceycleBitmapDrawable(bd);
                } else if (drawable instanceof StateListDrawable) {
                }
            }
        }
    }

    private static void rceycleBitmapDrawable(BitmapDrawable bd) {
        if (bd != null) {
            Bitmap bitmap = bd.getBitmap();
            rceycleBitmap(bitmap);
        }
    }

    /**
     * Skips null bitmaps and ones already recycled; once recycled, a bitmap must not be drawn
     * again.
     */
    private static void rceycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
