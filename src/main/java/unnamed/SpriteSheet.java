/*
 * Loads a sprite sheet of images, parts, frames and actions from a binary stream, and keeps a
 * growable list of the AnimSprite instances registered on it. Images are shared through a static
 * cache, so sheets naming the same image reuse one Image. A path containing "link" first names a
 * link file whose bytes pick a per-image variant, which is passed to ImageLoader.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class SpriteSheet {

    private int capacity = 128;
    private int pageSize = 16;
    private AnimSprite[] anims = new AnimSprite[this.pageSize];
    private int count = 0;
    protected Part[] parts;
    protected Frame[] frames;
    protected Weighted[] actions;
    protected Image[] images;
    private String[] imageNames;
    private static Hashtable imageCache = new Hashtable();
    private byte[] linkBytes = null;
    private boolean linked;
    public String path;

    public SpriteSheet(String path, boolean usePng) {
        this.path = path;
        if (path.indexOf("link") != -1) {
            this.linked = true;
            // The link file holds a count byte followed by one byte per image of the sheet.
            DataInputStream in = ImageLoader.openStream(path);
            try {
                this.linkBytes = new byte[in.readByte()];
                for (int i = 0; i < this.linkBytes.length; ++i) {
                    this.linkBytes[i] = in.readByte();
                }
                in.close();
            } catch (IOException e) {
            }
            String string = path;
            // The real sheet path drops "link" and the two characters after it: "/Alink01" becomes
            // "/A".
            path = string.substring(0, string.indexOf("link")) + string.substring(string.indexOf("link") + 6);
        }
        this.read(ImageLoader.openStream(path), usePng);
        // capacity is capped at the part count: 300 parts keep 128, 40 parts give 40.
        this.capacity = this.parts.length < this.capacity ? this.parts.length : this.capacity;
    }

    private static Image loadImage(String path) {
        if (SpriteSheet.imageCache.containsKey(path)) {
            return (Image)SpriteSheet.imageCache.get(path);
        }
        Image image = ImageLoader.loadImage("/" + path);
        SpriteSheet.imageCache.put(path, image);
        return image;
    }

    public final void add(AnimSprite animSprite) {
        // remove only clears a slot and never lowers count, so freed slots are reused only once
        // count reaches pageSize. With none free, the array doubles and the sprite goes at the old
        // length: 16 full slots grow to 32, with the new sprite at 16 and count 17.
        if (this.count == this.pageSize) {
            int i = 0;
            while (i < this.anims.length) {
                if (this.anims[i] == null) {
                    this.anims[i] = animSprite;
                    return;
                }
                ++i;
            }
            this.pageSize <<= 1;
            AnimSprite[] animSprites = new AnimSprite[this.pageSize];
            System.arraycopy(this.anims, 0, animSprites, 0, this.anims.length);
            this.anims = animSprites;
            this.anims[this.pageSize >> 1] = animSprite;
            ++this.count;
        } else {
            this.anims[this.count] = animSprite;
            ++this.count;
        }
    }

    public final void remove(AnimSprite animSprite) {
        int i = 0;
        while (i < this.anims.length) {
            if (this.anims[i] != null && this.anims[i].equals(animSprite)) {
                this.anims[i] = null;
                break;
            }
            ++i;
        }
    }

    private void read(DataInputStream in, boolean usePng) {
        try {
            int readByte = in.readByte();
            this.images = new Image[readByte];
            this.imageNames = new String[readByte];
            for (int i = 0; i < readByte; ++i) {
                this.imageNames[i] = in.readUTF();
                if (usePng) {
                    this.imageNames[i] = this.imageNames[i] + ".png";
                }
                // PNG names and unlinked sheets use the plain-name cache; linked images are keyed
                // as linkByte + "." + name, so one name under two link bytes gives two entries.
                if (usePng || !this.linked) {
                    this.images[i] = SpriteSheet.loadImage(this.imageNames[i]);
                    continue;
                }
                // linked images are cached per link byte and name
                String name = this.imageNames[i];
                byte linkByte = this.linkBytes[i];
                String cacheKey = linkByte + "." + name;
                Image image;
                if (SpriteSheet.imageCache.containsKey(cacheKey)) {
                    image = (Image)SpriteSheet.imageCache.get(cacheKey);
                } else {
                    image = ImageLoader.loadImage("/" + name, linkByte);
                    SpriteSheet.imageCache.put(cacheKey, image);
                }
                this.images[i] = image;
            }
            // Parts, frames and actions follow, each led by a short count; parts must come first
            // because Frame.read looks up this sheet's parts by index.
            int s = in.readShort();
            this.parts = new Part[s];
            for (int i = 0; i < s; ++i) {
                this.parts[i] = new Part();
                this.parts[i].read(i, in, this);
            }
            s = in.readShort();
            this.frames = new Frame[s];
            for (int i = 0; i < s; ++i) {
                this.frames[i] = new Frame();
                this.frames[i].read(i, in, this);
            }
            s = in.readShort();
            this.actions = new Weighted[s];
            for (int i = 0; i < s; ++i) {
                this.actions[i] = new Weighted();
                this.actions[i].read(i, in, this);
            }
            in.close();
        } catch (Exception exception) {
            // A read failure ends here, leaving later arrays null or partly filled.
            String message = "path=null " + this.path;
        }
    }

    public final void releaseImages() {
        for (int i = 0; i < this.images.length; ++i) {
            // Entries are removed by plain name, the key used for PNG and unlinked images; other
            // sheets holding the same Image keep their own references.
            SpriteSheet.imageCache.remove(this.imageNames[i]);
            this.images[i] = null;
        }
    }

    public final String toString() {
        StringBuffer stringBuffer = new StringBuffer().append("frames=");
        String frameText = this.frames == null ? "null" : new StringBuffer().append("").append(this.frames.length).toString();
        return stringBuffer.append(frameText).append(" action=").append(this.actions == null ? "null" : new StringBuffer().append("").append(this.actions.length).toString()).toString();
    }

}
