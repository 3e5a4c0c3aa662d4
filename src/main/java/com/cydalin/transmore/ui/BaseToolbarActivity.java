/*
 * Wraps each subclass layout in a ToolbarContainer, so every screen gets a styled toolbar with a
 * back arrow that is installed as the support action bar. Subclasses call setContentView with a
 * layout id as usual. The override sends that id to initToolbar, which builds the container,
 * styles the toolbar, shows the container, then hands the toolbar to configureToolbar.
 */
package com.cydalin.transmore.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import app.format.ToolbarContainer;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.transmore.R;
import com.cydalin.transmore.ui.base.BaseActivity;

public abstract class BaseToolbarActivity extends BaseActivity {
    protected ToolbarContainer toolbarContainer;
    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * This never passes the id to super, so the layout is only ever shown inside the container.
     */
    @Override
    public void setContentView(int layoutResID) {
        initToolbar(layoutResID);
    }
    protected void initToolbar(int layoutResID) {
        toolbarContainer = new ToolbarContainer(this, layoutResID);
        toolbar = toolbarContainer.getToolbar();
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_title));
        toolbar.setBackgroundColor(getResources().getColor(R.color.tip_gray));
        toolbar.setNavigationIcon(R.drawable.back);
        // This calls the View overload of setContentView, so it does not loop back into the int
        // override above.
        setContentView(toolbarContainer.getContainer());
        setSupportActionBar(toolbar);
        // configureToolbar runs after the colours and icon are set, so an override can replace any
        // of them.
        configureToolbar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override public void onClick(View v) {
                // The back arrow always closes the screen; the click is reported to analytics
                // after finish is requested.
                BaseToolbarActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
    public void configureToolbar(Toolbar toolbar) {
        // 消除默认左右padding
        toolbar.setContentInsetsRelative(0, 0);
    }
}
