/*
 * Drives the app's screens under Robolectric in the order a user session meets them. launch builds
 * the manifest's launcher activity, next polls a screen for the activity it starts and builds that
 * one, and open does the building for both. The other helpers let tests wait on the main looper
 * until a condition holds, sign a user in against a StandInServer, reach the guide's last page,
 * read screen or dialog texts, and render a PNG. Every helper runs on the test thread and drives
 * the single main looper itself, so app posts run only when one of them idles it.
 */
package com.cydalin.transmore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Runs the app as Android does: the manifest's launcher activity, then each activity a screen starts. */
public final class Screens {

    private Screens() {
    }

    /** Creates, starts and resumes the launcher activity of the manifest. */
    public static Activity launch() {
        // Asks the package manager for the launcher intent of the app's own package; the component
        // it names is the class that open loads.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(launch);
    }

    /** Waits (real time, for the app's timers) until {@code from} starts an activity, and opens it. */
    public static Activity next(Activity from, long timeoutMillis) throws InterruptedException {
        // The deadline is wall-clock time, so the wait lasts timeoutMillis of real time however
        // the looper's clock moves.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Runs the main-thread tasks now due, so the screen can reach its startActivity call
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // opened at most once by these calls.
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null) {
                return open(intent);
            }
            // On timeout the result is null, not an exception; callers must check for it before
            // using the screen.
            if (System.currentTimeMillis() > end) {
                return null;
            }
            // The 50 ms of real time lets the app's own threads progress and post work to the
            // looper before the next pass.
            Thread.sleep(50);
        }
    }

    /**
     * Loads the class named by the intent's component and drives it through create, start and
     * resume with that intent, then idles so posts made during resume run before it returns. The
     * intent must carry an explicit component, and a class absent from the classpath becomes
     * IllegalStateException. The unchecked cast relies on the named class being an Activity.
     */
    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (its clock too, for the app's delayed posts) until check holds, or fails. */
    public static void until(String what, java.util.concurrent.Callable<Boolean> check) throws Exception {
        // The limit is a fixed 10 s of real time; unlike next, a timeout throws an AssertionError
        // that names what.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idleFor moves the looper's clock 50 ms forward on every pass and runs what falls
            // due, so delayed posts fire even though little real time passes.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (check.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // The real-time pause lets worker threads, such as the app's network calls, answer
            // between passes.
            Thread.sleep(20);
        }
    }

    /** A user made on the server, signed in through the app's account client as the login screen does. */
    public static void signIn(standin.StandInServer server, String mail) throws Exception {
        // The account is created with a fixed password, which the login call below must repeat.
        server.accounts().createUser(mail, "secret123");
        app.account.AccountManager accounts = app.account.AccountManager.getInstance(RuntimeEnvironment.getApplication());
        // login is given no callback, so its completion is observed only through the access token
        // polled next.
        accounts.login(mail, "secret123", null);
        until("the session", () -> accounts.getAccessToken() != null);
        // The cast selects the refreshUserInfo overload that takes a DataCallback for the null
        // argument; the cached user is then awaited the same way.
        accounts.refreshUserInfo((callback.DataCallback<com.cydalin.transmore.logic.bean.UserInfoBean>) null);
        until("the user", () -> accounts.getCachedUserInfo() != null);
    }

    /** Turns the guide's pager to its last page and gives that page's view. */
    public static View lastGuidePage(Activity guide) {
        ViewPager pager = guide.findViewById(R.id.guide_view_pager);
        // Jumps to the last adapter position without animation; the idle lets the pager lay out
        // that page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // ViewPager keeps neighbouring pages as children too, so the page is picked by its
        // ll_guide_three section being visible rather than by child index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(R.id.ll_guide_three).getVisibility() == View.VISIBLE) {
                return page;
            }
        }
        throw new IllegalStateException("the guide has no last page");
    }

    /** The texts of the text views shown on the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Starting at the decor view takes in every text of the window, gathered parents first,
        // depth first.
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * An invisible or gone view prunes its whole subtree. A TextView counts only with non-empty
     * text and some part inside the window, per getGlobalVisibleRect.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The texts of the dialog shown last ("" when none). */
    public static String dialogText() {
        // getLatestDialog returns the last dialog shown even if it has since closed, hence the
        // isShowing check.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        for (String text : texts(dialog)) {
            // Each text is followed by '|', so a title and a message give "Title|Message|"; empty
            // texts stay in because texts(Dialog) does not filter them.
            texts.append(text).append('|');
        }
        return texts.toString();
    }

    /** The texts of all text views of a dialog, shown or not. */
    public static List<String> texts(android.app.Dialog dialog) {
        List<String> texts = new ArrayList<>();
        List<View> views = new ArrayList<>();
        views.add(dialog.getWindow().getDecorView());
        // Breadth-first walk over a growing list: children are appended while it is iterated, and
        // the loop ends when no new views are added. Visibility and empty texts are not checked,
        // unlike texts(Activity).
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int c = 0; view instanceof ViewGroup && c < ((ViewGroup) view).getChildCount(); c++) {
                views.add(((ViewGroup) view).getChildAt(c));
            }
        }
        return texts;
    }

    /** Draws the screen into a PNG file. */
    public static File png(Activity activity, String path) throws Exception {
        // Idles first so pending layout and posts show in the drawing.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size, and createBitmap rejects a width or height
        // of 0. Real pixels need the NATIVE graphics mode that StartApp requests.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(path);
        // The path needs a parent folder, such as target/start, because getParentFile is
        // dereferenced.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
