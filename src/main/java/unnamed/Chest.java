/*
 * Models a chest on the map: readFrom fills its contents from a stream, load attaches its sprite,
 * and open acts by type byte and then flushes queued popups. The opened flag sets state, which
 * render plays as the sprite's animation row each frame.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Chest extends BaseActor {
	public boolean opened;
	public String name;
	private byte type;
	private static String[] typeNames = new String[] { "宝箱", "宝箱", "宝箱" };
	public int gridX;
	public int gridY;
	public boolean trapped;
	private ChestItem[] items;
	private int minGold;
	private int maxGold;
	private static String resourcePath = "/" + Config.boxSprite;
	private int state;

	public Chest() {
		super(-2, null, null, null);
		// type is still 0 here, so the label comes from the first entry; readFrom does not change
		// it.
		this.label = typeNames[this.type];
	}

	public final void load(int slot) {
		this.slot = slot;
		this.sprite = new AnimSprite(resourcePath);
		this.sprite.play(0, -1);
		reset();
	}

	public final void readFrom(DataInputStream stream) throws IOException {
		this.name = stream.readUTF();
		// Type selects the open behaviour: 1 opens a shop, 2 only drops items, and any other value
		// drops items, pays gold and shows a reward dialog.
		this.type = stream.readByte();
		this.gridX = stream.readInt();
		this.gridY = stream.readInt();
		this.trapped = stream.readBoolean();
		byte count = stream.readByte();
		this.items = new ChestItem[count];
		for (int i = 0; i < count; i++) {
			ChestItem item = new ChestItem(this);
			item.readFrom(stream);
			this.items[i] = item;
		}

		this.minGold = stream.readInt();
		this.maxGold = stream.readInt();
	}

	public final void onEnter(MapView level) {
	}

	public final void onLeave(MapView level) {
	}

	/**
	 * state is the animation row render plays: 1 for opened, 0 for closed.
	 */
	public final void setOpened(boolean v) {
		this.opened = v;
		if (v) {
			this.state = 1;
		} else {
			this.state = 0;
		}
	}

	public final void open() {
		if (this.opened) {
			Game.popups.addElement(new MessagePopup("D箱子是开着的", 1500, true));
			Game.flushPopups();
			return;
		}
		// Type 1 chests never drop items, never pay gold and never become opened, so they can be
		// tried again: they open the shop, selling their items.
		if (this.type == 1) {
			if (Config.debug) {
				System.out.println("收费");
			}
			int[] goods = new int[this.items.length];
			for (int i = 0; i < goods.length; i++) {
				goods[i] = this.items[i].itemId;
			}
			GameWorld.instance.menu.openShop(goods);
		} else {
			if (this.type != 2) {
				Vector itemTitles = new Vector();
				Vector itemCounts = new Vector();

				for (int i = 0; i < this.items.length; i++) {
					ChestItem item = this.items[i];
					item.drop();
				}

				int gold;
				// A roll of 0 adds neither gold nor a title, which leaves the reward dialog with
				// no entries; titles and counts are added in pairs so they stay parallel.
				if ((gold = ImageLoader.random(this.minGold, this.maxGold)) != 0) {
					itemTitles.addElement("金钱");

					((PlayerPiece) GameWorld.instance.getMainHero()).controller.gold = ((PlayerPiece) GameWorld.instance
							.getMainHero()).controller.gold + gold;
					itemCounts.addElement(new Integer(gold));
				}
				Game.popups.addElement(new RewardDialog(itemTitles, itemCounts,
						10000, true));
			} else {

				for (int i = 0; i < this.items.length; i++) {
					ChestItem item = this.items[i];
					item.drop();
				}
			}

			setOpened(true);
		}

		Game.flushPopups();
	}

	public final void render(Graphics g, int cameraX, int cameraY) {
		if (Config.showBoxes) {
			g.setColor(65280);
			// Debug highlight 2 px larger than the tile on each side: with tileSize 16 it is a
			// 20x20 square at gridX*16-cameraX-2.
			g.fillRect(this.gridX * MapView.tileSize - cameraX - 2, this.gridY * MapView.tileSize - cameraY - 2,
					MapView.tileSize + 4, MapView.tileSize + 4);
		}
		if (this.visible) {
			this.sprite.play(this.state, -1);
			this.sprite.draw(g, this.posX - cameraX, this.posY - cameraY);
		}
	}

}
