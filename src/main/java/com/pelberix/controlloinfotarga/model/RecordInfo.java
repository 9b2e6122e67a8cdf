package com.pelberix.controlloinfotarga.model;

/**
 * Ids are boxed Long and stay null until set, while level and rank are primitive ints that default
 * to 0. Anyone unboxing an id must handle null.
 */
public class RecordInfo {
	private Long recordId; 
	private Long parentId;
	private String name;
	private String description;
	private int level ;
	private int rank ;

	public Long getRecordId() {
		return recordId;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public Long getParentId() {
		return parentId;
	}

	public int getLevel() {
		return level;
	}

	public int getRank() {
		return rank;
	}
}
