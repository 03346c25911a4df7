/*
 * Stand-in for the game server's data bean of one role's offline messages, marshalled as their
 * count followed by each message.
 */
package xbean;

import com.goldhuman.Common.Marshal.Marshal;
import com.goldhuman.Common.Marshal.OctetsStream;

import java.util.ArrayList;
import java.util.List;

public class OfflineMsgList implements Marshal {
	private final List<OfflineMsgProtocol> protocollist = new ArrayList<OfflineMsgProtocol>();

	public List<OfflineMsgProtocol> getProtocollist() {
		return protocollist;
	}

	@Override
	public OctetsStream marshal(OctetsStream os) {
		os.marshal(protocollist.size());
		for (OfflineMsgProtocol protocol : protocollist) {
			protocol.marshal(os);
		}
		return os;
	}

	@Override
	public OctetsStream unmarshal(OctetsStream os) {
		protocollist.clear();
		for (int size = os.unmarshal_int(); size > 0; size--) {
			OfflineMsgProtocol protocol = new OfflineMsgProtocol();
			protocol.unmarshal(os);
			protocollist.add(protocol);
		}
		return os;
	}
}
