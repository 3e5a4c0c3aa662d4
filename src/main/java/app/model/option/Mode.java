/*
 * Defines five fixed Mode constants, each with a numeric code and enabled and visible flags. The
 * private constructor allows no other instances. Only LEGACY is visible, and only HIDDEN is
 * disabled.
 */
package app.model.option;

public class Mode {
    public final int code;
    public final boolean enabled;
    public final boolean visible;

    public static final Mode NORMAL = new Mode(0, true, false);

    @Deprecated
    public static final Mode LEGACY = new Mode(1, true,  true);

    public static final Mode HIDDEN = new Mode(2, false, false);

    public static final Mode PREMIUM = new Mode(3, true, false);

    public static final Mode ADVANCED = new Mode(4, true, false);

    /**
     * Listed in code order, so each constant's index here equals its code: NORMAL is at 0 and
     * ADVANCED at 4.
     */
    public static final Mode[] VALUES = new Mode[] {
            NORMAL,
            LEGACY,
            HIDDEN,
            PREMIUM,
            ADVANCED
    };

    private Mode(int code, boolean enabled, boolean visible) {
        this.code = code;
        this.enabled = enabled;
        this.visible = visible;
    }
}
