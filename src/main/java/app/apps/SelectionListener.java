/*
 * Single selection-change callback for the send tabs; the default method simply forwards to
 * updateFloatView.
 */
package app.apps;

/**
 * Told by the send tabs whenever their picks change, so the float bar shows the new count and size.
 * SendFileFragment is the one listener; the tabs call it as onSelectionChanged().
 */
public interface SelectionListener {
    void updateFloatView();

    default void onSelectionChanged() {
        updateFloatView();
    }
}
