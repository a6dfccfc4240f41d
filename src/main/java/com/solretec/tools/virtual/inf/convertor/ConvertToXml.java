/*
 * Wraps a dom4j document bound to one file path: it builds the path, loads the file if it exists
 * or starts an empty document, and offers element lookup, element creation, attribute access and
 * pretty-printed writing. init must run before any lookup or write, since it sets both doc and
 * root, which the other methods use. Methods that add elements or set attributes are synchronized
 * on the instance; reads are not.
 */
package com.solretec.tools.virtual.inf.convertor;

import com.solretec.tools.virtual.inf.Config;
import com.solretec.tools.virtual.inf.ObjXmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class ConvertToXml {
	private String filePath;
	private Document doc;
	private Element root;
	
	/**
	 * methodName is split on "|", and each normalized part becomes a directory level, with the
	 * last part repeated as the file name: docPath "d" with "a|b" gives "d/a/b/b.xml", assuming
	 * standardPath leaves the parts unchanged.
	 */
	public ConvertToXml(String docPath,String methodName){
		StringBuffer fp = new StringBuffer();
		String[] ms = methodName.split("\\|");
		fp.append(docPath);
		for(int i = 0; i< ms.length;i++){
			ms[i] = ObjXmlUtil.standardPath(ms[i]);
			fp.append("/").append(ms[i]);
			
			if(i == ms.length -1){
				fp.append("/").append(ms[i]).append(".xml");
			}
		}
		
		this.filePath = fp.toString();
	}
	public ConvertToXml(String filePath){
		this.filePath = filePath;
	}
	
	public void removeFile(){
		File f = new File(filePath);
		if(f.exists()){
			f.delete();
		}
	}
	/**
	 * When writing, parent directories are created first so that writeDocument can open the output
	 * file.
	 */
	public void init(boolean isWrite) throws Exception{
		if(isWrite){
			File f = new File(filePath).getParentFile();
			f.mkdirs();
		}
		root = createRootElement(createDocument(),"root");
	}
	public Element getRoot(){
		return root;
	}
	public Document getDocument(){
		return doc;
	}
	
	/**
	 * The file is overwritten using the charset from Config, and the writer is closed even if
	 * writing fails; the method returns true or throws.
	 */
	public boolean writeDocument() throws Exception{
		XMLWriter w = null;
		try{
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding(Config.getInstn().getSaveCharset());
			FileOutputStream out = new FileOutputStream(filePath);
			w = new XMLWriter(out, format);
			w.write(doc);
		}	finally{
			closeDocument(w);
		}
		
		return true;
	}
	private void closeDocument(XMLWriter w) throws Exception{
		if (w != null) {
			w.close();
		}
	}
	public Document createDocument() throws Exception{
		File file = new File(filePath);
		if (file.exists()){
			SAXReader reader = new SAXReader();
			// With this feature set, a file containing a DOCTYPE declaration fails to load.
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			doc = reader.read(file);
		}else{
			doc = DocumentHelper.createDocument();
		}
		return doc;
	}
	
	public Element createRootElement(Document doc,String rootName) throws Exception{
		Element root = doc.getRootElement();
		// A new document has no root, so one is added under rootName; a loaded document keeps its
		// existing root whatever its name.
		if(root == null){
			root = doc.addElement(rootName);
		}
		return root;
	}
	public Element selectSingleNode(Element parentEl,String childName,boolean isCreate){
		return selectSingleNode(parentEl,childName,"",isCreate);
	}
	public synchronized Element selectSingleNode(Element parentEl,String childName,String exp,boolean isCreate){
		String tempExp = childName;
		if(ObjXmlUtil.checkStr(exp)){
			tempExp = tempExp+"["+exp+"]";
		}
		Element el = (Element)parentEl.selectSingleNode(tempExp);
		if(el == null && isCreate){
			el = addElement(parentEl,childName);
		}
		return el;
	}
	public synchronized Element addElement(Element parentEl,String childName){
		return parentEl.addElement(childName);
	}
	public List selectNodes(Element parentEl,String childName,String exp){
		String tempExp = childName;
		if(ObjXmlUtil.checkStr(exp)){
			tempExp = tempExp+"["+exp+"]";
		}
		return parentEl.selectNodes(tempExp);
	}
	/**
	 * Returns every direct child element, whatever its name.
	 */
	public List selectNodes(Element parentEl){
		return parentEl.elements();
	}
	public void removeElementBySelf(Element el){
		try{
			// Any exception from detaching is ignored.
			el.detach();
		}catch (Exception ex) {
		}
	}
	public String getAttributeValue(Element el,String attrName){
		return el.attributeValue(attrName);
	}
	public synchronized void setAttributeValue(Element el,String attrName,String value){
		el.addAttribute(attrName,value);
	}
	/**
	 * An absolute path is evaluated against the whole document; the result is the first match, or
	 * null.
	 */
	public Element getElementByPath(String xPath){
		return (Element)doc.selectSingleNode(xPath);
	}
	public String getElementTextByPath(String xPath){
		Element el = getElementByPath(xPath);
		// Throws NullPointerException when no element matches the path.
		return el.getText();
	}
}
