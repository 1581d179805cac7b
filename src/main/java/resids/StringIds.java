/*
 * Holds four int constants named as string resource identifiers.
 */
package resids;

public final class StringIds {
    public static final int titleId = 2131951621;
    public static final int messageId = 2131952054;
    public static final int labelId = 2131952066;
    public static final int hintId = 2131952067;
}
