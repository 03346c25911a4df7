/*
 * Stand-in for the game database engine's offline table access. It loads no native library:
 * each table is the one file dir/dbdata/name, to which each save appends the records inserted
 * since the last, each as (int length, key bytes, int length, value bytes).
 */
package xdb.util;

import com.goldhuman.Common.Octets;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import xdb.Storage;

public final class Dbx {
	private final File dir;

	private Dbx(File dir) {
		this.dir = dir;
	}

	public static void start(String libpath) {
	}

	public static Dbx open(File dir, DatabaseMetaData meta) {
		return new Dbx(dir);
	}

	/**
	 * Reads the table's file where it exists; otherwise the table starts empty.
	 */
	public Table openTable(String name) throws IOException {
		return new Table(new File(new File(dir, "dbdata"), name));
	}

	public static final class Table {
		private final File file;
		private final Map<byte[], byte[]> records = new TreeMap<byte[], byte[]>(Arrays::compare);
		private final Map<byte[], byte[]> unsaved = new LinkedHashMap<byte[], byte[]>();

		private Table(File file) throws IOException {
			this.file = file;
			if (file.exists()) {
				ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
				while (in.hasRemaining()) {
					records.put(take(in), take(in));
				}
			}
		}

		private static byte[] take(ByteBuffer in) {
			byte[] bytes = new byte[in.getInt()];
			in.get(bytes);
			return bytes;
		}

		public void walk(Storage.IWalk walker) {
			for (Map.Entry<byte[], byte[]> record : records.entrySet()) {
				if (!walker.onRecord(record.getKey(), record.getValue())) {
					return;
				}
			}
		}

		/**
		 * Stores a copy of key and value; false where the key is already there.
		 */
		public boolean insert(Octets key, Octets value) {
			byte[] keyBytes = key.getBytes();
			byte[] valueBytes = value.getBytes();
			if (null != records.putIfAbsent(keyBytes, valueBytes)) {
				return false;
			}
			unsaved.put(keyBytes, valueBytes);
			return true;
		}

		/**
		 * Appends the unsaved records to the table's file, making the file and its folders.
		 */
		public void save() {
			file.getParentFile().mkdirs();
			try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file, true)))) {
				for (Map.Entry<byte[], byte[]> record : unsaved.entrySet()) {
					out.writeInt(record.getKey().length);
					out.write(record.getKey());
					out.writeInt(record.getValue().length);
					out.write(record.getValue());
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			unsaved.clear();
		}
	}
}
