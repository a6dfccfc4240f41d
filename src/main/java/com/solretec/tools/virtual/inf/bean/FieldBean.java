/*
 * Holds one entry of a serialized bean as four strings: a name, a class name, a literal value, and
 * the id of another bean it points to, matching the attribute names ConvertToObj reads from
 * FieldBean elements.
 */
package com.solretec.tools.virtual.inf.bean;

public class FieldBean {
	private String fName,fClass,fValue,fRef;
	
	public FieldBean(){
		
	}
	
	public FieldBean(String fName,String fClass,String fValue,String fRef){
		this.fName = fName;
		this.fClass = fClass;
		this.fValue = fValue;
		this.fRef = fRef;
	}

	public String getFName() {
		return fName;
	}

	public void setFName(String name) {
		fName = name;
	}

	public String getFClass() {
		return fClass;
	}

	public void setFClass(String clazz) {
		fClass = clazz;
	}

	public String getFValue() {
		return fValue;
	}

	public void setFValue(String value) {
		fValue = value;
	}

	public String getFRef() {
		return fRef;
	}

	public void setFRef(String ref) {
		fRef = ref;
	}
	
}
