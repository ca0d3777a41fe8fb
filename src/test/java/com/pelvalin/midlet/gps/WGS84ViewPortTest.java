/*
 * Checks WGS84ViewPort, which turns latitude and longitude into pixel points of a view and back.
 * The view is given either by a map's four corners or by a centre, a size in degrees and a size in
 * pixels. The tests cover corner and centre mapping, getPoint answering null outside the view
 * where getPointAnyWhere still maps, moving the centre, resizing, and giving a view the degrees
 * per pixel of a map.
 */
package com.pelvalin.midlet.gps;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Mapping of positions to pixels and back, containment, centre and dimension changes */
public class WGS84ViewPortTest {

	private static void assertPoint(int x, int y, Point point, int tolerance) {
		// Each axis is compared separately, and the point's text is the failure message.
		assertEquals(point.toString(), x, point.x, tolerance);
		assertEquals(point.toString(), y, point.y, tolerance);
	}

	@Test
	public void mapCornersMapBackToTheImageCorners() {
		// a scanned map whose corners are slightly skewed, from tests.TestsPositions
		Position4D topLeft = new Position4D(50.20213611, 14.05164444, 0);
		Position4D topRight = new Position4D(50.20568611, 14.62332222, 0);
		Position4D bottomLeft = new Position4D(49.961850, 14.055925, 0);
		Position4D bottomRight = new Position4D(49.96508611, 14.62565, 0);
		WGS84ViewPort map = new WGS84ViewPort(topLeft, topRight, bottomLeft, bottomRight, 1276, 836);
		// The skewed corners are allowed up to 9 pixels of error, while the centre must map
		// exactly to half the image size.
		assertPoint(0, 0, map.getPointAnyWhere(topLeft), 9);
		assertPoint(1276, 0, map.getPointAnyWhere(topRight), 9);
		assertPoint(0, 836, map.getPointAnyWhere(bottomLeft), 9);
		assertPoint(1276, 836, map.getPointAnyWhere(bottomRight), 9);
		assertPoint(638, 418, map.getPointAnyWhere(map.center), 0);
	}

	@Test
	public void containsAndGetPointOnlyInsideTheView() {
		WGS84ViewPort view = new WGS84ViewPort(new Position4D(50, 14, 0), 0.2, 0.1, 200, 100);
		// C is the south-west corner: 50 - 0.1/2 = 49.95 and 14 - 0.2/2 = 13.9. The longitude size
		// 0.2 comes before the latitude size 0.1 in the constructor.
		assertEquals(49.95, view.C.getLatitude(), 1e-9);
		assertEquals(13.9, view.C.getLongitude(), 1e-9);
		// Latitude 50.05 and longitude 14.1 lie exactly on the north and east edges, which still
		// count as inside. 50.051 and 13.899 fall just outside.
		assertTrue(view.containsPosition(new Position4D(50.05, 14.1, 0)));
		assertFalse(view.containsPosition(new Position4D(50.051, 14, 0)));
		assertFalse(view.containsPosition(new Position4D(50, 13.899, 0)));
		assertNull(view.getPoint(new Position4D(50, 14.2, 0)));
		// x = (14.2 - 13.9) / 0.2 * 200 = 300 and y = (50.05 - 50) / 0.1 * 100 = 50.
		assertPoint(300, 50, view.getPointAnyWhere(new Position4D(50, 14.2, 0)), 0);
		// north is up: y grows to the south
		assertPoint(150, 25, view.getPoint(new Position4D(50.025, 14.05, 0)), 0);
	}

	@Test
	public void centreAndDimensionChangesMoveTheCornerAndScale() {
		WGS84ViewPort view = new WGS84ViewPort(new Position4D(50, 14, 0), 0.2, 0.1, 200, 100);
		// xscale is the width in metres: 0.2 * 111195 * cos 50 is about 14295 m.
		double width = view.xscale;
		assertEquals(0.2 * 111195 * Math.cos(Math.toRadians(50)), width, 10);
		assertEquals(width, view.getLongitudeDistance(), 1e-9);

		// The size in degrees is kept, so the corner moves to 51 - 0.05 and 15 - 0.1. The width in
		// metres shrinks because cos 51 < cos 50.
		view.setCenter(new Position4D(51, 15, 0));
		assertEquals(50.95, view.C.getLatitude(), 1e-9);
		assertEquals(14.9, view.C.getLongitude(), 1e-9);
		assertTrue(view.xscale < width);

		// The centre 51, 15 is kept, so the corner becomes 51 - 0.1 = 50.9 and 15 - 0.2 = 14.8.
		view.setDimension(0.4, 0.2);
		assertEquals(50.9, view.C.getLatitude(), 1e-9);
		assertEquals(14.8, view.C.getLongitude(), 1e-9);
		assertEquals(0.4 * 111195 * Math.cos(Math.toRadians(51)), view.xscale, 10);
	}

	@Test
	public void dimensionAccordingToAMapShowsItsPixelsOneToOne() {
		WGS84ViewPort map = new WGS84ViewPort(new Position4D(50, 14, 0), 0.03, 0.02, 320, 400);
		WGS84ViewPort view = new WGS84ViewPort(new Position4D(50.001, 14.002, 0), 1, 1, 176, 208);
		// The view takes the map's degrees per pixel, for example 0.03 / 320 * 176 = 0.0165
		// degrees across 176 pixels.
		view.setDimensionAccordingTo(map);
		assertEquals(0.03 * 176 / 320, view.longitude_dimension, 1e-12);
		assertEquals(0.02 * 208 / 400, view.latitude_dimension, 1e-12);
		// a step of ten map pixels is a step of ten view pixels
		Position4D a = new Position4D(50.0012, 14.0017, 0);
		// b is ten map pixels east and ten south of a.
		Position4D b = new Position4D(50.0012 - 10 * 0.02 / 400, 14.0017 + 10 * 0.03 / 320, 0);
		Point mapA = map.getPointAnyWhere(a), mapB = map.getPointAnyWhere(b);
		Point viewA = view.getPointAnyWhere(a), viewB = view.getPointAnyWhere(b);
		assertPoint(mapB.x - mapA.x, mapB.y - mapA.y, new Point(viewB.x - viewA.x, viewB.y - viewA.y), 1);
		assertPoint(10, 10, new Point(mapB.x - mapA.x, mapB.y - mapA.y), 1);
	}
}
