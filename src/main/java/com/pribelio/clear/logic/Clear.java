/*
 * Base for per-table cleaners: holds the source and destination tables, rejecting null for either,
 * and leaves the filtering copy to doClear.
 */
package com.pribelio.clear.logic;

import xdb.util.Dbx;

public abstract class Clear {
	protected Dbx.Table srcTable;
	protected Dbx.Table dstTable;
	
	public Clear(Dbx.Table srcTable, Dbx.Table dstTable) {
		super();
		if (srcTable == null || dstTable == null ){
			throw new RuntimeException("数据表为空！！！");
		}
		this.srcTable = srcTable;
		this.dstTable = dstTable;
	}

	/**
	 * 执行清理逻辑(抽象)
	 * 
	 * @return boolean操作是否成功
	 */
	public abstract boolean doClear();
}
