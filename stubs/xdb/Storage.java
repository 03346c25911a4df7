/*
 * Stand-in for the game database engine's storage: only its record walker.
 */
package xdb;

public interface Storage {
	interface IWalk {
		/**
		 * @return false stops the walk
		 */
		boolean onRecord(byte[] key, byte[] data);
	}
}
