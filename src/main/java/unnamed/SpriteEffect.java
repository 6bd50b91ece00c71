/*
 * Runs an AnimSprite once as a free-standing effect at a fixed spot. Each render call plays with
 * the stored origin and draws while the sprite is running; once it finishes, the effect releases
 * the sprite and removes itself from Game.effects.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteEffect extends Actor {
    public AnimSprite sprite;
    private int originX;
    private int originY;

    public SpriteEffect(final AnimSprite sprite, final int x, final int y, final int originX, final int originY) {
        super(x, y);
        this.sprite = sprite;
        sprite.play(this.originX = originX, this.originY = originY);
    }

    public final void render(final Graphics g, final int worldX, final int worldY) {
        this.sprite.play(this.originX, this.originY);
        if (!this.sprite.isFinished()) {
            this.sprite.render(g, this.x, this.y);
        }
        else {
            // After this the sprite field is null, so the effect must not render again.
            this.update();
            Game.effects.removeElement(this);
        }
    }

    public final void update() {
        this.sprite.release();
        this.sprite = null;
    }
}
