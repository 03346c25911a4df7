/*
 * Stand-in for the game server's data bean of one offline message: its level and the time it
 * was sent, in milliseconds.
 */
package xbean;

import com.goldhuman.Common.Marshal.Marshal;
import com.goldhuman.Common.Marshal.OctetsStream;

public class OfflineMsgProtocol implements Marshal {
	private int level;
	private long tick;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public long getTick() {
		return tick;
	}

	public void setTick(long tick) {
		this.tick = tick;
	}

	@Override
	public OctetsStream marshal(OctetsStream os) {
		return os.marshal(level).marshal(tick);
	}

	@Override
	public OctetsStream unmarshal(OctetsStream os) {
		level = os.unmarshal_int();
		tick = os.unmarshal_long();
		return os;
	}
}
