package com.ixlerel.dev538025.app769247;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the content view and the action bar, navigates up to a
 * parent screen named in R.array.activity_000_classes, and tells the screen its toolbar colours.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /** Tells whether a family of platform themes is available on this device. */
    public static class ThemeChecker {
        public boolean isThemeAvailable(Context context, String themeName) {
            if ("material".equals(themeName)) {
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            }
            return "holo".equals(themeName) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        }
    }

    private final Handler adHandler = new Handler();
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    /**
     * The toolbar's colours are known: its background, or -1 for none, and its text colour, or
     * -1 to take it from the toolbar theme.
     */
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
    }

    /** Called once the screen is showing, when ads may load without slowing its start. */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.setDisplayHomeAsUpEnabled(getParentClass() != null);
            } else {
                actionBar.hide();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onToolbarSwatchReady(isToolbarEnabled() ? ThemeUtils.resolveColor(this, R.attr.colorPrimary) : -1, -1);
        if (getHandleCustomWindowColor() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ThemeUtils.resolveColor(this, R.attr.colorPrimaryDark));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        adHandler.post(delayedAdLoad);
    }

    @Override
    protected void onPause() {
        adHandler.removeCallbacks(delayedAdLoad);
        super.onPause();
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    /**
     * The base's own part of the options menu. Screens that inflated their menu already pass
     * false for inflateDefault.
     */
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean inflateDefault) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> parent = getParentClass();
        if (item.getItemId() == android.R.id.home && parent != null) {
            startActivity(new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The parent screen: the last of the parent class names, when it can be reached. */
    private Class<?> getParentClass() {
        String[] names = getParentClassNamesArray();
        if (!isParentReachable() || names == null || names.length == 0) {
            return null;
        }
        try {
            Class<?> parent = Class.forName(names[names.length - 1]);
            return parent == getClass() ? null : parent;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
