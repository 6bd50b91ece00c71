package unnamed;

/**
 * Text plus display timer, placed 20 pixels above the bottom of the screen.
 */
public final class TextBubble {
 
    public String text;
    public int fontSize;
    public int y;
    public int x;
    public boolean done;
    public int timer;

    public TextBubble(String text, int timer) {
        this.text = text;
        this.fontSize = 10;
        this.y = Game.screenHeight - 20;
        this.done = false;
        this.timer = timer;
    }

}
