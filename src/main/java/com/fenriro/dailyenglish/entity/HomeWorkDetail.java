/*
 * Maps one row of the ORMLite table "homeworkdetail", which is tied to a homework only by the
 * shared job_id string, not by a foreign-key field. The ids and the pack URL are strings, while
 * the time counts and the score are ints that start at 0 on a new object. The accessors copy
 * values in and out unchecked.
 */
package com.fenriro.dailyenglish.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "homeworkdetail")
public class HomeWorkDetail {
	@DatabaseField(generatedId = true)
    int id;
    
    /**
     * Unlike job_id in HomeWork, no index is declared here.
     */
    @DatabaseField
    private String job_id;//作业Id
    @DatabaseField
	private String sentence_id;
    @DatabaseField
    private String pack_id;
    @DatabaseField
    private String pack_url;
    
    /**
     * These pair with has_read_time and has_listen_time, and no code here keeps the has_ values
     * within these limits.
     */
    @DatabaseField
    private int read_time;
    @DatabaseField
    private int listen_time;
    
    @DatabaseField
    private int has_read_time;
    @DatabaseField
    private int has_listen_time;
    
    /**
     * The score is an int column, so an unset score reads back as 0, the same as a real zero.
     */
    @DatabaseField
    private int score;
    
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getJob_Id() {
		return job_id;
	}
	public void setJob_Id(String jobId) {
		this.job_id = jobId;
	}
	
	public String getSentence_Id() {
		return sentence_id;
	}
	public void setSentence_Id(String sentenceId) {
		this.sentence_id = sentenceId;
	}
	
	public String getPack_Id() {
		return pack_id;
	}
	public void setPack_Id(String packId) {
		this.pack_id = packId;
	}
	
	public String getPack_Url() {
		return pack_url;
	}
	public void setPack_Url(String packUrl) {
		this.pack_url = packUrl;
	}
	
	public int getRead_Time() {
		return read_time;
	}
	public void setRead_Time(int readTime) {
		this.read_time = readTime;
	}
	
	public int getListen_Time() {
		return listen_time;
	}
	public void setListen_Time(int listenTime) {
		this.listen_time = listenTime;
	}
	public int getHas_read_time() {
		return has_read_time;
	}
	public void setHas_read_time(int has_read_time) {
		this.has_read_time = has_read_time;
	}
	public int getHas_listen_time() {
		return has_listen_time;
	}
	public void setHas_listen_time(int has_listen_time) {
		this.has_listen_time = has_listen_time;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	

}
