package oracle.wireless.me.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * This class is responsible to manage caches records
 * including open/close the cache store and process 
 * the caches records in the libraries.
 */
public class CacheManager {

	/**
	 * Local vars facilitating double-checked-locking idiom
	 */
	private static final Object cacheManagerLock = new Object();

	// record types
	/**
	 * Service Only Record(SRV)
	 */
	public static final int REC_SRV = 0;
	/**
	 * Enqueued Service Record(EQ_SRV)
	 */
	public static final int REC_EQ_SRV = 1;
	/**
	 * Done Queued Servie Record(DQ_SRV)
	 */
	public static final int REC_DQ_SRV = 2;
	/**
	 * Response Record(REP)
	 */
	public static final int REC_REP = 3;

	/**
	 * Record store name
	 */
	final static String REC_STORE = "ORA_CACHE_STORE";

	// cache manager class instance; reset to null by closeRecStore
	private static volatile CacheManager instance = null;

	// the rCache store url
	private String rCacheUrl = null;

	// Record filters
	private CacheStoreFilter[] filters = new CacheStoreFilter[3];

	// CacheStoreFilter for DQ_SRV
	private CacheStoreFilter dqSrvFilter = null;

	// Cache store instance
	private RecordStore cacheStore = null;


	/**
	 * This method is used to get the CacheManager instance
	 *
	 * @param url The url that will be used for rCache
	 * @return CacheManager The CacheManager instance
	 * @exception	ServiceException
	 */
	public static CacheManager getInstance(String url) throws ServiceException {
		// Using double-checked-locking idiom to minimize the 
		// synchronization overhead
		if (instance == null) {
			// The second null check inside the lock stops two threads that both saw null from each
			// creating an instance.
			synchronized(cacheManagerLock) {
				if (instance == null) {	
					// Only the url of the first successful call is kept. Later calls return the
					// same instance whatever url they pass.
					instance = new CacheManager(url);
				}
			}			
		}
		return instance;
	}

	/**
	 * Constructor
	 *
	 * @param url rCache url
	 * @exception	ServiceException
	 */
	private CacheManager(String url) throws ServiceException {
		this.rCacheUrl = url;
		// Filters are indexed by record type constant, so only REC_SRV, REC_EQ_SRV and REC_DQ_SRV
		// have one here. Response lookups build their own filter per service record.
		this.filters[REC_SRV] = new CacheStoreFilter(REC_SRV);
		this.filters[REC_EQ_SRV] = new CacheStoreFilter(REC_EQ_SRV);
		this.filters[REC_DQ_SRV] = new CacheStoreFilter(REC_DQ_SRV);
		// If the store cannot be opened, the constructor throws, no instance is kept, and the next
		// getInstance call tries again.
		openRecStore();
	}

	/**
	 * Opens a record store
	 */
	private void openRecStore() throws ServiceException {
		if (cacheStore == null) {				
			try {
				// The second argument creates the store if it does not exist yet.
				cacheStore = RecordStore.openRecordStore(REC_STORE, true);
			} catch (Exception e) {
				throw new ServiceException("Can not open record store:" + e.getMessage(), ServiceException.CACHE_FAILURE);
			}	
		}
	}

	/**
	 * Closes a record store. The next getInstance call makes a new CacheManager, which opens it again.
	 */
	public void closeRecStore() throws ServiceException {
		synchronized(cacheManagerLock) {
			if (instance == this) {
				instance = null;
			}
		}
		try {
			if (cacheStore != null) {				
				cacheStore.closeRecordStore();
				cacheStore = null;
			}
		} catch (Exception e) {
			throw new ServiceException("Can not close record store:" + e.getMessage(), ServiceException.CACHE_FAILURE);
		}
	}

	/**
	 * This method is called to get an array of record ids with 
	 * certain service record type.
	 * 
	 * @param	type Type of the cache record. 
	 *                   For example:REC_SRV(Service Only Record)
	 * @return  int[] The array of int for the record ids found for the 
	 *                given type
	 * @exception	ServiceException
	 */
	public int[] getServiceRecordIds(int type) throws ServiceException {
		// REC_REP is rejected because response records are listed per service record, through
		// CacheServiceRecord.getResponseIDs.
		if ((type != REC_SRV) && (type != REC_EQ_SRV) && (type != REC_DQ_SRV)) {
			throw new ServiceException("Unknown service record type:" + type, ServiceException.UNKNOWN_RECORD_TYPE);
		}

		int[] recIds = null;
		RecordEnumeration re = null;
		int index = 0;

		// The enumeration is not kept updated, so numRecords matches the ids it returns. An empty
		// store gives an empty array, not null.
		try {
			// Get the record id enumeration for the filter type
			re = cacheStore.enumerateRecords(filters[type], null, false);

			// Allocate an array of appropriate size
			recIds = new int[re.numRecords()];
			// Retrieve all the record ids one by one
			while (re.hasNextElement()) {
				recIds[index++] = re.nextRecordId();
			}
			re.destroy();
			re = null;
		} catch (Exception e) {
			throw new ServiceException("Fail to get service record:" + e.getMessage(), ServiceException.CACHE_FAILURE);
		}

		return recIds;
	}

	public CacheServiceRecord getServiceById(int recordId) 
		throws ServiceException {
		CacheServiceRecord sr = null;
		ByteArrayInputStream bis = null;
		DataInputStream dataIs = null;
		byte[] data;
		byte[] payload;

		// Every record has the layout int type, int reference key, int payload length, then the
		// payload. The type read here is the stored one, so a service moved to REC_DQ_SRV is seen
		// as done.
		try {
			// Get the stored srvice record of the service record
			data = cacheStore.getRecord(recordId);
			bis = new ByteArrayInputStream(data);
			dataIs = new DataInputStream(bis); 
			// Read the type of the record
			int type = dataIs.readInt();
			// read reference key
			dataIs.readInt();
			// read payload
			int payloadLen = dataIs.readInt();
			// A zero length gives an empty array, not null.
			payload = new byte[payloadLen];
			if (payloadLen > 0 ) {
				dataIs.readFully(payload);
			}

			// Construct the service record object
			sr = new CacheServiceRecord(recordId, type, this, payload);
			bis = null;
			dataIs.close();
			dataIs = null;
		} catch (Exception e) {
			throw new ServiceException("Fail to get response by Id:" + e.getMessage(), ServiceException.CACHE_FAILURE);
		}

		return sr;
	}

	/**
	 * This method is called to add a service cache record to the cache store.
	 * Two service cache record types are expected here. One is the service only 
	 * record. One is enqueued service record.
	 *
	 * @param   data The byte array thatwill be cached.
	 * @param   type The type of the service cache record. 
	 * @return	CacheServiceRecord The CacheServiceRecord being added to cache store
	 * @exception	ServiceException
	 * @see  #REC_SRV
	 * @see  #REC_EQ_SRV
	 */
	public CacheServiceRecord addServiceRecord(byte[] data, int type) 
		throws ServiceException {
		CacheServiceRecord sr = null;
		ByteArrayOutputStream bos = null;
		DataOutputStream dataOs = null;
		byte[] cacheRecord;
		int reference_key = -1;
		// REC_DQ_SRV cannot be added directly. A service reaches it only when
		// CacheServiceRecord.addResponse records a reply.
		if ( (type != REC_SRV) && (type != REC_EQ_SRV) ) {
			throw new ServiceException("Unknown service record type:" + type, ServiceException.UNKNOWN_RECORD_TYPE);		
		}

		try {
			bos = new ByteArrayOutputStream();
			dataOs = new DataOutputStream(bos); 

			// Write the type of the record
			dataOs.writeInt(type);
			// write reference key
			dataOs.writeInt(reference_key);
			// write payload
			int payloadLen = data.length;
			// Example: a 5-byte payload makes a 17-byte record (three 4-byte ints plus 5). Service
			// records always store -1 as the reference key. A null data array fails here and is
			// reported as CACHE_FAILURE.
			dataOs.writeInt(payloadLen);
			if (payloadLen > 0) {
				dataOs.write(data);		
			}
			dataOs.flush();

			// Create a byte array from the ouput stream
			cacheRecord = bos.toByteArray();
			bos = null;		

			int recId = cacheStore.addRecord(cacheRecord, 0, cacheRecord.length);
			// The returned record holds the caller's array, not the encoded bytes.
			sr = new CacheServiceRecord(recId, type, this, data);
			dataOs.close();
			dataOs = null;
		} catch (Exception e) {
			throw new ServiceException("Fail to get service record:" + e.getMessage(), ServiceException.CACHE_FAILURE);
		}

		return sr;
	}

	/**
	 * Deletes a service record given the service record id.
	 * @param recordId record that need to be deleted.
	 * @exception	ServiceException
	 */
	public void deleteService(int recordId) throws ServiceException {
		try {
			// Only the service record is removed; its response records stay until deleteResponses
			// is called. A missing id gets its own error code, INVALID_CACHE_REC_ID.
			cacheStore.deleteRecord(recordId);
		} catch (InvalidRecordIDException iriEx) {
			throw new ServiceException("Can not find this srvice record: " + iriEx.getMessage(),
										ServiceException.INVALID_CACHE_REC_ID);
		} catch (Exception e) {
			throw new ServiceException("Fail to get service record:" + e.getMessage(), ServiceException.CACHE_FAILURE);
		}
	}

	protected RecordStore getCacheStore() {
		return this.cacheStore;
	}
}
