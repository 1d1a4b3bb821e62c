/*
 * Base for fragment-hosting activities with the same fixed start-up as BaseActivity: layout,
 * ButterKnife binding, portrait lock, then preInit, initView, initData and initListeners.
 */
package com.dallera.core;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import butterknife.ButterKnife;

public abstract class BaseFragmentActivity extends FragmentActivity {

    protected abstract int getLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initListeners();

    protected abstract void preInit(Bundle savedInstanceState);

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        preInit(savedInstanceState);
        initView(savedInstanceState);
        initData();
        initListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = true;
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackCount = fragmentManager.getBackStackEntryCount();
        if (keyCode == KeyEvent.KEYCODE_BACK && backStackCount > 0) {
            // With a null name and the inclusive flag the whole back stack is popped, so one Back
            // press with three stacked fragments returns straight to the activity's own screen
            // rather than one step back; the press is reported as handled and the activity stays
            // open.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            isHandle = super.onKeyDown(keyCode, event);
        }
        return isHandle;
    }
}
