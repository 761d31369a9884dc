package unnamed;

import java.io.DataInputStream;

/**
 * A connection that can also supply a data stream to read from.
 */
public interface StreamSource extends Connection{
	DataInputStream openStream();
}
