package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A record store kept as files in the activity's files folder: "name.dat" marks the store and
 * "nameN.dat" holds record N, numbered from 1.
 */
class RecordStore {
	private final File dir;
	private final String name;

	private RecordStore(File dir, String name) {
		this.dir = dir;
		this.name = name;
	}

	/**
	 * Opens the store, creating it when create is set; a missing store is an IOException otherwise.
	 */
	static RecordStore open(String name, boolean create) throws IOException {
		File dir = BaseActivity.activityHolder.getFilesDir();
		File marker = new File(dir, name + ".dat");
		if (!marker.exists()) {
			if (!create)
				throw new IOException("no record store " + name);
			marker.createNewFile();
		}
		return new RecordStore(dir, name);
	}

	private File record(int id) throws IOException {
		File file = new File(dir, name + id + ".dat");
		if (id < 1 || !file.exists())
			throw new IOException("no record " + id + " in " + name);
		return file;
	}

	/** Returns the new record's id. */
	int addRecord(byte[] data, int offset, int length) throws IOException {
		// The marker is counted too, so the count is the next id.
		int id = dir.list(new DatFileFilter(name)).length;
		new File(dir, name + id + ".dat").createNewFile();
		setRecord(id, data, offset, length);
		return id;
	}

	void setRecord(int id, byte[] data, int offset, int length) throws IOException {
		FileOutputStream out = new FileOutputStream(record(id));
		try {
			out.write(data, offset, length);
		} finally {
			out.close();
		}
	}

	int getRecordSize(int id) throws IOException {
		return (int) record(id).length();
	}

	/** Copies record id into buffer at offset and returns its length. */
	int getRecord(int id, byte[] buffer, int offset) throws IOException {
		File file = record(id);
		int length = (int) file.length();
		FileInputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < length) {
				int n = in.read(buffer, offset + read, length - read);
				if (n < 0)
					break;
				read += n;
			}
		} finally {
			in.close();
		}
		return length;
	}

	void close() {
	}

	/** Deletes the store and all its records. */
	static void deleteRecordStore(String name) throws IOException {
		File dir = BaseActivity.activityHolder.getFilesDir();
		String[] files = dir.list(new DatFileFilter(name));
		if (files == null || files.length == 0)
			throw new IOException("no record store " + name);
		for (String file : files)
			new File(dir, file).delete();
	}
}
