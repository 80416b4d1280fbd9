/*
 * A segment between two points, with its midpoint, length and direction. The points are held, not
 * copied, so changing one of them changes the line.
 */
package custom.utils;

/**
 * A segment from a first point to a second.
 */
public class Line {
	private Point a, b;

	public Line(Point a, Point b) {
		this.a = a;
		this.b = b;
	}

	public Line(float x1, float y1, float x2, float y2) {
		this(new Point(x1, y1), new Point(x2, y2));
	}

	public Point getCenter() {
		return new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
	}

	public float getLength() {
		return (float) Math.hypot(b.x - a.x, b.y - a.y);
	}

	/**
	 * Direction from the first point to the second, in radians.
	 */
	public float getAngle() {
		// From (0, 0) to (0, 10) this gives π/2, which points down the screen because screen y
		// grows downward.
		return (float) Math.atan2(b.y - a.y, b.x - a.x);
	}
}
