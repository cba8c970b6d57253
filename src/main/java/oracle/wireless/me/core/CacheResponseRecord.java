package oracle.wireless.me.core;

/**
 * Different from the request records, response record is lightweight. 
 * Response record is only used to store the report(according to the xml)
 * server sends back.
 */
class CacheResponseRecord {

	/**
	 * This is the store id of the response record itself, not of its service record.
	 */
	private int recordNum = -1;
	private byte[] payload = null;
	private CacheServiceRecord srv = null;

	/**
	 * Defines an instance of a response record.
	 * 
	 * @param recordNum  The record number of the record
	 * @param srv The service record this response belongs to
	 * @param data The report(according to the xml) which service responses
	 */
	protected CacheResponseRecord(int recordNum, CacheServiceRecord srv, 
								byte[] data) {
		this.recordNum = recordNum;
		this.srv = srv;
		// The array is kept as given, and getData returns that same array.
		this.payload = data;
	}

	/**
	 * @return int The record id of the response record
	 */
	public int getRecordId() {
		return this.recordNum;
	}

	/**
	 * @return byte[] The data cached in the record store. 
	 *                ie. this is the returned report of a server.
	 */
	public byte[] getData() {
		return payload;
	}

	/**
	 * @return CacheServiceRecord The instance of the CacheServiceRecord which
	 *                            connects to the CacheResponseRecord
	 */
	public CacheServiceRecord getService() {
		return this.srv;
	}

}
