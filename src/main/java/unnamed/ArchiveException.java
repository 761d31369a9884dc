/*
 * Signals an archive failure as an IOException carrying a text message.
 */
package unnamed;

import java.io.IOException;

public class ArchiveException extends IOException{
	public ArchiveException(String message){
		super(message);
	}
}
