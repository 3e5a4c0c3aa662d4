/*
 * Keeps four static aliases of one shared SendFileTaskInfo in step. The initializers copy
 * SendFileFragment.taskInfo once, when the class is first loaded. After that only use() moves
 * them, setting all four, SelectionManager's included, in one call.
 */
package app.apps;

import com.cydalin.transmore.data.SendFileTaskInfo;

/**
 * The names under which the send tabs reach the live selection, SendFileFragment.taskInfo:
 * SelectionCache.current / selection / instance and SelectionManager.SelectionCache. Whoever
 * replaces taskInfo calls SendFileFragment.updateFloatView() next, which points these names at
 * the new object through use().
 */
final class SelectionCache {
    static SendFileTaskInfo current = SendFileFragment.taskInfo;
    static SendFileTaskInfo selection = current;
    static SendFileTaskInfo instance = current;

    private SelectionCache() {
    }

    static void use(SendFileTaskInfo live) {
        current = live;
        selection = live;
        instance = live;
        SelectionManager.SelectionCache = live;
    }
}
