/*
 * Activity base that creates a Vu from the subclass's class, uses its view as the content view and
 * then calls onBindVu. onDestroyVu runs before the activity itself is destroyed.
 */
package com.solbevik.mooc.ui.basic;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

/**
 * 以 Vu 作为视图的 Activity：创建 vu，绑定后交给子类
 */
public abstract class BasePresenterActivity<V extends Vu> extends AppCompatActivity {

    protected V vu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The Vu class needs an accessible no-argument constructor; any failure here ends in a
            // RuntimeException.
            vu = getVuClass().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        vu.init(LayoutInflater.from(this), null);
        setContentView(vu.getView());
        onBindVu();
    }

    @Override
    protected void onDestroy() {
        onDestroyVu();
        super.onDestroy();
    }

    protected abstract Class<V> getVuClass();

    protected void onBindVu() {
    }

    protected void onDestroyVu() {
    }
}
