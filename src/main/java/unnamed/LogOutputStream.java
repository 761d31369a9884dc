/*
 * Collects written bytes into lines and sends each finished line to Android's verbose log under
 * the given tag; bytes after the last newline stay buffered.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class LogOutputStream extends OutputStream {

	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private String tag;
	
	public LogOutputStream(String tag){
		this.tag = tag;
	}
	
	@Override
	public void write(int oneByte) {
		if(oneByte == '\n'){
			// Decoded with the platform default charset; the newline itself is left out.
			String data = new String(buffer.toByteArray());
			Log.v(this.tag, data);
			this.buffer = new ByteArrayOutputStream();
		}else{
			buffer.write(oneByte);
		}
	}
	
}
