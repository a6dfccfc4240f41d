/*
 * Turns argument objects into linked Bean records under the "beans" element, and removes such
 * records again. doUnLoadBean walks an object by kind (list, map, Class, array or plain object),
 * storing one Bean per distinct object in beansMap and linking each nested object through the
 * child's bId in fRef. writeParamBean then fills each Bean's element on its own thread, and
 * waitCreateElement blocks until twCount is back to zero. For removal, beanDetach follows fRef and
 * REF- key links on worker threads and queues elements in DEL_ELEMENTS. waitRemoveElement waits on
 * tdCount and then detaches the queued elements.
 */
package com.solretec.tools.virtual.inf.analyzer;

import com.solretec.tools.virtual.inf.ObjXmlUtil;
import com.solretec.tools.virtual.inf.bean.Bean;
import com.solretec.tools.virtual.inf.bean.FieldBean;
import com.solretec.tools.virtual.inf.convertor.ConvertToXml;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.dom4j.Element;

/**
 * Flattens an object graph into Bean entries keyed by object identity, then writes them as Bean
 * elements under "beans"; removal and writing both run on worker threads tracked by static
 * counters.
 */
public class BeanAnalyzer {
	/**
	 * Maps an identity key to its Bean in insertion order; it is only created by init, which must
	 * run before saveParamBeans.
	 */
	private LinkedHashMap<String, Bean> beansMap;

	private ConvertToXml tx;

	private Element beans;

	/**
	 * Bean ids already queued for removal, each mapped to "1", so a reference cycle cannot detach
	 * the same Bean twice; it is emptied by waitRemoveElement.
	 */
	private Map delBeans = new HashMap();

	/**
	 * Shared by all instances and filled from worker threads, so it is a synchronized list;
	 * MethodAnalyzer also adds param elements to it.
	 */
	@SuppressWarnings("rawtypes")
	public static final List<Element> DEL_ELEMENTS = Collections.synchronizedList(new ArrayList());

	// 删除参数多线程，计数线程
	private static volatile int tdCount = 0;

	// 写参数多线程，计数线程
	private static volatile int twCount = 0;
	
	/**
	 * Resolves the "beans" container once; every Bean element is looked up or created under it.
	 */
	public BeanAnalyzer(final ConvertToXml tx) {
		this.tx = tx;
		beans = tx.selectSingleNode(tx.getRoot(), "beans", true);
	}
	
	/**
	 * Starts an empty beansMap, so objects are matched by identity only within the graph saved
	 * after this call.
	 */
	public void init(final Element root) throws Exception{
		beansMap = new LinkedHashMap<String, Bean>();
	}
	
	public static synchronized void addDThread() {
		tdCount++;
	}

	public static synchronized void subDThread() {
		tdCount--;
	}

	public void cleanDelBeans() {
		delBeans.clear();
	}

	/**
	 * The id is marked under the instance lock before the thread starts, so recursive calls from
	 * worker threads return early for ids already seen. Each child beanDetach increments tdCount
	 * before its parent thread decrements it, so the counter only reaches zero after the whole
	 * reference chain has been walked.
	 */
	public synchronized void beanDetach(final String bId) {
		if ("1".equals(delBeans.get(bId))) {
			return;
		}
		delBeans.put(bId, "1");

		addDThread();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Element el = tx.selectSingleNode(beans, "Bean", "@bId='"
						+ bId + "'", false);
				if (el != null) {
					List fields = tx.selectNodes(el, "FieldBean",
							"");
					if (fields != null) {
						for (Object obj : fields) {
							Element tempEl = (Element) obj;
							String fName = tx
									.getAttributeValue(tempEl, "fName");
							String fRef = tx.getAttributeValue(tempEl,
									"fRef");
							// Object map keys were stored as "REF-" plus their bId, so removing
							// the prefix gives the key's Bean to detach.
							if (fName.startsWith("REF-")) {
								beanDetach(fName.replaceFirst("REF-", ""));
							}

							// Empty, "NULL" and self references are skipped.
							if (ObjXmlUtil.checkStr(fRef) && !"NULL".equals(fRef) && !bId.equals(fRef)) {
								beanDetach(fRef);
							}
							DEL_ELEMENTS.add(tempEl);
						}
					}
					DEL_ELEMENTS.add(el);
				}
				subDThread();
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	public void waitRemoveElement() {
		// Polls once a second until every detach thread has finished, including the nested ones.
		while (tdCount != 0) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Removes elements in reverse order of queueing, then resets the list and delBeans so a
		// later detach can queue the same ids again.
		for (int i = DEL_ELEMENTS.size() - 1; i >= 0; i--) {
			tx.removeElementBySelf(DEL_ELEMENTS.get(i));
		}
		DEL_ELEMENTS.clear();
		cleanDelBeans();
	}

	public String saveParamBeans(final String className,
			final String methodName, final String pName, Object obj) throws Exception {
		String pRef = doUnLoadBean(className, methodName, pName, obj);
		
		// 写节点逻辑为多线程
		writeParamBean();
		
		return pRef;
	}

	private String doUnLoadBean(final String className,
			final String methodName, final String pName,final  Object obj) throws Exception {
		if (obj == null) {
			return "NULL";
		}

		Class<?> c = obj.getClass();
		String bClass = c.getName();
		String tempMethodName = ObjXmlUtil.checkStr(methodName) ? methodName
				: UUID.randomUUID().toString().replace("-", "");
		// Example: className "a.Svc", methodName "save" and pName "order" give "a.Svc_save_order".
		// Nested calls pass an empty method name, so they get a random 32-character hex part in
		// its place, which keeps child ids apart.
		String bId = className + "_" + tempMethodName + "_" + pName;

		// Key uses the identity hash plus class name, so distinct objects with equal content get
		// their own Bean.
		String mkey = System.identityHashCode(obj) + "_" + c.getName();

		// The Bean is stored before its fields are walked, so a cycle back to this object returns
		// the existing bId instead of recursing without end.
		if (beansMap.containsKey(mkey)) {
			return beansMap.get(mkey).getBId();
		} else {
			Bean bean = new Bean(bId, bClass, null);
			beansMap.put(mkey, bean);

			ArrayList<FieldBean> bFields = null;
			// List and Map are tested before the Class, array and plain-object cases.
			if (obj instanceof List) {
				bFields = doUnLoadList((List) obj);
			} else if (obj instanceof Map) {
				bFields = doUnLoadMap((Map) obj);
			} else if (obj instanceof Class) {
				bFields = doUnLoadClass((Class) obj);
			} else if (c.isArray()) {
				bFields = doUnLoadArray(obj);
			} else {
				bFields = doUnLoadNormalObj(obj);
			}
			bean.setFields(bFields);
			return bId;
		}
	}
	
	@SuppressWarnings("rawtypes")
	private ArrayList<FieldBean> doUnLoadClass(Class cls) throws Exception{
		ArrayList<FieldBean> arr = new ArrayList<FieldBean>();
		// A Class value becomes a single "className" field that holds its name and has no
		// reference.
		FieldBean fbean = new FieldBean("className", String.class.getName(), cls.getName(), "NULL");
		arr.add(fbean);
		return arr;
	}

	/**
	 * Builds a FieldBean for each field of the object.
	 * 
	 * @throws Exception
	 */
	private ArrayList<FieldBean> doUnLoadNormalObj(Object obj)
			throws Exception {
		Class<?> cla = obj.getClass();
		Field[] fields = ObjXmlUtil.getAllFields(cla);

		// Null, not an empty list, is returned when the class has no fields.
		if (fields == null || fields.length == 0) {
			return null;
		}
		ArrayList<FieldBean> arr = new ArrayList<FieldBean>();
		for (Field field : fields) {
			field.setAccessible(true);
			String fName = field.getName();
			String fClass = field.getType().getName();
			String fValue = "NULL";
			String fRef = "NULL";
			Class c = field.getType();
			Object tempObj = field.get(obj);
			if (tempObj != null) {
				// A base data value goes into fValue and fClass takes its runtime class. Any other
				// value is saved as its own Bean, its bId goes into fRef, and fClass keeps the
				// declared type.
				if (ObjXmlUtil.isBaseDataType(tempObj)) {
					fClass = tempObj.getClass().getName();
					// A "mainTable" field whose string form starts with byte 0x7f is stored
					// through bytesToString instead of getBaseDataValue.
					if(fName.equals("mainTable") && tempObj.toString().getBytes().length > 0
							&& tempObj.toString().getBytes()[0] == 0x7f){
						byte[] bs = tempObj.toString().getBytes();
						fValue = ObjXmlUtil.bytesToString(bs);
					}else{
						fValue = ObjXmlUtil.getBaseDataValue(tempObj);
					}
				} else {
					fRef = doUnLoadBean(c.getName(), "", field.getName(), tempObj);
				}
			}
			FieldBean fbean = new FieldBean(fName, fClass, fValue, fRef);
			arr.add(fbean);
		}
		return arr;
	}

	@SuppressWarnings("rawtypes")
	private ArrayList<FieldBean> doUnLoadList(List list) throws Exception {
		// Copies the list into an Object array so the array path handles it, naming the elements
		// by index: "0", "1" and so on.
		Object[] array = new Object[list.size()];
		list.toArray(array);
		return doUnLoadArray(array);
	}

	@SuppressWarnings("rawtypes")
	private ArrayList<FieldBean> doUnLoadArray(Object arrObj)
			throws Exception {
		ArrayList<FieldBean> arr = new ArrayList<FieldBean>();
		// 转换为Object数组
		Object[] array = ObjXmlUtil.toObjectArr(arrObj);

		for (int i = 0; i < array.length; i++) {
			String fName = i + "";
			String fClass = "NULL";
			String fValue = "NULL";
			String fRef = "NULL";
			Object obj = array[i];
			if (obj != null) {
				Class<?> c = obj.getClass();
				fClass = c.getName();
				if (ObjXmlUtil.isBaseDataType(obj)) {
					fValue = ObjXmlUtil.getBaseDataValue(obj);
				} else {
					fRef = doUnLoadBean(c.getName(), "", fName, obj);
				}
			}
			FieldBean fbean = new FieldBean(fName, fClass, fValue, fRef);
			arr.add(fbean);
		}
		return arr;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private ArrayList<FieldBean> doUnLoadMap(Map map) throws Exception {
		ArrayList<FieldBean> arr = new ArrayList();
		Iterator<Object> it = map.keySet().iterator();
		int cnt = 0;
		while (it.hasNext()) {
			cnt++;
			String fName = "NULL";
			String fClass = "NULL";
			String fValue = "NULL";
			String fRef = "NULL";
			Object key = it.next();
			Object obj = map.get(key);
			// A null key keeps fName "NULL". An object key becomes "REF-" plus its Bean id, built
			// with the 1-based entry count as pName, so the third entry uses "3".
			if (key != null) {
				if (ObjXmlUtil.isBaseDataType(key)) {
					fName = ObjXmlUtil.getBaseDataValue(key);
				} else {
					fName = "REF-" + doUnLoadBean(key.getClass().getName(), "", cnt + "" , key);
				}
			}
			if (obj != null) {
				Class<?> c = obj.getClass();
				fClass = c.getName();
				if (ObjXmlUtil.isBaseDataType(obj)) {
					fValue = ObjXmlUtil.getBaseDataValue(obj);
				} else {
					fRef = doUnLoadBean(c.getName(), "", fName , obj);
				}
			}
			FieldBean fbean = new FieldBean(fName, fClass, fValue, fRef);
			arr.add(fbean);
		}
		return arr;
	}
	
	// 写节点多线程计数
	private static synchronized void addWThread() {
		twCount++;
	}

	private static synchronized void subWThread() {
		twCount--;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void writeParamBean() throws Exception{
		// Every Bean gathered since the last init is written, each on its own thread.
		Iterator<String> it = beansMap.keySet().iterator();
		while(it.hasNext()){
			Bean bean = beansMap.get(it.next());
			createElement(beans, null, bean);
		}
	}

	private void createElement(final Element root, final Element parentElement,
			final Object obj) {
		Class<?> cla = obj.getClass();
		String bName = cla.getSimpleName();
		// A Bean is handled on a worker thread counted in twCount, which looks up its element
		// under root by bId with the create flag set. FieldBean and other objects are appended
		// synchronously as children named by their simple class name.
		if ("Bean".equals(bName)) {
			final Bean bean = (Bean) obj;
			addWThread();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Element el = tx.selectSingleNode(root, "Bean", "@bId='"
							+ bean.getBId() + "'", true);
					createFields(root, el, obj);
					subWThread();
				}
			}).start();
		} else {
			Element el = tx.addElement(parentElement, bName);
			createFields(root, el, obj);
		}
	}

	@SuppressWarnings("rawtypes")
	private void createFields(final Element root, Element el, final Object obj) {
		// Uses the record's declared fields. Base values become attributes named after the field.
		// Any other non-null value is cast to ArrayList and each item becomes a child element, so
		// a Bean's field list yields FieldBean children.
		Field[] fields = obj.getClass().getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);

			try {
				Object objTemp = field.get(obj);
				if (objTemp != null) {
					if (ObjXmlUtil.isBaseDataType(objTemp)) {
						tx.setAttributeValue(el, field.getName(), objTemp + "");
					} else {
						ArrayList list = (ArrayList) objTemp;
						int size = list.size();
						for (int i = 0; i < size; i++) {
							createElement(root, el, list.get(i));
						}
					}
				}
			} catch (Exception e) {
				// A failure on one field is printed, and the remaining fields are still written.
				e.printStackTrace();
			}
		}
	}
	
	public void waitCreateElement(){
		// Polls every 100 ms; an interrupt is ignored and polling goes on.
		while(twCount != 0){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}
}
