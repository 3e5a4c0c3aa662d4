// Stand-in for the app's backend and object store (see StandInServer): the server's clock. Tests
// may move it forward to reach token, key and link expiry without waiting.
package standin;

/** Wall-clock time plus an offset that tests can advance. */
public final class StandInClock {
    private volatile long offsetMs;

    /** Now, in milliseconds since the epoch. */
    public long now() {
        return System.currentTimeMillis() + offsetMs;
    }

    /** Now, in seconds since the epoch. */
    public long nowSeconds() {
        return now() / 1000L;
    }

    /** Moves the server's clock forward (or back, with a negative value). */
    public void advance(long millis) {
        offsetMs += millis;
    }
}
