package oracle.wireless.me.core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordFilter;

/**
 * This class is used to filter records from the cache store
 * by comparing the type of the records with the reference key.
 */
class CacheStoreFilter implements RecordFilter {

	// Type of record
	private int type = -1;

	// Reference key (Service Id)
	private int ref_key = -1;

	/**
	 * With no reference key, the key stays -1 and matching uses the type alone.
	 */
	public CacheStoreFilter(int type) {
		this.type = type;
	} 

	/**
	 * Constructs a filter matching records of the given type
	 * that refer to the given reference key.
	 *@param type The type of the record to match
	 *@param ref_key The reference key (service record id) to match
	 */	
	public CacheStoreFilter(int type, int ref_key) {
		this(type);
		this.ref_key = ref_key;
	}

	// Filter method of the interface, overriden.
	// Check that the record matches the required type and reference 
	// Key and if yes returns true else returns false
	public boolean matches(byte[] candidate) {
		ByteArrayInputStream bis = null;
		DataInputStream dataIs = null;
		int dType = -1;
		int dRefKey = -1;

		try {
			bis = new ByteArrayInputStream(candidate);
			dataIs = new DataInputStream(bis);
			dType = dataIs.readInt();

			// The second int is read only when a key was given. Otherwise dRefKey stays -1 and
			// equals ref_key.
			if (ref_key != -1) {
				dRefKey = dataIs.readInt();
			}
			dataIs.close();
		} catch (IOException ioe) {		
		}

		// A record too short to read leaves dType at -1, so it never matches a non-negative type.
		if ( (dType == type) && (dRefKey == ref_key)) {
			return true;
		} else {
			return false;
		}
	}

}
