package app.format;

public class Logger {
    /**
     * Both methods discard their input, so nothing passed to them is output.
     */
    public static void debug(String content) {
    }

    public static void error(String content) {
    }
}
