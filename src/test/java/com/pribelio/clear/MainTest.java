/*
 * Tests Main's clearing of the offlinemsg table end to end. Each test writes roles' message lists
 * into a source folder through Dbx, runs Main.main against temporary source and destination
 * folders, then reads the destination back as a map from role to message ages. setUp empties
 * ConfigManager's clear-table collection and makes fresh src and dst folders before every test.
 */
package com.pribelio.clear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.goldhuman.Common.Marshal.OctetsStream;
import com.goldhuman.Common.Octets;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import xbean.OfflineMsgList;
import xbean.OfflineMsgProtocol;
import xbean.Pod;
import xdb.util.DatabaseMetaData;
import xdb.util.Dbx;

public class MainTest {
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private static final long HOUR = DAY / 24;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * JUnit 4 builds a new instance per test, so msg and read share this one reference and the
	 * ages read back equal the ages written.
	 */
	private final long now = System.currentTimeMillis();
	private File src;
	private File dst;

	@Before
	public void setUp() throws IOException {
		ConfigManager.getInstance().getClearTables().clear();
		src = folder.newFolder("src");
		dst = folder.newFolder("dst");
	}

	private void clear(String... options) throws Exception {
		// Source and destination come first; each test's extra options are appended after them.
		List<String> args = new ArrayList<String>(Arrays.asList("-srcdb", src.getPath(), "-destdb", dst.getPath()));
		args.addAll(Arrays.asList(options));
		Main.main(args.toArray(new String[0]));
	}

	private static Dbx.Table table(File db) throws IOException {
		return Dbx.open(db, DatabaseMetaData.getInstance()).openTable("offlinemsg");
	}

	/**
	 * age is milliseconds before now, so msg(1, 7 * DAY - HOUR) is a level-1 message sent one hour
	 * short of seven days ago.
	 */
	private OfflineMsgProtocol msg(int level, long age) {
		OfflineMsgProtocol protocol = new OfflineMsgProtocol();
		protocol.setLevel(level);
		protocol.setTick(now - age);
		return protocol;
	}

	private static void put(Dbx.Table table, long role, List<OfflineMsgProtocol> msgs) {
		OfflineMsgList list = Pod.newOfflineMsgListData();
		list.getProtocollist().addAll(msgs);
		// The key is the role as an 8-byte long; the value is the message count followed by each
		// message's level and tick.
		table.insert(new OctetsStream().marshal(role), new OctetsStream().marshal(list));
	}

	/** Each role left in the table, with the ages of its messages. */
	private Map<Long, List<Long>> read(File db) throws IOException {
		Map<Long, List<Long>> roles = new TreeMap<Long, List<Long>>();
		// Returning true keeps the walk going, and the TreeMap orders the result by role number.
		table(db).walk((key, data) -> {
			OfflineMsgList list = Pod.newOfflineMsgListData();
			list.unmarshal(OctetsStream.wrap(Octets.wrap(data)));
			List<Long> ages = new ArrayList<Long>();
			for (OfflineMsgProtocol protocol : list.getProtocollist()) {
				ages.add(now - protocol.getTick());
			}
			roles.put(OctetsStream.wrap(Octets.wrap(key)).unmarshal_long(), ages);
			return true;
		});
		return roles;
	}

	@Test
	public void clearsExpiredMessagesAndRoles() throws Exception {
		Dbx.Table table = table(src);
		// The test expects that, for levels 1, 2 and 3, the message an hour under 7, 14 or 21 days
		// stays and the one an hour over goes, while the level-4 message stays even at 1000 days.
		put(table, 1, Arrays.asList(msg(1, 7 * DAY - HOUR), msg(1, 7 * DAY + HOUR), msg(2, 14 * DAY - HOUR),
				msg(2, 14 * DAY + HOUR), msg(3, 21 * DAY - HOUR), msg(3, 21 * DAY + HOUR), msg(4, 1000 * DAY)));
		// Every message of role 2 is past its limit, so role 2 is expected to vanish.
		put(table, 2, Arrays.asList(msg(1, 8 * DAY), msg(3, 22 * DAY)));
		// Role 3 with 6001 recent messages is expected to be dropped, while role 4 with 6000 is
		// kept whole.
		put(table, 3, Collections.nCopies(6001, msg(1, HOUR)));
		put(table, 4, Collections.nCopies(6000, msg(1, HOUR)));
		table.save();

		clear();

		Map<Long, List<Long>> roles = read(dst);
		assertEquals(Arrays.asList(1L, 4L), new ArrayList<Long>(roles.keySet()));
		assertEquals(Arrays.asList(7 * DAY - HOUR, 14 * DAY - HOUR, 21 * DAY - HOUR, 1000 * DAY), roles.get(1L));
		assertEquals(6000, roles.get(4L).size());
	}

	@Test
	public void failuresStopTheClear() throws Exception {
		// No source table file exists yet, so Main is expected to fail on the missing file.
		Exception e = assertThrows(RuntimeException.class, () -> clear());
		assertEquals("can not find file:offlinemsg", e.getMessage());

		Dbx.Table table = table(src);
		put(table, 1, Arrays.asList(msg(1, HOUR)));
		table.save();
		// The destination already holds role 1, so inserting role 1 there again is expected to
		// fail.
		Dbx.Table existing = table(dst);
		put(existing, 1, Arrays.asList(msg(1, HOUR)));
		existing.save();
		e = assertThrows(RuntimeException.class, () -> clear());
		assertEquals("onRecord : insert key to etb false???on panic……", e.getMessage());

		// The value is a lone int count of 1 with no message after it, so reading it runs past the
		// end.
		table.insert(new OctetsStream().marshal(2L), new OctetsStream().marshal(1));
		table.save();
		// A fresh destination, so the duplicate-key failure above cannot happen first.
		dst = folder.newFolder("dst2");
		e = assertThrows(RuntimeException.class, () -> clear());
		assertEquals("fail to clear table offlinemsg!!", e.getMessage());
	}

	@Test
	public void clearsTheTablesThatClearXmlNames() throws Exception {
		Dbx.Table table = table(src);
		put(table, 1, Arrays.asList(msg(1, HOUR), msg(1, 8 * DAY)));
		table.save();

		clear("-clearxml", "clear.xml");

		// The 8-day level-1 message is dropped and the hour-old one kept.
		assertEquals(Collections.singletonMap(1L, Arrays.asList(HOUR)), read(dst));
	}

	@Test
	public void badClearXmlStopsTheClear() throws Exception {
		Exception e = assertThrows(RuntimeException.class, () -> clear("-clearxml", "missing.xml"));
		assertEquals("can not find config file!!", e.getMessage());

		File xml = folder.newFile("clear.xml");
		Files.writeString(xml.toPath(), "<clear><table><name>offlinemsg</name></table></clear>");
		e = assertThrows(RuntimeException.class, () -> clear("-clearxml", xml.getPath()));
		assertTrue(e.getMessage().startsWith("config file error"));
	}
}
