/*
 * Fragment base that builds a fresh Vu each time its view is created and calls onBindVu before
 * handing the view back. It calls onDestroyVu when the view goes away. It also reports page start
 * and end to MobclickAgent under getPageName.
 */
package com.solbevik.mooc.ui.basic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

/**
 * 以 Vu 作为视图的 Fragment：创建 vu，绑定后交给子类
 */
public abstract class BasePresenterFragment<V extends Vu> extends Fragment {

    protected V vu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // A new Vu is made on every onCreateView, so one fragment can go through several Vu
            // instances during its life.
            vu = getVuClass().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        vu.init(inflater, container);
        onBindVu();
        return vu.getView();
    }

    @Override
    public void onDestroyView() {
        onDestroyVu();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // getPageName should give the same name here and in onPause, so that each start pairs with
        // an end.
        MobclickAgent.onPageStart(getPageName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageName());
    }

    protected abstract Class<V> getVuClass();

    public abstract String getPageName();

    protected void onBindVu() {
    }

    protected void onDestroyVu() {
    }
}
