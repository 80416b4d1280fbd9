/*
 * A mutable pair of float coordinates with public x and y.
 */
package custom.utils;

/**
 * A position in screen coordinates.
 */
public class Point {
	public float x, y;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
