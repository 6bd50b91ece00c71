package unnamed;

/**
 * Glyph sheet types used for in-game hints: key digits, bar values and key symbols.
 */
public final class TextStyle {

    public static byte keyStyle = TextPainter.TYPE_LARGE;
    public static byte valueStyle = TextPainter.TYPE_SMALL;
    public static byte hintStyle = TextPainter.TYPE_DIGIT;

}
