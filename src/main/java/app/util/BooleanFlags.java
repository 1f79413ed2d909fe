package app.util;

/**
 * Constant boolean flags; both hold {@code false}.
 */
public final class BooleanFlags {

    public static final Boolean DISABLED = false;

    /**
     * Same value as DISABLED; both hold the boxed Boolean.FALSE.
     */
    public static final Boolean DISABLED_ALIAS = DISABLED;
}
