package unnamed;

import java.io.OutputStream;

/**
 * A connection that supplies the OutputStream data is written to.
 */
public interface OutputStreamSource extends Connection {
	public OutputStream openOutput();	
}
