/*
 * Holds a position and depth, alive at start, with an animation loaded from /A06.
 */
package unnamed;

public final class Entity2 {

	public AnimSprite anim;
	public int x,y,z;
	public boolean dead;
	
	public Entity2(int x,int y,int z){
		this.x = x;
		this.y = y;
		this.z = z;
		this.dead = false;
		this.anim = new AnimSprite(this.anim,"/A06");
	}
	
}
