/*
 * Receives dialog input as text and, for integer dialogs, also as an int.
 */
package com.solbevik.mooc.ui.dialog;

/**
 * 获取输入内容的接口
 */

public interface InputFinishEvent {
    void onFinish(int content);

    void onFinish(String content);
}
