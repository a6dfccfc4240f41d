/*
 * Holds the virtual model's conversion settings in one lazily created shared instance, starting
 * from built-in defaults: save path "./file", charset "UTF-8", writing to file on, reading from
 * file off. loadConfig adds an XML file to the underlying MultipleUtilityConf, then overrides each
 * default only when the matching "convert/..." key has a usable value. The setters let callers
 * change any value afterwards.
 */
package com.solretec.tools.virtual.inf;

import com.solretec.pub.conf2.MultipleUtilityConf;

import java.io.File;

import org.dom4j.DocumentException;

/**
 * 虚拟 配置类
 */
public class Config {
	private MultipleUtilityConf mConf = null;

	// 对象写入xml临时路径
	private String savePath = "./file";

	// 是否中文乱码
	private boolean isoCharsetIf = false;

	// 中文乱码时使用的目标编码
	private String saveCharset = "UTF-8";

	// 是否写入文件
	private boolean isWriteToFile = true;

	// 是否从文件读取方法参数
	private boolean isReadFromFile = false;

	/*************************************************
	 * 以下代码: 单例，保证只被初始化一次
	 *************************************************/

	private Config() {
		mConf = new MultipleUtilityConf("VirtualModel");
	}

	/**
	 * Declared volatile so the double-checked locking in getInstn hands other threads a fully
	 * constructed instance.
	 */
	private static volatile Config instance = null;

	public static Config getInstn() {
		if (instance == null) {
			synchronized (Config.class) {
				if (instance == null) {
					instance = new Config();
				}
			}
		}

		return instance;
	}

	/**
	 * If the file fails to load, the exception is rethrown with the path in its message and no
	 * field is touched, so earlier values stay.
	 */
	public void loadConfig(String confPath) throws DocumentException {
		try {
			mConf.addXMLFile(new File(confPath));
		} catch (DocumentException e) {
			throw new DocumentException(
					"VirtualModel 加载配置文件 [" + confPath + "] 失败。使用默认配置。", e);
		}

		String tmp = null;
		tmp = mConf.getValue("convert/savePath");
		if (tmp != null && !"".equals(tmp)) {
			savePath = tmp;
		}
		// The boolean keys only move a field away from its default and match case-sensitively. For
		// example, isoCharsetIf "TRUE" leaves it false, and a later load saying "false" does not
		// reset a true set earlier.
		tmp = mConf.getValue("convert/isoCharsetIf");
		if (tmp != null && "true".equals(tmp)) {
			isoCharsetIf = true;
		}
		tmp = mConf.getValue("convert/saveCharset");
		if (tmp != null && !"".equals(tmp)) {
			saveCharset = tmp;
		}
		tmp = mConf.getValue("convert/isWriteToFile");
		if (tmp != null && "false".equals(tmp)) {
			isWriteToFile = false;
		}
		tmp = mConf.getValue("convert/isReadFromFile");
		if (tmp != null && "true".equals(tmp)) {
			isReadFromFile = true;
		}

	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public boolean isIsoCharsetIf() {
		return isoCharsetIf;
	}

	public void setIsoCharsetIf(boolean isIsoCharsetIf) {
		this.isoCharsetIf = isIsoCharsetIf;
	}

	public String getSaveCharset() {
		return saveCharset;
	}

	public void setSaveCharset(String saveCharset) {
		this.saveCharset = saveCharset;
	}

	public boolean isWriteToFile() {
		return isWriteToFile;
	}

	public void setWriteToFile(boolean isWriteToFile) {
		this.isWriteToFile = isWriteToFile;
	}

	public boolean isReadFromFile() {
		return isReadFromFile;
	}

	public void setReadFromFile(boolean isReadFromFile) {
		this.isReadFromFile = isReadFromFile;
	}
}
