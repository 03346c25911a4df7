/*
 * Stand-in for the game database engine's table metadata; the stand-in Dbx needs none.
 */
package xdb.util;

public final class DatabaseMetaData {
	private static final DatabaseMetaData instance = new DatabaseMetaData();

	public static DatabaseMetaData getInstance() {
		return instance;
	}
}
