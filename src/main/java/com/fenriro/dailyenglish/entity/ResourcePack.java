/*
 * Maps one row of "resourcepack", keyed by the pack id string and holding the pack's URL and an
 * int status.
 */
package com.fenriro.dailyenglish.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "resourcepack")
public class ResourcePack {
	/**
	 * The caller sets this primary key before create, and the same id always names the same row.
	 */
	@DatabaseField(id = true)
    private String pack_id;
	@DatabaseField
	private String pack_url;
    /**
     * A new object's status starts at 0.
     */
    @DatabaseField
    private int  pack_status;
    
	public String getPack_id() {
		return pack_id;
	}
	public void setPack_id(String pack_id) {
		this.pack_id = pack_id;
	}
	public String getPack_url() {
		return pack_url;
	}
	public void setPack_url(String pack_url) {
		this.pack_url = pack_url;
	}
	public int getPack_status() {
		return pack_status;
	}
	public void setPack_status(int pack_status) {
		this.pack_status = pack_status;
	}
}
