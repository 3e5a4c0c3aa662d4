/*
 * One no-argument callback that send pages implement so they can be told to redraw.
 */
package app.apps;

/**
 * A send page that can redraw its selection marks after the shared selection changed or was
 * replaced (SendFileFragment's clear action).
 */
public interface Refreshable {
    void refreshFragments();
}
