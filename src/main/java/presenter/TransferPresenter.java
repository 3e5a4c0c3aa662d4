/*
 * Keeps two numbers across asynchronous AccountManager calls. page is the last page handed over,
 * and generation is a counter that lets a reply tell whether a newer first load started after its
 * request. First load and refresh share loadFirstPage and differ only in the load type passed on,
 * while load-more asks for page + 1. Every reply goes through deliver, which drops it when no view
 * is attached.
 */
package presenter;

import android.content.Context;

import com.cydalin.transmore.logic.bean.MyLinkInfo;

import java.util.ArrayList;
import java.util.List;

import app.account.AccountManager;
import view.LinkListView;

/**
 * Loads, refreshes and pages the signed-in user's links through AccountManager.loadLinkList and
 * hands each page to the attached LinkListView with a load type: first load and refresh replace the
 * list, load-more appends (an empty page: no more links), a failed request only stops the
 * indicator.
 */
public class TransferPresenter {
    public static final int PAGE_SIZE = 20;

    /** The attached view; null until attachView and after detachView. */
    public LinkListView attachedView;

    private final Context context;
    /** The last page handed to the view (1-based); 0 before the first page arrived. */
    private int page;
    /** Bumped by every first load/refresh, so a load-more that started before it is dropped. */
    private int generation;

    public TransferPresenter(Context context) {
        // The application context is kept so the presenter does not hold on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void attachView(LinkListView view) {
        attachedView = view;
    }

    public void detachView() {
        attachedView = null;
    }

    /** The screen's first load (type 1). */
    public void loadLinks() {
        loadFirstPage(LinkListView.LOAD_FIRST);
    }

    /** Pull-to-refresh (type 2). */
    public void refreshLinks() {
        loadFirstPage(LinkListView.LOAD_REFRESH);
    }

    /** The page after the last one shown (type 3; type 4 when the request fails). */
    public void loadMoreLinks() {
        // The generation is captured, not incremented, so a later first load makes this reply
        // stale.
        final int requestGeneration = generation;
        final int nextPage = page + 1;
        AccountManager.getInstance(context).loadLinkList(nextPage, PAGE_SIZE,
                new AccountManager.ResultCallback<List<MyLinkInfo>>() {
                    @Override
                    public void onResponse(List<MyLinkInfo> data, int code) {
                        // A stale or failed reply only stops the indicator. With generation 3 a
                        // load-more starts and a refresh raises it to 4, so the load-more reply
                        // gets LOAD_STOP instead of adding page 2 to the new list.
                        if (requestGeneration != generation || code != AccountManager.CODE_OK) {
                            deliver(new ArrayList<MyLinkInfo>(), LinkListView.LOAD_STOP);
                            return;
                        }
                        List<MyLinkInfo> links = data != null ? data : new ArrayList<MyLinkInfo>();
                        // page advances only on a non-empty page, so after an empty one the next
                        // load-more asks for the same page number again.
                        if (!links.isEmpty()) {
                            page = nextPage;
                        }
                        deliver(links, LinkListView.LOAD_MORE);
                    }
                });
    }

    private void loadFirstPage(final int loadType) {
        // Incremented first, so each first load or refresh makes every request started before it
        // stale.
        final int requestGeneration = ++generation;
        AccountManager.getInstance(context).loadLinkList(1, PAGE_SIZE,
                new AccountManager.ResultCallback<List<MyLinkInfo>>() {
                    @Override
                    public void onResponse(List<MyLinkInfo> data, int code) {
                        if (requestGeneration != generation) {
                            // A newer first load/refresh is on its way and will replace the list.
                            return;
                        }
                        if (code != AccountManager.CODE_OK) {
                            deliver(new ArrayList<MyLinkInfo>(), LinkListView.LOAD_STOP);
                            return;
                        }
                        // The list is replaced, so paging starts again after page 1.
                        page = 1;
                        deliver(data != null ? data : new ArrayList<MyLinkInfo>(), loadType);
                    }
                });
    }

    private void deliver(List<MyLinkInfo> links, int loadType) {
        // Read once, so the null check and the call use the same view.
        LinkListView view = attachedView;
        if (view != null) {
            view.onDataLoaded(links, loadType);
        }
    }
}
