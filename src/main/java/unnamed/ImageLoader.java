package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Static helpers: image and resource loading, string splitting and wrapping, rectangle tests and
 * the shared random generator.
 */
public final class ImageLoader {

    public static Random rng = new Random();

    /**
     * Loads an image resource by its full name ("/say", "/fog.png"); prints and returns null when
     * it cannot be read.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("图片读取失败:" + path);
            return null;
        }
    }

    /**
     * Image of a linked sheet; the palette byte picks a colour variant, and the placeholder art
     * has one variant, so every palette gives the same image.
     */
    public static Image loadImage(String path, byte palette) {
        return ImageLoader.loadImage(path);
    }

    /**
     * A stream over the resource, or over no bytes when the resource is missing.
     */
    public static DataInputStream openStream(String path) {
        InputStream in = ImageLoader.class.getResourceAsStream(path);
        if (in == null) {
            in = new ByteArrayInputStream(new byte[0]);
        }
        return new DataInputStream(in);
    }

    /**
     * Splits at every occurrence of delim, keeping empty pieces and the text after the last one.
     */
    public static String[] split(String s, String delim) {
        Vector pieces = new Vector();
        int start = 0;
        int at;
        // "a,,b" split on "," gives "a", "" and "b"; "a," gives "a" and "".
        while ((at = s.indexOf(delim, start)) != -1) {
            pieces.addElement(s.substring(start, at));
            start = at + delim.length();
        }
        pieces.addElement(s.substring(start));
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }

    /**
     * Breaks text character by character into lines no wider than width in the given font; each
     * line holds at least one character.
     */
    public static String[] wrapText(Font font, String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = start + 1;
            // The first character is always taken even if wider than width, so the loop always
            // advances. Empty text gives no lines.
            while (end < text.length() && font.substringWidth(text, start, end + 1 - start) <= width) {
                ++end;
            }
            lines.addElement(text.substring(start, end));
            start = end;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Touching edges do not count: (0,0,10,10) and (10,0,10,10) do not intersect.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /**
     * Whole-number straight-line distance: (0,0) to (30,40) is 50.
     */
    public static int distance(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        // The result is truncated, so (0,0) to (1,1) gives 1. dx*dx is int arithmetic, so it holds
        // only while dx and dy stay within ±46340.
        return (int)Math.sqrt((double)(dx * dx + dy * dy));
    }

    /** A non-negative random int. */
    public static int next() {
        // The shift clears the sign bit, giving 0 to 2^31-1 even for Integer.MIN_VALUE.
        return ImageLoader.rng.nextInt() >>> 1;
    }

    /** Uniform in [0, n). */
    public static int random(int n) {
        // n must be positive; 0 throws ArithmeticException.
        return ImageLoader.next() % n;
    }

    /** Uniform in [a, b], both ends included. */
    public static int random(int a, int b) {
        // random(3, 5) gives 3, 4 or 5.
        return a + ImageLoader.random(b - a + 1);
    }

    public static boolean chance(int num, int den) {
        // chance(1, 4) holds about one time in four. num >= den always holds.
        return ImageLoader.random(den) < num;
    }

    public static boolean coin() {
        return ImageLoader.random(2) == 0;
    }

}
