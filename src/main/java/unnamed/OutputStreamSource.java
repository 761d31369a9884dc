package unnamed;

import java.io.OutputStream;

/**
 * Callback that supplies the OutputStream data is written to.
 */
public interface OutputStreamSource extends Connection {
	public OutputStream openOutput();	
}
