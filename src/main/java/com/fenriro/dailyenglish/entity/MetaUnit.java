/*
 * Maps one row of the ORMLite table "metaunit": a unit of a book, stored with a generated id, the
 * book and unit numbers, a title and a page. Title and page can only be written here, since only
 * their setters exist.
 */
package com.fenriro.dailyenglish.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "metaunit")
public class MetaUnit {

	/**
	 * The database assigns this id on insert, so an object that has not yet been created has the
	 * default 0.
	 */
	@DatabaseField(generatedId = true)
    int id;

	@DatabaseField
    private int bookid;

	@DatabaseField
    private int unitid;

	@DatabaseField
    private String title;

	@DatabaseField
    private String page;

	public int getBookid() {
		return bookid;
	}

	public void setBookid(int bookid) {
		this.bookid = bookid;
	}

	public int getUnitid() {
		return unitid;
	}

	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPage(String page) {
		this.page = page;
	}
}
