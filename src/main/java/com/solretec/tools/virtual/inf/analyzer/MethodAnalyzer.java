/*
 * Records a method's arguments in the XML tree as class, method and param elements, keyed by class
 * name, method name and the ptype tag. init must run first, since it looks up "classes" and
 * creates the BeanAnalyzer. Each save first detaches the existing params of the same ptype,
 * together with the Beans they reference, and waits for the removal threads. It then writes the
 * new params: null as pValue "NULL", base values as pValue, and other objects as Beans referenced
 * by pRef.
 */
package com.solretec.tools.virtual.inf.analyzer;

import com.solretec.tools.virtual.inf.ObjXmlUtil;
import com.solretec.tools.virtual.inf.convertor.ConvertToXml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class MethodAnalyzer {
	private ConvertToXml tx;
	private Element classes;
	private Element root;
	private BeanAnalyzer beanAnalyzer;

	public MethodAnalyzer(final ConvertToXml tx) {
		this.tx = tx;
		root = tx.getRoot();
	}
	
	public void init() throws Exception{
		classes = tx.selectSingleNode(root, "classes", true);
		beanAnalyzer = new BeanAnalyzer(tx);
	}

	public void saveMethodParams(Class c, final String methodName,
			final String pName, final Object param, final String ptype) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		// The single-parameter form wraps the value in a one-entry map.
		params.put(pName, param);
		this.saveMethodParams(c, methodName, params, ptype);
	}

	// 存pName和param object参数的Hash Map
	@SuppressWarnings("rawtypes")
	public void saveMethodParams(Class c, final String methodName,
			final Map<String, Object> params, final String ptype) throws Exception{
		final String className = c.getName();
		Element el = tx.selectSingleNode(classes, "class", "@cClass='"
				+ className + "'", true);
		// Sets cClass so the @cClass lookup finds this element on later saves.
		tx.setAttributeValue(el, "cClass", className);
		
		// Removal must finish before writing, because it waits on the static tdCount and then
		// detaches all queued elements from the document.
		cleanMethodParamsByType(el, methodName, ptype);
		
		// create element by multi threads by the counter: twCount
		writeMethodParamsByType(el, className, methodName, params, ptype);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void cleanMethodParamsByType(Element el, final String methodName, final String ptype) throws Exception{
		Element method = tx.selectSingleNode(el, "method", "@mName='" + methodName + "'", false);
		if(method == null){
			return;
		}
		List params = tx.selectNodes(method, "param", "@ptype='"
				+ ptype + "'");
		if(params != null){
			int size = params.size();
			for(int i = 0; i < size; i++){
				BeanAnalyzer.addDThread();
				paramDetach((Element)params.get(i));
				BeanAnalyzer.subDThread();
			}
			// Waits for every detach thread, then removes the queued params and Beans.
			beanAnalyzer.waitRemoveElement();
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private boolean paramDetach(final Element param){
		String pRef = tx.getAttributeValue(param, "pRef");
		// Only a param with a pRef has a Bean tree to detach; a value-only param is just queued.
		if(ObjXmlUtil.checkStr(pRef)){
			beanAnalyzer.beanDetach(pRef);
		}
		BeanAnalyzer.DEL_ELEMENTS.add(param);
		return true;
	}
	
	@SuppressWarnings("rawtypes")
	private void writeMethodParamsByType(final Element el, final String className, final String methodName,
			final Map<String, Object> params, final String ptype) throws Exception{
		Element method = tx.selectSingleNode(el, "method", "@mName='" + methodName + "'", true);
		tx.setAttributeValue(method, "mName", methodName);
		if(params != null){
			Iterator<String> it = params.keySet().iterator();
			while(it.hasNext()){
				String key = it.next();
				// A new param element is appended for each key, since earlier ones of this ptype
				// were removed by cleanMethodParamsByType.
				Element param = tx.addElement(method, "param");
				tx.setAttributeValue(param, "pName", key);
				tx.setAttributeValue(param, "ptype", ptype);
				Object obj = params.get(key);
				
				if (obj == null) {
					tx.setAttributeValue(param, "pValue", "NULL");
					continue;
				}
				if (ObjXmlUtil.isBaseDataType(obj)) {
					String pValue = ObjXmlUtil.getBaseDataValue(obj);
					tx.setAttributeValue(param, "pValue", pValue);
					continue;
				}
				
				// Resets beansMap so only this argument's graph is written, and objects are shared
				// by identity only within it.
				beanAnalyzer.init(root);
				String pRef = beanAnalyzer.saveParamBeans(className, methodName, key, obj);
				tx.setAttributeValue(param, "pRef", pRef);
			}
			// 等所有Element都创建完再退出，无论是否用到多线程
			beanAnalyzer.waitCreateElement();
		}
	}
}
