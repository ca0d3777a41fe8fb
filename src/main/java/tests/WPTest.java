/*
 * Declares an entry point with an empty body, so running it prints nothing.
 */
package tests;

public class WPTest {
	public static void main(String[] args) {
}
}
