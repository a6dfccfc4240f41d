/*
 * Rebuilds Java objects from an XML file of Bean elements, each keyed by a bId attribute and
 * holding child elements that describe fields, list items, map entries or array slots. getInstance
 * binds a ConvertToXml to the file and loads its document, after which readToEntity resolves a
 * bean id through createEntity. createEntity chooses how to instantiate from the bClass attribute
 * (array, Class literal, or no-argument construction) and then hands the instance to the list,
 * map, array or plain-object filler, each of which calls back into createEntity for references.
 * The createBeans map caches built objects by id, so repeated and circular references resolve to
 * the same instance.
 */
package com.solretec.tools.virtual.inf.convertor;

import com.solretec.tools.virtual.inf.ObjXmlUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class ConvertToObj {
	private ConvertToXml tx;
	/**
	 * Maps bean id to built object; an entry is stored before the object's children are filled, so
	 * a reference back to a bean still under construction returns that instance instead of
	 * recursing without end.
	 */
	private Map createBeans = new HashMap();
	
	private ConvertToObj(ConvertToXml tx){
		this.tx = tx;
	}
	/**
	 * init(false) creates no directories: it reads the file if it exists, or starts an empty
	 * document otherwise.
	 */
	public static ConvertToObj getInstance(String filePath,String methodName) throws Exception{
		ConvertToXml tx = new ConvertToXml(filePath,methodName);
		tx.init(false);
		
		return new ConvertToObj(tx);
	}
	public Object readToEntity(String beanId) throws Exception{
		return createEntity(beanId);
	}
	/**
	 * For a two-level name such as "[[I", dropping one bracket gives "[I", whose class is int[],
	 * so the result is an int[n][] with n equal to the child count; any other name goes to
	 * ObjXmlUtil.toBaseDataTypeArr.
	 */
	public Object toArrTypeArr(String bClass,List<Element> listEls) throws Exception{
		if(bClass.startsWith("[[")){
			bClass = bClass.substring(1);
			Object obj = Array.newInstance(Class.forName(bClass), listEls.size());
				
			return obj;
		}
		
		return ObjXmlUtil.toBaseDataTypeArr(bClass, listEls.size());
	}
	private Object createEntity(String beanId) throws Exception{
		if(createBeans.get(beanId) != null){
			return createBeans.get(beanId);
		}
		Object obj = null;
		// The bId is placed into the XPath as given; an id with no matching Bean element makes the
		// method return null.
		Element el = tx.getElementByPath("/root/beans/Bean[@bId='"+beanId+"']");
		if(el == null) return obj;
		List<Element> listEls = tx.selectNodes(el);
		String bClass = tx.getAttributeValue(el,"bClass");
		if(bClass.startsWith("[[")){
			obj = toArrTypeArr(bClass, listEls);
		}else if(bClass.startsWith("[")){
			obj = ObjXmlUtil.toBaseDataTypeArr(bClass, listEls.size());
		}else{
			// A Class value is stored as a bean whose first child carries the class name in
			// fValue; it is returned directly, without caching or filling.
			if("java.lang.Class".equals(bClass)){
				bClass = tx.getAttributeValue(listEls.get(0),"fValue");
				obj = Class.forName(bClass);
				return obj;
			}else{
				// If instantiation fails, the method prints a message and returns null, and
				// nothing is cached for this id.
				try {
					obj = Class.forName(bClass).newInstance();
		        } catch (Exception e) {
		        	System.out.println(bClass+"类型没有无参构造，不可反射回来！");
		            return null;
		        }
			}
		}
		createBeans.put(beanId, obj);
		int size = listEls.size();
		// A bean with no child elements is returned as constructed.
		if(size <= 0) return obj;
		
		Class cla = obj.getClass();
		// List and Map are checked before the array and plain-object cases, so collection classes
		// are filled through add and put rather than through their internal fields.
		if(obj instanceof List){
			createList(obj, listEls);
		}else if(obj instanceof Map){
			createMap(obj, listEls);
		}else if(cla.isArray()){
			createArray(obj, listEls);
		}else{
			Field[] fields = ObjXmlUtil.getAllFields(cla);
			// A class for which no fields are found gives null to the caller.
			if(fields == null || fields.length == 0) return null;
			
			createNormalObject(obj, el, fields);
		}
		createBeans.put(beanId, obj);
		return obj;
	}
	/**
	 * Appends one item per child element, in document order.
	 */
	private void createList(Object obj,List<Element> listEls) throws Exception{
		List list = (List)obj;

		for(Element fel:listEls){
			String fValue = tx.getAttributeValue(fel,"fValue");
			String fClass = tx.getAttributeValue(fel,"fClass");
			String fRef = tx.getAttributeValue(fel,"fRef");
			Object v = null;
            // The literal "NULL" marks an absent attribute value: fValue is parsed first if
            // present, then fRef is resolved as another bean id, and null is used when both are
            // "NULL".
            if(!"NULL".equals(fValue)){
                v = ObjXmlUtil.parseValue(fClass, fValue);
            }else if(!"NULL".equals(fRef)){
                v = createEntity(fRef);
            }else{
                v = null;
            }
            list.add(v);
		}
	}
	private void createMap(Object obj,List<Element> listEls) throws Exception{
		Map map = (Map)obj;
		for(Element fel:listEls){
			String fValue = tx.getAttributeValue(fel,"fValue");
			String fClass = tx.getAttributeValue(fel,"fClass");
			String fRef = tx.getAttributeValue(fel,"fRef");
			String fName = tx.getAttributeValue(fel,"fName");
			// The key comes from fName: "NULL" gives a null key, and "REF-b7" builds bean "b7" and
			// uses it as the key; any other name is used as a string key.
			Object key = fName;
			if("NULL".equals(fName)){
				key = null;
			}else if(fName.startsWith("REF-")){
				key = createEntity(fName.replaceFirst("REF-", ""));
			}
			Object v = null;
            if(!"NULL".equals(fValue)){
                v = ObjXmlUtil.parseValue(fClass, fValue);
            }else if(!"NULL".equals(fRef)){
                v = createEntity(fRef);
            }else{
                v = null;
            }
            // If two children produce equal keys, the later one overwrites the earlier.
            map.put(key, v);
		}
	}
	private void createArray(Object obj,List<Element> listEls) throws Exception{
		for(Element fel:listEls){
			String fValue = tx.getAttributeValue(fel,"fValue");
			String fClass = tx.getAttributeValue(fel,"fClass");
			String fRef = tx.getAttributeValue(fel,"fRef");
			String fName = tx.getAttributeValue(fel,"fName");
			Object v = null;
            if(!"NULL".equals(fValue)){
                v = ObjXmlUtil.parseValue(fClass, fValue);
            }else if(!"NULL".equals(fRef)){
                v = createEntity(fRef);
            }else{
                v = null;
            }
            // fName holds the slot index in decimal, so "2" sets element 2; a non-numeric name or
            // an index outside the array makes this throw.
            Array.set(obj, Integer.valueOf(fName), v);
		}
	}
	
	/**
	 * Each field returned by ObjXmlUtil.getAllFields is matched to the FieldBean child whose fName
	 * equals the field name; fields with no matching child keep the value the constructor gave
	 * them.
	 */
	private void createNormalObject(Object obj,Element el,Field[] fields) throws Exception{
		for(Field field:fields){
			// Needed so that private fields can be read and written by reflection.
			field.setAccessible(true);
            String fName = field.getName();
            Element fel = tx.selectSingleNode(el, "FieldBean", "@fName='"+fName+"'",false);
            if(fel == null) continue;
            String fValue = tx.getAttributeValue(fel,"fValue");
			String fClass = tx.getAttributeValue(fel,"fClass");
			String fRef = tx.getAttributeValue(fel,"fRef");
            
            Object value = null;
            if(!"NULL".equals(fValue)){
            	// mainTable may be stored as a byte list like "[127,...]"
            	if(fName.equals("mainTable") && (fValue.startsWith("[127"))){
            		// For example, "[127,12]" loses its brackets and splits into the bytes 127 and
            		// 12, which are turned into a String using the platform charset; an item
            		// outside -128..127, or one with a space, makes parseByte throw.
            		fValue = fValue.substring(1,fValue.length() - 1);
            		String[] bytes = fValue.split(",");
            		byte[] bs = new byte[bytes.length];
            		for(int i = 0;i < bytes.length; i++){
            			bs[i] = Byte.parseByte(bytes[i]);
            		}
            		value = new String(bs);
            	}else{
            		value = ObjXmlUtil.parseValue(fClass, fValue);
            	}
            }else if(!"NULL".equals(fRef)){
            	value = createEntity(fRef);
            }
            // A null result, from "NULL" attributes or an unresolved reference, leaves the field
            // unchanged.
            if(value != null){
            	// IllegalAccessException is ignored, leaving the field unchanged; a value whose
            	// type does not fit the field still throws.
            	try {
            		field.set(obj, value);
                }catch (IllegalAccessException e) {
                }
            }
		}
	}
}
