/*
 * Stores strings as records of a RecordStore chosen by name and reads them back, encoding them as
 * ISO8859_1 when encoding is 1 and as UTF-8 otherwise. writeRecord, readRecord and writeRecordAt
 * open the store with false; openRecordStore and createRecordStore open it with true. storeName
 * and store keep the name and store of the latest call.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Wraps RecordStore by store name. Every method opens the store and closes it again, and reports failure
 * as -1, false or "" instead of throwing.
 */
public class RecordStoreAccess {
	RecordStore store = null;
    public long[] recordIds = null;
	public int recordCount = 0;
	public int recordSize = 0;
	/**
	 * The name passed to the latest call other than deleteRecordStore.
	 */
	String storeName = "";
	
	/**
	 * Appends rsData as a new record and returns the number addRecord gives it, or -1 on any
	 * failure. The writer and byte stream are closed after the try, whether it succeeded or not.
	 */
	public int writeRecord(String rsName, String rsData, int encoding) {
		int num = -1;
		ByteArrayOutputStream outputStream = null;
		OutputStreamWriter outputWriter = null;
		byte[] data;
		
		
		try {	
			storeName = rsName;
			store = RecordStore.open(rsName, false);
			// Any encoding other than 1, such as 0 or a negative value, selects UTF-8.
			if (encoding == 1) {
				data    = rsData.getBytes("ISO8859_1");
			} else {
				outputStream = new ByteArrayOutputStream();
				outputWriter = new OutputStreamWriter(outputStream,"UTF-8");
				outputWriter.write(rsData);				
				outputWriter.flush();
				data = outputStream.toByteArray();
			}
		
			num     = store.addRecord(data, 0, data.length);
			store.close();
		} catch (Exception ex) {
			num = -1;
		}
		if (outputWriter != null) {
			try	{
				outputWriter.close();
			} catch (Exception ex) {
			}
			outputWriter = null;
		}
		if (outputStream != null) {
			try	{
				outputStream.close();
			} catch (Exception ex) {
			}
			outputStream = null;
		}
		return num;
	}
	
	/**
	 * Returns the text of record num from a buffer sized by getRecordSize, or an empty string on
	 * any failure.
	 */
	public String readRecord(String rsName, int num, int encoding) {
		String      retS              = "";
		ByteArrayInputStream inputStream = null;
		InputStreamReader inputReader = null;

		try {
			int read;
			storeName = rsName;
			this.store = RecordStore.open(rsName, false);	
			byte[] data = new byte[this.store.getRecordSize(num)];
			char[] charArray = new char[1024];
			int size = 0;
			this.store.getRecord(num, data, 0);
			if (encoding == 1) {
				retS = new String(data, "ISO8859_1");		
				inputStream = null;
				inputReader = null;
			} else {			
				inputStream = new ByteArrayInputStream(data); 
				inputReader = new InputStreamReader(inputStream, "UTF8");
				
				// Each read fills from size to the end of the buffer. A 1500-char record fills
				// 1024 chars, the buffer doubles to 2048, the last 476 are read, and -1 ends the
				// loop.
				while ((read = inputReader.read(charArray, size, charArray.length - size)) != -1){
					size += read;
					// grow the buffer so longer records are read completely
					if (size == charArray.length) {
						char[] larger = new char[charArray.length * 2];
						System.arraycopy(charArray, 0, larger, 0, size);
						charArray = larger;
					}
				}
				retS = String.valueOf(charArray, 0, size);
				inputReader.close();
				inputStream.close();	
				inputReader = null;
				inputStream = null;
			}
			this.store.close();
		} catch (Exception ex) {
			retS = "";
		}
		// These are still non-null only when the try failed after creating them, since the normal
		// path closes and clears both.
		if (inputStream != null) {
			try	{
				inputStream.close();
			} catch (Exception ex) {
			}
			inputStream = null;
		}
		if (inputReader != null) {
			try	{
				inputReader.close();
			} catch (Exception ex) {
			}
			inputReader = null;
		}
		return retS;
	}
	
	/**
	 * Opens with true and closes at once, returning true only if both succeed; createRecordStore
	 * does the same.
	 */
	public boolean openRecordStore(String rsName) {		
		boolean retB = false;
		try {
			storeName = rsName;
			this.store = RecordStore.open(rsName, true);
			this.store.close();
			retB = true;
		} catch (Exception ex) {
		}
		return retB;
	}
	
	/**
	 * Replaces record num with rsData in the chosen encoding, returning true only if setRecord and
	 * close both succeed.
	 */
	public boolean writeRecordAt(String rsName, String rsData, int num, int encoding) {
		boolean retB = false;
		byte[] data;	
		ByteArrayOutputStream outputStream = null;
		OutputStreamWriter    outputWriter = null;	
		try {
			storeName = rsName;
			this.store = RecordStore.open(rsName, false);
			if (encoding == 1) {
				data    = rsData.getBytes("ISO8859_1");
			} else {
				outputStream = new ByteArrayOutputStream();
				outputWriter = new OutputStreamWriter(outputStream,"UTF-8");
				outputWriter.write(rsData);				
				outputWriter.flush();
				data = outputStream.toByteArray();
			}
			this.store.setRecord(num, data, 0, data.length);
			this.store.close();
			retB = true;
		} catch (Exception ex) {
		}
		if (outputWriter != null) {
			try	{
				outputWriter.close();
			} catch (Exception ex) {
			}
			outputWriter = null;
		}
		if (outputStream != null) {
			try	{
				outputStream.close();
			} catch (Exception ex) {
			}
			outputStream = null;
		}
		return retB;
	}
	public boolean createRecordStore(String rsName) {		
		boolean retB = false;
		try
		{
			storeName = rsName;
			this.store = RecordStore.open(rsName, true);
			this.store.close();
			retB = true;
		}
		catch (Exception ex)
		{
		}
		return retB;
	}

	/**
	 * A failure is printed, not returned, and storeName is left unchanged.
	 */
	public void deleteRecordStore(String rsName) {
		try {
			RecordStore.deleteRecordStore(rsName);			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
