/*
 * Stand-in for the game server's bean factory.
 */
package xbean;

public final class Pod {
	public static OfflineMsgList newOfflineMsgListData() {
		return new OfflineMsgList();
	}
}
