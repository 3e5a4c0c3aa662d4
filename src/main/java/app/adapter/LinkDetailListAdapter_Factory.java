/*
 * A Dagger factory that builds a brand-new LinkDetailListAdapter on every get call and fills its
 * injected members before returning it, so no two callers share an adapter. create wraps the
 * members injector in a new factory for the dependency graph.
 */
package app.adapter;

import com.cydalin.transmore.ui.adapter.LinkDetailListAdapter;

import dagger.MembersInjector;
import dagger.internal.Factory;

/** Makes the LinkDetailListAdapter of MyLinkDetailActivity: a new adapter, members injected. */
public final class LinkDetailListAdapter_Factory implements Factory<LinkDetailListAdapter> {
    private final MembersInjector<LinkDetailListAdapter> membersInjector;

    public LinkDetailListAdapter_Factory(MembersInjector<LinkDetailListAdapter> membersInjector) {
        this.membersInjector = membersInjector;
    }

    @Override
    public LinkDetailListAdapter get() {
        LinkDetailListAdapter adapter = new LinkDetailListAdapter();
        // Injection runs after construction, so the adapter's constructor cannot use injected
        // fields.
        membersInjector.injectMembers(adapter);
        return adapter;
    }

    public static Factory<LinkDetailListAdapter> create(MembersInjector<LinkDetailListAdapter> membersInjector) {
        return new LinkDetailListAdapter_Factory(membersInjector);
    }
}
