package net.ixtevia.officecalculator.android.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;

@SuppressWarnings("boxing")
public class TriangleDrawable extends ShapeDrawable {

	public static enum Direction {
		NORTH,
		SOUTH,
		EAST,
		WEST
	}

	private Direction direction;

	public TriangleDrawable(Direction direction) {
		this.direction = direction;
	}

	/**
	 * Creates a Path for an isosceles triangle that fills the bounds of the
	 * given Rect, its apex pointing in the given direction.
	 * 
	 * @param r
	 *            The Rect within which the triangle should appear to be drawn.
	 * @param baseSide
	 *            The direction in which the apex of the triangle points.
	 * @return The Path instance ready to be drawn.
	 */
	@SuppressWarnings("fallthrough")
	private static Path getTriangleInRectangle(final Rect r,
		Direction baseSide) {
		final int l = r.left;
		final int t = r.top;
		final int ri = r.right;
		final int b = r.bottom;
		final int w = r.width();
		final int h = r.height();

		final Point p1;
		final Point p2;
		final Point p3;
		switch (baseSide) {
			case SOUTH:
				p1 = new Point(l, t);
				p2 = new Point(ri, t);
				p3 = new Point(l + (w / 2), b);
				break;
			case NORTH:
				p1 = new Point(l, b);
				p2 = new Point(ri, b);
				p3 = new Point(l + (w / 2), t);
				break;
			case EAST:
				p1 = new Point(l, t);
				p2 = new Point(l, b);
				p3 = new Point(ri, t + (h / 2));
				break;
			case WEST:
				p1 = new Point(ri, t);
				p2 = new Point(ri, b);
				p3 = new Point(l, t + (h / 2));
				break;
			default:
				throw new IllegalArgumentException("Value of direction unexpected: " + baseSide);
		}

		final Path p = new Path();
		p.moveTo(p1.x, p1.y);
		p.lineTo(p2.x, p2.y);
		p.lineTo(p3.x, p3.y);

		return p;
	}

	@Override
	public void draw(final Canvas canvas) {
		final Rect bounds = getBounds();
		final Paint paint = getPaint();

		final Path path = getTriangleInRectangle(
			bounds,
			direction);

		final Canvas c = canvas;
		c.drawPath(path, paint);
	}

	public int getColor() {
		return this.getPaint().getColor();
	}

	public void setColor(int newColor) {
		this.getPaint().setColor(newColor);
	}

}
