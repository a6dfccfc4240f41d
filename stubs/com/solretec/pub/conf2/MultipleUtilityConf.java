/*
 * Stand-in for the maker's settings reader library (com.solretec.pub.conf2), which no registry
 * serves. Only the members that Config calls.
 */
package com.solretec.pub.conf2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class MultipleUtilityConf {
	private String name;

	// 已加载的配置文件，后加入的在前
	private List<Document> docs = new ArrayList<Document>();

	public MultipleUtilityConf(String name) {
		this.name = name;
	}

	/**
	 * 读入一个配置文件；文件不存在或格式错误时抛出 DocumentException
	 */
	public void addXMLFile(File file) throws DocumentException {
		if (!file.isFile()) {
			throw new DocumentException(name + ": file not found: " + file);
		}
		docs.add(0, new SAXReader().read(file));
	}

	/**
	 * 按根元素下的斜杠路径取值，如 "convert/savePath"；没有时返回 null
	 */
	public String getValue(String path) {
		for (Document doc : docs) {
			Element el = doc.getRootElement();
			for (String part : path.split("/")) {
				el = el.element(part);
				if (el == null) {
					break;
				}
			}
			if (el != null) {
				return el.getText();
			}
		}
		return null;
	}
}
