/*
 * Static holder of one selection alias, read from SendFileFragment.taskInfo at class load and
 * later reassigned by SelectionCache.use.
 */
package app.apps;

import com.cydalin.transmore.data.SendFileTaskInfo;

/**
 * Holds SelectionManager.SelectionCache, one of the tabs' names for the live selection (see
 * SelectionCache).
 */
final class SelectionManager {
    static SendFileTaskInfo SelectionCache = SendFileFragment.taskInfo;

    private SelectionManager() {
    }
}
