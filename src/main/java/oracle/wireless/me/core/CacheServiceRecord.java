package oracle.wireless.me.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;

/**
 * Service Cache records. 
 * Two types of records are stored in the cache store.
 * Service data are stored as service record and it has typcode 
 * for one of the enums - REC_SRV or REC_EQ_SRV. 
 * Response data are stored as response record and are associated
 * with a service record by a field containing service record id and hence
 * they have a autoincrement and also reverse lookup.
 */
class CacheServiceRecord {

	private int recordNum = -1;
	private byte[] payload = null;
	private int typeCode = CacheManager.REC_SRV;
	private CacheManager cm = null;

	/**
	 * Constructor Class.
	 * It allows the user to specify the record id.
	 *
	 * @param recordNum  The service record number
	 * @param typeCode   The type of the cache. For example REC_SRV.
	 * @param cm         The CacheManager instance
	 * @param payload    The payload of a service record
	 * @see  CacheManager#REC_SRV
	 * @see  CacheManager#REC_EQ_SRV
	 * @see  CacheManager#REC_DQ_SRV
	 */
	protected CacheServiceRecord(int recordNum, int typeCode, CacheManager cm, 
								byte[] payload) {
		this.recordNum = recordNum;
		// The type field decides what updateData writes, so changing it and then calling
		// updateData is what persists a state change.
		this.typeCode = typeCode;
		this.cm = cm;
		this.payload = payload;
	}

	/**
	 * @return int The record id of the service record
	 */ 
	public int getRecordId() {
		return this.recordNum;
	}

	/**
	 * @return int The type of the service: REC_XX
	 * @see  CacheManager#REC_SRV
	 * @see  CacheManager#REC_EQ_SRV
	 */
	public int getTypeCode() {
		return this.typeCode;
	}

	/**
	 * @return byte[] The data cached in the record store
	 * @exception	ServiceException
	 */
	public byte[] getData() throws ServiceException {
		return payload;
	}

	/**
	 * Updates the payload with the byte array passed in
	 * 
	 * @param data The updated data that will be cached in the 
	 *             record store
	 * @exception	ServiceException
	 */
	public void updateData(byte[] data) throws ServiceException {
		ByteArrayOutputStream bos = null;
		DataOutputStream dataOs = null;
		byte[] cacheRecord;
		// Service records always store -1 as the reference key, the value a CacheStoreFilter built
		// without a key expects.
		int reference_key = -1;

		try {			
			bos = new ByteArrayOutputStream();
			dataOs = new DataOutputStream(bos); 

			// Write the type of the record
			dataOs.writeInt(typeCode);
			// write reference key
			dataOs.writeInt(reference_key);
			// write payload
			int payloadLen = data.length;
			dataOs.writeInt(payloadLen);
			if (payloadLen > 0) {
				dataOs.write(data);		
			}
			dataOs.flush();

			// Create a byte array from the ouput stream
			cacheRecord = bos.toByteArray();
			bos = null;		
			// The whole record is rewritten with the current type. The in-memory payload changes
			// only after the store write succeeds.
			cm.getCacheStore().setRecord(this.recordNum, cacheRecord, 0, cacheRecord.length);
			this.payload = data;
			dataOs.close();
			dataOs = null;
		} catch (Exception e) {
			throw new ServiceException("Fail to update service:" + e.getMessage(), ServiceException.CACHE_FAILURE);
		}
	}

	/**
	 * Deletes all the responses which are associated with this service record.
	 * Hence when the service record is deleted, this method needs to be called.
	 * @exception	ServiceException
	 */
	public void deleteResponses() throws ServiceException {
		int[] recIds;

		try {
			// Get all the responses that are associated with this 
			// service record 
			recIds = getResponseIDs();

			// All ids are collected before any deletion, so the enumeration is never walked while
			// records are removed. If one deletion fails, the ones already deleted stay deleted.
			for (int i=0; i < recIds.length; i++) {
				cm.getCacheStore().deleteRecord(recIds[i]);
			}
		} catch (Exception e) {
			throw new ServiceException("Fail to delete response:" + e.getMessage(), ServiceException.CACHE_FAILURE);
		}
	}

	/**
	 * Add a response to this service record.
	 * 
	 * @param data The data to store
	 */
	public void addResponse(byte[] data) throws ServiceException {
		ByteArrayOutputStream bos = null;
		DataOutputStream dataOs = null;
		byte[] cacheRecord;

		try {
			//deal with the case of queued service
			if (typeCode == CacheManager.REC_EQ_SRV) {
				// The done state is stored before the response record is written. If adding the
				// response then fails, the service stays marked REC_DQ_SRV without a reply.
				typeCode = CacheManager.REC_DQ_SRV;
				//update type
				updateData(payload);
			}

			//write response record
			bos = new ByteArrayOutputStream();
			dataOs = new DataOutputStream(bos); 

			// Write the type of the record
			dataOs.writeInt(CacheManager.REC_REP);
			// write reference key
			dataOs.writeInt(recordNum);
			// write payload
			int payloadLen = data.length;
			// The reference key is this service's record id, which getResponseIDs matches with a
			// REC_REP filter on recordNum.
			dataOs.writeInt(payloadLen);
			if (payloadLen > 0) {
				dataOs.write(data);
			}
			dataOs.flush();

			// Create a byte array from the ouput stream
			cacheRecord = bos.toByteArray();
			bos = null;
			// The new response record id is not returned; responses are found again through
			// getResponseIDs.
			cm.getCacheStore().addRecord(cacheRecord, 0, cacheRecord.length);
			dataOs.close();
			dataOs = null;
		} catch (Exception e) {
			throw new ServiceException("Fail to add response:" + e.getMessage(), ServiceException.CACHE_FAILURE);		
		}
	}

	/**
	 * Returns an array of response record ids that are in the cache store. 
	 *
	 * @return int[]The array of record ids for the responses 
	 * @exception	ServiceException
	 */
	public int[] getResponseIDs() throws ServiceException {
		int[] recIds = null;
		RecordEnumeration re = null;
		// A recordNum of -1 would turn this into a type-only filter.
		CacheStoreFilter filter = new CacheStoreFilter(CacheManager.REC_REP,
														this.recordNum);
		int index = 0;
		try {
			// Get the record id enumeration for the filter type
			re = cm.getCacheStore().enumerateRecords(filter, null, false);

			// Allocate an array of appropriate size
			recIds = new int[re.numRecords()];

			// Retrieve all the record ids one by one
			while (re.hasNextElement()) {
				recIds[index++] = re.nextRecordId();
			}

			re.destroy();
			re = null;
		} catch (Exception e) {
			throw new ServiceException("Fail to get responses:" + e.getMessage(), ServiceException.CACHE_FAILURE);		
		}

		return recIds;
	}

	public CacheResponseRecord getResponseById(int recordId) 
		throws ServiceException {
		CacheResponseRecord rr = null;
		ByteArrayInputStream bis = null;
		DataInputStream dataIs = null;
		byte[] data;
		byte[] payload;

		try {
			// Get the stored resposnse record of the response record
			data = cm.getCacheStore().getRecord(recordId);
			bis = new ByteArrayInputStream(data);
			dataIs = new DataInputStream(bis);
			// Read the type of the record
			dataIs.readInt();
			// read reference key
			dataIs.readInt();	
			// read payload
			int payloadLen = dataIs.readInt();
			// The type and reference key are read only to reach the payload; they are not checked
			// against this service.
			payload = new byte[payloadLen];
			if (payloadLen > 0) {
				dataIs.readFully(payload);
			}

			// Construct the response record object
			rr = new CacheResponseRecord(recordId, this, payload);
			bis = null;
			dataIs.close();
			dataIs = null;
		} catch (Exception e) {
			throw new ServiceException("Fail to get response by Id:" + e.getMessage(), ServiceException.CACHE_FAILURE);
		}

		return rr;
	}

}
