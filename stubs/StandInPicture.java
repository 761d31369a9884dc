// Stand-in for the app's server, for the tests and the start command; not the real server.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * STAND-IN for the app's server: the placeholder picture it serves for every image request and
 * map tile, a plain PNG made here (a filled box with a border and its diagonals; no text).
 */
final class StandInPicture {
	private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

	private StandInPicture() {
	}

	/** A width x height RGB picture; fill and line are 0xRRGGBB. */
	static byte[] make(int width, int height, int fill, int line) {
		byte[] rows = new byte[height * (1 + width * 3)];
		int pos = 0;
		for (int y = 0; y < height; y++) {
			rows[pos++] = 0; // filter: none
			for (int x = 0; x < width; x++) {
				boolean border = x < 2 || y < 2 || x >= width - 2 || y >= height - 2;
				int dx = x * height, dy = y * width;
				int thick = Math.max(width, height);
				boolean diagonal = Math.abs(dx - dy) < thick || Math.abs(dx - (height - 1 - y) * width) < thick;
				int rgb = (border || diagonal) ? line : fill;
				rows[pos++] = (byte) (rgb >> 16);
				rows[pos++] = (byte) (rgb >> 8);
				rows[pos++] = (byte) rgb;
			}
		}
		try {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(SIGNATURE);
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(header);
			h.writeInt(width);
			h.writeInt(height);
			h.write(new byte[] {8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter, no interlace
			chunk(png, "IHDR", header.toByteArray());
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			DeflaterOutputStream deflater = new DeflaterOutputStream(data);
			deflater.write(rows);
			deflater.close();
			chunk(png, "IDAT", data.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean isPicture(byte[] data) {
		if (data.length < SIGNATURE.length) {
			return false;
		}
		for (int i = 0; i < SIGNATURE.length; i++) {
			if (data[i] != SIGNATURE[i]) {
				return false;
			}
		}
		return true;
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		DataOutputStream out = new DataOutputStream(png);
		byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
		out.writeInt(data.length);
		out.write(name);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}
}
