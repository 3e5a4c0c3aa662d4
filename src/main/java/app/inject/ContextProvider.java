/*
 * Supplies one Context; the activity and fragment component Builders require one.
 */
package app.inject;

import android.content.Context;

public interface ContextProvider {
    Context getContext();
}
