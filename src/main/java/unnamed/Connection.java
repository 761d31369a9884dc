package unnamed;

import java.io.IOException;

/**
 * Root of the connection types: anything that can be closed.
 */
public interface Connection {
	void close() throws IOException;
}
