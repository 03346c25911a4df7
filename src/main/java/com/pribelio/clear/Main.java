/*
 * Command-line entry that copies each configured table from a source database into a destination
 * one, keeping only what that table's Clear subclass lets through. It parses flags, loads the
 * table mapping, starts Dbx and opens both databases. Then, for each mapped table, it checks the
 * source file, builds the cleaner reflectively, runs doClear and checks that the result file
 * exists.
 */
package com.pribelio.clear;

import com.pribelio.clear.logic.Clear;

import java.io.File;
import java.util.Map;

import xdb.Trace;
import xdb.util.DatabaseMetaData;
import xdb.util.Dbx;

public class Main {
	public static void main(String[] args) throws Exception{		
		String libpath = ".";	
		String srcdir = "xdb";
		String destdir = "cleardbstore";
		final String table_dir_name = "dbdata";
		String clearxml = null;
		
		// Each recognised flag takes the next argument as its value; unrecognised arguments are
		// skipped.
		for (int i = 0; i < args.length; ++ i) {
			if (args[i].equals("-srcdb")) {
				++ i;
				srcdir = args[i];
			} else if (args[i].equals("-destdb")) {
				++ i;
				destdir = args[i];
			} else if (args[i].equals("-clearxml")) {
				++ i;
				clearxml = args[i];
			} else if (args[i].equals("-libpath")) {
				++ i;
				libpath = args[i];
			} 
		}

		// Must come before getClearTables, which is empty until init fills it.
		ConfigManager.getInstance().init(clearxml);
		
		Dbx.start(libpath);
		File src = new File(srcdir);
		File dst = new File(destdir);
		Dbx sdb = Dbx.open(src, DatabaseMetaData.getInstance());
		Dbx ddb = Dbx.open(dst, DatabaseMetaData.getInstance());
		Map<String, Class<? extends Clear > > tables = ConfigManager.getInstance().getClearTables();

		for (Map.Entry<String, Class<? extends Clear>> entry : tables.entrySet()){
			String tableName = entry.getKey();
			// With defaults the table file is expected at xdb/dbdata/offlinemsg for the
			// "offlinemsg" table.
			File srcTableFile = new File(srcdir + File.separator + table_dir_name + File.separator + tableName);
			if (!srcTableFile.exists()){
				throw new RuntimeException("can not find file:" + tableName);
			}
			Dbx.Table srcTable = sdb.openTable(tableName);
			Dbx.Table dstTable = ddb.openTable(tableName);
			// Each mapped class needs a public constructor taking (Dbx.Table, Dbx.Table).
			Clear clear = entry.getValue().getConstructor(Dbx.Table.class, Dbx.Table.class).newInstance(srcTable,dstTable);
			Trace.info("start clear table " + tableName + ":");
			long t = System.currentTimeMillis();
			File newTableFile = new File(destdir + File.separator + table_dir_name + File.separator + tableName);
			if (!clear.doClear()){
				// The partial result file is removed at JVM exit and the run stops, so later
				// tables are not processed.
				newTableFile.deleteOnExit();
				throw new RuntimeException("fail to clear table " + tableName + "!!");
			}
			
			if (!newTableFile.exists()){
				throw new RuntimeException("can not find find result table:" + tableName);
			}
			// Integer division truncates, e.g. 2500 ms is logged as 2s.
			Trace.info("finish clear table " + tableName + ".cost: " + (System.currentTimeMillis() - t)/1000 + "s" );
		}

	}
}
