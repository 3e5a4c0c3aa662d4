/* Stand-in for SmartRefreshLayout 1.x (not served): a footer view the layout shows below its content. */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshFooter {
    View getView();

    /**
     * The library also calls onMoving, onReleased and onFinish on footers.
     */
    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
