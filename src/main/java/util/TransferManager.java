/*
 * Keeps one lazily created fragment per home-screen page in a process-wide instance, so switching
 * pages reuses the same fragments. getReceiver goes through the send page and creates it if
 * needed. After release(), the next getInstance builds a new manager, and every page is then
 * created afresh.
 */
package util;

import android.content.Context;

import com.cydalin.transmore.ui.mylink.MyLinkFragment;

import app.apps.SendFileFragment;
import app.receive.ReceiveController;
import app.tasks.TaskListFragment;
import app.ui.settings.SettingsFragment;

/**
 * Holds the four pages of the home screen (send, link, record, profile), made once, and hands out
 * the receiver of transfer codes and links (the one of the send page). release() drops them with
 * the home screen.
 */
public class TransferManager {
    /**
     * Read and written only under the class lock, in getInstance and release.
     */
    private static TransferManager instance;

    private SendFileFragment sendFragment;
    private MyLinkFragment linkFragment;
    private TaskListFragment recordFragment;
    private SettingsFragment profileFragment;

    private TransferManager() {
    }

    /**
     * The context is not stored; the first caller creates the instance.
     */
    public static synchronized TransferManager getInstance(Context context) {
        if (instance == null) {
            instance = new TransferManager();
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    /**
     * Each page getter creates its fragment on the first call and returns that same object
     * afterwards, until release.
     */
    public SendFileFragment getSendFragment() {
        if (sendFragment == null) {
            sendFragment = new SendFileFragment();
        }
        return sendFragment;
    }

    public MyLinkFragment getLinkFragment() {
        if (linkFragment == null) {
            linkFragment = new MyLinkFragment();
        }
        return linkFragment;
    }

    public TaskListFragment getRecordFragment() {
        if (recordFragment == null) {
            recordFragment = new TaskListFragment();
        }
        return recordFragment;
    }

    public SettingsFragment getProfileFragment() {
        if (profileFragment == null) {
            profileFragment = new SettingsFragment();
        }
        return profileFragment;
    }

    /** The receiver of the send page; it exists once that page has its view. */
    public ReceiveController getReceiver() {
        return getSendFragment().getReceiver();
    }
}
