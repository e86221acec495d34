/*
 * Maps one row of the ORMLite table "homework" to a plain object; each annotated field becomes a
 * column. The getters and setters only read or write their field, with no checks. Every value
 * except the generated id is stored as a string, including the flags and the flower count, so
 * callers parse them themselves.
 */
package com.fenriro.dailyenglish.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite names each column after the Java field below, not after the accessor, so renaming a
 * field renames its column.
 */
@DatabaseTable(tableName = "homework")
public class HomeWork {
	/**
	 * The database assigns this key on insert, and a new object holds 0 until then.
	 */
	@DatabaseField(generatedId = true)
    int id;

    /**
     * Indexed for lookup by homework id, but not declared unique, so several rows may share one
     * job_id.
     */
    @DatabaseField(index = true)
	private String job_id;//作业Id
	@DatabaseField
	private String class_key;//班级key

	@DatabaseField
	private String work_title;
	@DatabaseField
	private String work_date;
	
	/**
	 * The three flags are free strings, and nothing here limits them to particular values.
	 */
	@DatabaseField
	private String timeout_flag;
	@DatabaseField
	private String submit_flag;
	@DatabaseField
	private String resubmit_flag;
	
	/**
	 * This count is a string column, so sorting or summing by it needs conversion by the caller.
	 */
	@DatabaseField
	private String flowers_count;
	@DatabaseField
	private String comments;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getJob_Id() {
		return job_id;
	}
	public void setJob_Id(String workId) {
		this.job_id = workId;
	}
	public String getClass_Key() {
		return class_key;
	}
	public void setClass_Key(String classKey) {
		this.class_key = classKey;
	}
	public String getWork_Title() {
		return work_title;
	}
	public void setWork_Title(String workTitle) {
		this.work_title = workTitle;
	}
	public String getWork_Date() {
		return work_date;
	}
	public void setWork_Date(String workDate) {
		this.work_date = workDate;
	}
	public String getTimeOut_Flag() {
		return timeout_flag;
	}
	public void setTimeOut_Flag(String timeoutFlag) {
		this.timeout_flag = timeoutFlag;
	}
	public String getSubmit_Flag() {
		return submit_flag;
	}
	public void setSubmit_Flag(String submitFlag) {
		this.submit_flag = submitFlag;
	}
	public String getResubmit_Flag() {
		return resubmit_flag;
	}
	public void setResubmit_Flag(String resubmitFlag) {
		this.resubmit_flag = resubmitFlag;
	}
	public String getFlowers_Count() {
		return flowers_count;
	}
	public void setFlowers_Count(String flowersCount) {
		this.flowers_count = flowersCount;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String _comments) {
		this.comments = _comments;
	}
	
}
