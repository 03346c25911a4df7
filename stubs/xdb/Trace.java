/*
 * Stand-in for the game database engine's log: writes each line to standard output.
 */
package xdb;

public final class Trace {
	public static void info(String message) {
		System.out.println(new java.util.Date() + " INFO " + message);
	}
}
