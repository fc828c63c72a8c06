package unnamed;

public final class TextParsing {
    private TextParsing() {
    }

    /**
     * Returns the decimal long in text, or null when text is not one or does not fit in a long.
     */
    public static Long toLongOrNull(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
