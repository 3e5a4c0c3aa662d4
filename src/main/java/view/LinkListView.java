/*
 * Contract between the link list screen and its presenter. Each result arrives through
 * onDataLoaded with a load type that tells the view whether to replace the list, append to it, or
 * only stop the indicator.
 */
package view;

import com.cydalin.transmore.logic.bean.MyLinkInfo;

import java.util.List;

/**
 * The screen that shows the user's links (MyLinkFragment). presenter.TransferPresenter hands each
 * loaded page over with one of the load types below.
 */
public interface LinkListView {
    /** First load of the screen: the page replaces the list (an empty one shows the empty view). */
    int LOAD_FIRST = 1;
    /** Pull-to-refresh: the first page replaces the list, as LOAD_FIRST. */
    int LOAD_REFRESH = 2;
    /** Load-more: the next page is appended; an empty page means there is no more. */
    int LOAD_MORE = 3;
    /** The request failed: only the refresh/load-more indicator stops. */
    int LOAD_STOP = 4;

    void onDataLoaded(List<MyLinkInfo> data, int loadType);
}
