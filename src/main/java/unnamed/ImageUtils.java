/*
 * Makes a translucent copy of an image in which magenta pixels become fully transparent and all
 * others keep their color at alpha 180.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图片处理工具类
 */
public final class ImageUtils {

	/**
	 * 为 PNG 格式图片指定透明色ff00ff。
	 * 
	 * @param image
	 *            要处理的图片
	 *            
	 */
	public static final Image applyColorKey(Image image, int opacity) {
		if (image == null) {
			return null;
		}
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width * height];
		int colorKey = 0xffff00ff;
		// The source is drawn over a magenta-filled mutable image, so its transparent areas become
		// magenta too and are then cleared by the loop. Anchor 20 is TOP | LEFT.
		Image targetImage = Image.createImage(width, height);
		Graphics graphics = targetImage.getGraphics();
		graphics.setColor(colorKey);
		graphics.fillRect(0, 0, width, height);
		graphics.drawImage(image, 0, 0, 20);
		targetImage.getRGB(pixels, 0, width, 0, 0, width, height);
		// 其余像素的 alpha 固定为 180
		int alphaMask = 180 << 24 | 16777215;

		for (int i = 0; i < pixels.length; ++i) {
			if (pixels[i] == colorKey) {
				// Zero is a fully transparent pixel.
				pixels[i] = 0;
			} else {
				// Pixels of a mutable image are opaque, so alpha 0xFF ANDed with 180 leaves
				// exactly 180.
				pixels[i] &= alphaMask;
			}
		}
		return Image.createRGBImage(pixels, width, height, true);
	}
}
