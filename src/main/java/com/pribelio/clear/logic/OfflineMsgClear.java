/*
 * Copies offline message lists from the source table to the destination, keeping only messages not
 * yet expired for their level. doClear walks the source with a callback that decodes each record,
 * filters its messages, and re-encodes and inserts the survivors. The callback saves the
 * destination every 1000 records. Afterwards doClear logs the before and after counts gathered in
 * shared fields.
 */
package com.pribelio.clear.logic;

import com.goldhuman.Common.Marshal.OctetsStream;
import com.goldhuman.Common.Octets;
import com.pribelio.clear.Constant;

import xbean.OfflineMsgList;
import xbean.OfflineMsgProtocol;
import xbean.Pod;

import xdb.Storage;
import xdb.Trace;
import xdb.util.Dbx;

//OfflineMsgList表的缓存清理逻辑
public class OfflineMsgClear extends Clear {
	
	private long oldProtocolNum = 0;
	private long newProtocolNum = 0;
	private long oldrolenum = 0;
	private long newrolenum = 0;
	/**
	 * Set to false on a decode failure or an insert failure, and returned by doClear.
	 */
	private boolean result = true;
	
	public OfflineMsgClear(Dbx.Table srcTable, Dbx.Table dstTable) {
		super(srcTable, dstTable);
	}
	
	/**
	 * 检测离线消息是否过期
	 */
	private boolean isProtocolTimeOut(OfflineMsgProtocol protocol){
		// A level 1 message with a tick 8 days old gives a gap of 691200000 ms, over the 604800000
		// ms limit, so it expires; levels other than 1 to 3 never expire.
		long timeGap = System.currentTimeMillis() - protocol.getTick();
		switch (protocol.getLevel()) {
		case 1:
			if (timeGap > Constant.OFFLINE_MSG_TIME_OUT_PERIOD1){
				return true;
			}
			return false;
		case 2:
			if (timeGap > Constant.OFFLINE_MSG_TIME_OUT_PERIOD2){
				return true;
			}
			return false;
		case 3:
			if (timeGap > Constant.OFFLINE_MSG_TIME_OUT_PERIOD3){
				return true;
			}
			return false;
		default:
			return false;
		}
		
	}
	
	//遍历表
	private final Storage.IWalk iwalk = new Storage.IWalk()
    {
        private int _cnt = 0;
        final int _checkpoint = 1000;
        
        public boolean onRecord(byte[] _key, byte[] _data)
        {
            // Every 1000th record triggers a save and resets the count.
            if(++ _cnt >= _checkpoint)
            {
                _cnt = 0;
                dstTable.save();
            }
            
            OctetsStream key = OctetsStream.wrap(Octets.wrap(_key));
            OctetsStream value = OctetsStream.wrap(Octets.wrap(_data));
            OfflineMsgList srcMsgList = Pod.newOfflineMsgListData();
            OfflineMsgList dstMsgList = Pod.newOfflineMsgListData();
            
            try {
				srcMsgList.unmarshal(value);
				oldrolenum++;
				oldProtocolNum += srcMsgList.getProtocollist().size(); 
				//特大离线消息记录
				if ( srcMsgList.getProtocollist().size() >  6000){
					return true;
				}
									
				for (OfflineMsgProtocol protocol : srcMsgList.getProtocollist()){
					if (!isProtocolTimeOut(protocol)){
						dstMsgList.getProtocollist().add(protocol);
						newProtocolNum++;
					}
				}
				
				// A role whose messages have all expired is left out of the destination.
				if (dstMsgList.getProtocollist().isEmpty()){
					return true;
				}
				// The value stream is reused: it is cleared and then refilled with the filtered
				// list, while the key bytes pass through unchanged.
				value.clear();
				value.marshal(dstMsgList);
				
			} catch (Exception e) {
				e.printStackTrace();
				result =  false;
				// A record that fails to decode is not inserted and makes the callback return
				// false.
				return false;
			}
                        
            newrolenum++;
            if (!dstTable.insert(key, value)){
            	result = false;
				throw new RuntimeException("onRecord : insert key to etb false???on panic……");
			}
            
            return true;
        }
    };

	@Override
	public boolean doClear() {
		srcTable.walk(iwalk);
		dstTable.save();
		// Removed counts are old totals minus new totals, so they include the oversized lists that
		// were skipped.
		Trace.info("旧表有离线消息" + oldProtocolNum + "条，新表有" + newProtocolNum + "条。清除" + (oldProtocolNum - newProtocolNum) + "条");
		Trace.info("旧表有角色" + oldrolenum + "，新表有" + newrolenum + "个。清除" + (oldrolenum - newrolenum) + "个");
		return result;
	}

}
