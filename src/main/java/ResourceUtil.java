/*
 * Static helpers for a MIDP program: they load images and raw bytes from the JAR, split a string
 * on one character, and persist one byte array per named record store. Failures are swallowed and
 * become a null result or no effect, so callers must check for null. The record-store methods are
 * synchronized on the class, so a save, load or delete never interleave, and loadRecord reads back
 * record 1, which saveRecord writes.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class ResourceUtil {
	public static Image loadImage(String s) {

		try {
			return Image.createImage(new StringBuffer().append("/Image/").append(s).toString());
		} catch (IOException ioexception) {
			return null;
		}
	}

	
	/**
	 * Empty input gives an empty array, a lone separator gives one empty string, and "a,b," splits
	 * to "a" and "b".
	 */
	public static String[] splitString(String s, char separator) {

		int length = 0;

		
		int i = -1;

		
		int j = 0;

		
		String[] arr = null;


		// count the parts; a trailing separator does not start a new part
		do {
			length++;
			if ((i = s.indexOf(separator, i + 1)) == s.length() - 1) {
				length--;
			}
		} while (i != -1);
		arr = new String[length];
		for (i = 0; i < length; i++) {
			int start = j;
			j = s.indexOf(separator, start);
			if (j == -1) {
				j = s.length();
			}
			arr[i] = s.substring(start, j);
			j++;
		}

		return arr;
	}

	public static byte[] readResourceBytes(String s) {

		try {
			// A missing resource gives a null stream, so in.read() throws and the method returns
			// null.
			InputStream in = "".getClass().getResourceAsStream(new StringBuffer().append("/").append(s).toString());
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			int b;
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			in.close();
			byte[] byteArray = out.toByteArray();
			out.close();

			return byteArray;
		} catch (Exception exception) {

			return null;
		}
	}

	public static synchronized void saveRecord(String recordStoreName, byte[] buf, int offset, int length) {

		try {
			boolean newRecordStore = true;
			String[] recordStores;
			if ((recordStores = RecordStore.listRecordStores()) != null) {

				for (int i = 0; i < recordStores.length; i++) {
					if (recordStores[i].compareTo(recordStoreName) == 0) {
						newRecordStore = false;
						break;
					}
				}

			}

			RecordStore rs;
			// A fresh store numbers its first record 1, the id that the else branch and loadRecord
			// rely on.
			if (newRecordStore) {

				rs = RecordStore.openRecordStore(recordStoreName, true);
				try {
					rs.addRecord(buf, offset, length);
				} finally {
					rs.closeRecordStore();
				}
			} else {

				rs = RecordStore.openRecordStore(recordStoreName, false);
				try {
					rs.setRecord(1, buf, offset, length);
				} finally {
					rs.closeRecordStore();
				}
			}
		} catch (Exception exception) {

		}
	}

	public static synchronized byte[] loadRecord(String recordStoreName) {

		try {
			// Opening with false throws when the store does not exist, which turns into a null
			// result.
			RecordStore rs = RecordStore.openRecordStore(recordStoreName, false);
			byte[] data;
			try {
				data = rs.getRecord(1);
			} finally {
				rs.closeRecordStore();
			}

			System.gc();

			return data;
		} catch (Exception e) {

			return null;
		}
	}

	public static synchronized void deleteRecordStore(String recordStoreName) {

		try {
			RecordStore.deleteRecordStore(recordStoreName);
		} catch (Exception exception) {

		}
	}

}
