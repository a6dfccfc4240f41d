/*
 * Holds one serialized object record: an id, the class name as a string, and the list of FieldBean
 * entries that describe its contents; the no-argument constructor leaves all three null.
 */
package com.solretec.tools.virtual.inf.bean;

import java.util.ArrayList;

public class Bean {
	private String bId;
	private String bClass;
	
	private ArrayList<FieldBean> bFields;
	
	public Bean(){
		
	}
	
	public Bean(String id,String clazz, ArrayList<FieldBean> fields){
		bId = id;
		bClass = clazz;
		bFields = fields;
	}
	
	public String getBId() {
		return bId;
	}
	public void setBId(String id) {
		bId = id;
	}
	public ArrayList<FieldBean> getFields() {
		return bFields;
	}
	public void setFields(ArrayList<FieldBean> fields) {
		bFields = fields;
	}

	public String getBClass() {
		return bClass;
	}

	public void setBClass(String clazz) {
		bClass = clazz;
	}
	
}
