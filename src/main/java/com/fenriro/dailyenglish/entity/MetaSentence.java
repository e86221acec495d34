/*
 * Maps one row of "metasentence": a sentence keyed by its own id, the scene it belongs to, and
 * strings for display text, record and mp3 resource. entityHWDetail carries the same three string
 * fields alongside a HomeWorkDetail.
 */
package com.fenriro.dailyenglish.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "metasentence")
public class MetaSentence {
	/**
	 * id = true makes this caller-supplied value the primary key, so it must be set before insert,
	 * and a repeated value collides with the existing row.
	 */
	@DatabaseField(id = true)
	private int sentenceid; 
	
	/**
	 * This links to MetaScene.sceneid by value only, since no foreign key is declared.
	 */
	@DatabaseField
    private int sceneid;
    
	public int getSceneid() {
		return sceneid;
	}
	public void setSceneid(int sceneid) {
		this.sceneid = sceneid;
	}
	public int getSentenceid() {
		return sentenceid;
	}
	public void setSentenceid(int sentenceid) {
		this.sentenceid = sentenceid;
	}
	public String getDisplay() {
		return display;
	}
	public void setDisplay(String display) {
		this.display = display;
	}
	public String getRecord() {
		return record;
	}
	public void setRecord(String record) {
		this.record = record;
	}
	public String getResource_mp3() {
		return resource_mp3;
	}
	public void setResource_mp3(String resource_mp3) {
		this.resource_mp3 = resource_mp3;
	}

	@DatabaseField
    private String display;
    
    @DatabaseField
    private String record;
    
    @DatabaseField
    private String resource_mp3;
}
