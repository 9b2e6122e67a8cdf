package com.pelberix.controlloinfotarga.model;

/**
 * recordId and timestamp are boxed Long and stay null until set, while stolen and insured are
 * primitive ints that default to 0. Anyone unboxing them must handle null.
 */
public class RecordInfo {
	private Long recordId; 
	private Long timestamp;
	private String plate;
	private String vehicleType;
	private int stolen ;
	private int insured ;

	public Long getRecordId() {
		return recordId;
	}

	public void setStolen(int stolen) {
		this.stolen = stolen;
	}

	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}

	public void setPlate(String plate) {
		this.plate = plate;
	}

	public String getPlate() {
		return plate;
	}

	public void setInsured(int insured) {
		this.insured = insured;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public int getStolen() {
		return stolen;
	}

	public int getInsured() {
		return insured;
	}
}
