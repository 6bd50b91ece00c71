/*
 * Mutable integer 2D point; translate shifts it in place, and toString prints it as "pt x y".
 */
package unnamed;

public final class Point {

	public int x;
	public int y;

	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void translate(int dx, int dy) {
		this.x += dx;
		this.y += dy;
	}

	public final String toString() {
		return "pt " + this.x + " " + this.y;
	}

}
