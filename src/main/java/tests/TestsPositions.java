/*
 * Console check of the position helpers: it prints distances and azimuths between Position4D
 * pairs, maps positions through a 1276 by 836 WGS84ViewPort, sizes a second viewport from the
 * first, and prints formatted and parsed coordinates. Nothing is asserted, so a person compares
 * the printed output by eye. p1 to p4 are reassigned between blocks, so each block uses only the
 * values set just above it.
 */
package tests;

import com.pelvalin.midlet.gps.Helpers;
import com.pelvalin.midlet.gps.Position4D;
import com.pelvalin.midlet.gps.WGS84ViewPort;

public class TestsPositions {
	public static void main(String[] args) {
		Position4D p1, p2, p3, p4, p5;
		p1 = new Position4D(50.03333333333333, 14.434333333333333, 700.0f); // PHA
		p2 = new Position4D(50.743294444444444, 15.049888888888889, 0.0f);// Liberec
		p3 = new Position4D(50.13, 14.1, 0.0f); // Kladno
		p4 = new Position4D(50.763888888888886, 15.271666666666667, 0); // Turnov
		System.out.println("Distance Pha-Liberec:" + p1.distanceTo(p2));
		System.out.println("Azimutn Pha-Lib:" + p1.azimutTo(p2));
		System.out.println("Distance Pha-Kladno:"
				+ Helpers.formatDouble(p1.distanceTo(p3),1));
		System.out.println("Azimutn Pha-Kladno:" + p3.azimutTo(p1));

		p1 = new Position4D(50.20213611, 14.05164444, 0);
		p2 = new Position4D(50.20568611, 14.62332222, 0);
		p3 = new Position4D(49.961850, 14.055925, 0);
		p4 = new Position4D(49.96508611, 14.62565, 0);
		// The four positions given to the constructor are each passed back through
		// getPointAnyWhere below.
		WGS84ViewPort vp = new WGS84ViewPort(p1, p2, p3, p4, 1276, 836);
		System.out.println("Point for:" + p1 + " = " + vp.getPointAnyWhere(p1));
		System.out.println("Point for:" + p2 + " = " + vp.getPointAnyWhere(p2));
		System.out.println("Point for:" + p3 + " = " + vp.getPointAnyWhere(p3));
		System.out.println("Point for:" + p4 + " = " + vp.getPointAnyWhere(p4));

		WGS84ViewPort vp2 = new WGS84ViewPort(new Position4D(14.395333,50.100806,0),1.0,1.0,240,289);
		// vp2 is built from one position and two sizes, then takes its dimensions from vp before
		// printing.
		vp2.setDimensionAccordingTo(vp);
		System.out.println(vp2);

		
		// Same value, second argument 0, 1 and 2, for side-by-side comparison.
		System.out.println(Helpers.formatLongitude(50.1895361, 0, 2));
		System.out.println(Helpers.formatLongitude(50.1895361, 1, 2));
		System.out.println(Helpers.formatLongitude(50.1895361, 2, 2));


		
		p1 = new Position4D(50.100806, 14.395333,0);
		p2 = new Position4D(50.098128, 14.409458,0);
		p3 = new Position4D(50.140453, 14.091756,0);
		p4 = new Position4D(50.0,15.0,0);
		p5 = new Position4D(49.0, 14.0,0);
		System.out.println("Azimut: Kulatak-doma:"+p1.azimutTo(p3));
		System.out.println("Azimut: Kulatak-ETN:"+p1.azimutTo(p2));
		System.out.println("Azimut: doma-etn:"+p3.azimutTo(p1));
		// Parses a bare decimal, a decimal with a leading letter, and a letter followed by
		// space-separated parts.
		String s = "14.12324";
		System.out.println(s+"="+Helpers.parseWGS84Coordinate(s));
		s = "W14.12324";
		System.out.println(s+"="+Helpers.parseWGS84Coordinate(s));
		s = "S 50 11 22.33";
		System.out.println(s+"="+Helpers.parseWGS84Coordinate(s));
		
	}
}
