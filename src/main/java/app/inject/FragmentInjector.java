/*
 * Declares member-injection entry points for six fragment types, each reachable by a named method
 * and by an inject overload. DaggerFragmentComponent implements both, with the overloads
 * forwarding to the named ones.
 */
package app.inject;

import com.cydalin.transmore.ui.guide.GuideFragment;
import com.cydalin.transmore.ui.mylink.MyLinkFragment;

import app.apps.SendFileFragment;
import app.receive.ReceiveFragment;
import app.tasks.TaskListFragment;
import app.ui.settings.SettingsFragment;

/**
 * One method per fragment type.
 */
public interface FragmentInjector {
    void injectTaskListFragment(TaskListFragment fragment);
    void injectSendFileFragment(SendFileFragment fragment);
    void injectReceiveFragment(ReceiveFragment fragment);
    void injectSettingsFragment(SettingsFragment fragment);
    void injectMyLinkFragment(MyLinkFragment fragment);
    void injectGuideFragment(GuideFragment fragment);

    // inject(this) from each fragment's initInjector() reaches the method above for its type.
    void inject(TaskListFragment fragment);
    /**
     * The overload is picked from the argument's declared type at compile time.
     */
    void inject(SendFileFragment fragment);
    void inject(ReceiveFragment fragment);
    void inject(SettingsFragment fragment);
    void inject(MyLinkFragment fragment);
    void inject(GuideFragment fragment);
}
