/*
 * Maps one row of the ORMLite table "metascene", which holds a scene id, its unit id, and strings
 * for the cover resource and the page.
 */
package com.fenriro.dailyenglish.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "metascene")
public class MetaScene {

	@DatabaseField(generatedId = true)
    int id;
    
    public int getUnitid() {
		return unitid;
	}

	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}

	public int getSceneid() {
		return sceneid;
	}

	public void setSceneid(int sceneid) {
		this.sceneid = sceneid;
	}

	public String getResource_cover() {
		return resource_cover;
	}

	public void setResource_cover(String resource_cover) {
		this.resource_cover = resource_cover;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	/**
	 * An unset unit id reads back as 0.
	 */
	@DatabaseField
    private int unitid;
    
   
    /**
     * Indexed for lookup by scene id but not unique, and the generated id stays the key.
     */
    @DatabaseField(index = true)
    private int sceneid;

    @DatabaseField
    private String resource_cover;

    @DatabaseField
    private String page; 
}
