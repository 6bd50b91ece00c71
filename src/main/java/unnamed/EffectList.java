package unnamed;

import java.util.Vector;

/**
 * Drops are registered with the camera as well as kept in this list.
 */
public final class EffectList {

	public Vector effects;
	
	public EffectList() {
		this.effects = new Vector(1,1);
	}
	
	public final void addDrop(int itemId, int x, int y, byte emitIndex) {
		if (itemId < 0) {
			return;
		}
		// The emit index is not used; every effect is created with 0.
		DroppedItem effect = new DroppedItem(itemId, x, y, (byte)0);
		GameWorld.instance.camera.actors.add(effect);
	    this.effects.addElement(effect);
	}

}
