/*
 * Persists a static byte array as record 1 of a named record store. load creates a one-byte record
 * when the store is empty, and save overwrites that record. Exceptions are swallowed, leaving data
 * as it was.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStorage {
	private static byte[] data;
	private static final String recordStoreName = "HLWDZSST_TB_LY";

	public static void save() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			if (recordStore != null) {
				recordStore.setRecord(1, data, 0, data.length);
			}

			if (recordStore != null)
				recordStore.closeRecordStore();
		} catch (Exception error) {

		}
	}

	public static void load() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			if (recordStore != null) {
				// The first record added gets ID 1, which save and load then address directly.
				if (recordStore.getNumRecords() == 0) {
					data = new byte[1];
					recordStore.addRecord(data, 0, data.length);
				} else {
					data = recordStore.getRecord(1);

				}
			}
			if (recordStore != null)
				recordStore.closeRecordStore();
		} catch (Exception error) {

		}
	}

	public static byte getByte(int bindex) {
		return data[0];
	}

	public static void setByte(byte value, int bindex) {
		data[0] = value;
	}

}
