package unnamed;

import java.util.Vector;

/**
 * Resolves a MIDP anchor into a top-left position, and reads lists of numbers from table text.
 */
public final class Align {

    /** HCENTER (1) centres on x, RIGHT (8) ends at x, anything else starts at x. */
    public static int alignX(int x, int width, int anchor) {
        if ((anchor & 1) != 0) {
            // Integer halving: width 5 at x 10 starts at 8.
            return x - width / 2;
        }
        if ((anchor & 8) != 0) {
            return x - width;
        }
        return x;
    }

    /** VCENTER (2) centres on y, BOTTOM (32) ends at y, anything else starts at y. */
    public static int alignY(int y, int height, int anchor) {
        if ((anchor & 2) != 0) {
            return y - height / 2;
        }
        if ((anchor & 32) != 0) {
            return y - height;
        }
        return y;
    }

    /**
     * The integers in s, in order; any character other than a digit or '-' separates them.
     */
    public static int[] parse(String s) {
        Vector values = new Vector();
        int start = -1;
        // The loop runs one step past the end and reads a space there, so a number at the very end
        // is still added.
        for (int i = 0; i <= s.length(); ++i) {
            char c = i < s.length() ? s.charAt(i) : ' ';
            // A '-' joins whatever run it touches, so separators must not be '-'; text like "3,-5"
            // gives [3, -5].
            boolean part = (c >= '0' && c <= '9') || c == '-';
            if (part && start == -1) {
                start = i;
            } else if (!part && start != -1) {
                values.addElement(new Integer(Integer.parseInt(s.substring(start, i))));
                start = -1;
            }
        }
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = ((Integer)values.elementAt(i)).intValue();
        }
        return result;
    }

}
