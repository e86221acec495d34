/*
 * Extends HomeWorkDetail with extra values for one list item: the sentence's display, record and
 * mp3 strings plus view state. None of the added fields has a @DatabaseField annotation.
 */
package com.fenriro.dailyenglish.entity;

public class entityHWDetail extends HomeWorkDetail {
	 private String display;
	 private String record;
	 private String resource_mp3;
	 
	 /**
	  * Starts true, and setToggleTitleVisable flips it on each call rather than setting a given
	  * value.
	  */
	 private boolean isTitleVisable = true;
	 
	 /**
	  * Both statuses start at 0 and change only through their setters.
	  */
	 private int status = 0;
	 
	 private int mp3status = 0;
	 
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
		public boolean getTitleVisable() {
			return isTitleVisable;
		}
		public void setToggleTitleVisable() {
			isTitleVisable = isTitleVisable ? false:true;
		} 
		
		public int getStatus(){
			return status;
		}
		public void setStatus(int _status){
			status = _status;
		}
		
		public int getMp3Status(){
			return mp3status;
		}
		public void setMp3Status(int _status){
			mp3status = _status;
		}
}
