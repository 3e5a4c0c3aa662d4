/*
 * Builds a FrameLayout holding a page's content view and a Toolbar inflated from
 * R.layout.layout_toolbar, with the content pushed down by the theme's action bar height. The
 * constructor's call order matters: the container must exist before anything is added, and the
 * content is added before the toolbar so the toolbar is drawn above it.
 */
package app.format;

import android.content.Context;
import android.content.res.TypedArray;
import com.cydalin.transmore.R;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 带有Toolbar的容器布局
 * <p>
 * 内部有一个 FrameLayout ，Toolbar 和 ContentView 都添加到这个 FrameLayout 中。
 * Toolbar 位于上方，ContentView 位于 Toolbar 下方。
 */
public class ToolbarContainer {

    private Toolbar toolbar;
    private FrameLayout container;
    private LayoutInflater inflater;
    private Context context;
    private View content;
    private boolean actionBarOverlay;
    // 用于获取主题属性
    private static int[] themeAttrs = {
            R.attr.windowActionBarOverlay,
            R.attr.actionBarSize
    };

    public ToolbarContainer(Context context, int layoutResId) {
        this.context = context;
        // Not changed after this, so the content always gets the full action bar top margin.
        this.actionBarOverlay = false;
        this.inflater = LayoutInflater.from(context);
        createContainer();
        inflateContent(layoutResId);
        findToolbar();
    }

    /**
     * 创建 FrameLayout
     */
    private void createContainer() {
        container = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);
    }

    /**
     * 加载 Toolbar 布局到 FrameLayout 并取得 Toolbar
     */
    private void findToolbar() {
        // Toolbar 布局与其中 Toolbar 的资源 id
        View toolbarContainer = inflater.inflate(R.layout.layout_toolbar, container);
        // Inflating with container as root attaches the toolbar layout and returns the container,
        // so findViewById searches inside it.
        toolbar = (Toolbar) toolbarContainer.findViewById(R.id.toolbar);
    }

    /**
     * 将内容 View 添加到 FrameLayout
     */
    private void inflateContent(int layoutResId) {
        // Inflated without a parent; the layout params set below replace any from the layout root.
        content = inflater.inflate(layoutResId, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Only index 1 of themeAttrs, actionBarSize, is read below.
        TypedArray ta = context.getTheme().obtainStyledAttributes(themeAttrs);
        int defaultHeight = (int) context.getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
        // Falls back to the material default height when the theme lacks actionBarSize.
        int actionbarSize = (int) ta.getDimension(1, defaultHeight);
        ta.recycle();

        // 根据当前主题的 actionBar 的模式和大小设置填充页面的 margin
        params.gravity = Gravity.TOP;
        params.topMargin = actionBarOverlay ? 0 : actionbarSize;
        container.addView(content, params);
    }

    public FrameLayout getContainer() {
        return container;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }
}
