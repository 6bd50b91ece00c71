package unnamed;

/**
 * Text plus display timer, placed 20 pixels above the bottom of the screen.
 */
public final class TextBubble {
 
    public String text;
    public int rise;
    public int y;
    public int x;
    public boolean done;
    /** Item whose icon is shown before the text, or -1 for a plain line. */
    public int itemId;

    public TextBubble(String text, int itemId) {
        this.text = text;
        this.rise = 10;
        this.y = Game.screenHeight - 20;
        this.done = false;
        this.itemId = itemId;
    }

}
