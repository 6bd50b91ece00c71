package unnamed;

import java.util.Vector;

/**
 * Effects are registered with the camera as well as kept in this list.
 */
public final class EffectList {

	public Vector effects;
	
	public EffectList() {
		this.effects = new Vector(1,1);
	}
	
	public final void addEffect(int id, int x, int y, byte emitIndex) {
		if (id < 0) {
			return;
		}
		// The emit index is not used; every effect is created with 0.
		DroppedItem effect = new DroppedItem(id, x, y, (byte)0);
		GameWorld.instance.camera.actors.add(effect);
	    this.effects.addElement(effect);
	}

}
