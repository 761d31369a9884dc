package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read through it in the static bytesRead, which the map adds to the downloaded
 * total after parsing. Each new stream starts the count again at 0.
 */
public class CountingInputStream extends FilterInputStream {

	public static int bytesRead = 0;

	public CountingInputStream(InputStream in) {
		super(in);
		bytesRead = 0;
	}

	@Override
	public int read() throws IOException {
		int c = super.read();
		if (c >= 0) {
			bytesRead++;
		}
		return c;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		if (n > 0) {
			bytesRead += n;
		}
		return n;
	}
}
