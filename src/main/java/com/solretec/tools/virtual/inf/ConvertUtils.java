/*
 * Provides static entry points that record method parameters as XML under the configured save path
 * and read them back as objects. The static initializer loads the default config file when the
 * class is initialized and keeps Config's defaults if that fails; setConfPath reloads from another
 * path. Each write builds a ConvertToXml for the save path and pathName, has a MethodAnalyzer
 * record the parameters into it, then writes the document. read first asks ConvertToObj for an
 * entity and falls back to the pValue attribute of the matching param element. The remaining
 * methods forward to the shared Config instance.
 */
package com.solretec.tools.virtual.inf;

import com.solretec.tools.virtual.inf.analyzer.MethodAnalyzer;
import com.solretec.tools.virtual.inf.convertor.ConvertToObj;
import com.solretec.tools.virtual.inf.convertor.ConvertToXml;

import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * 转换工具类
 */
public class ConvertUtils {
	// 默认配置文件路径
	private static String confPath = "./conf/VirtualModel_conf.xml";
	static {
		// Runs once, on class initialization; a load failure is swallowed, so the first use of
		// this class never fails on a missing file.
		try {
			Config.getInstn().loadConfig(confPath);
		} catch (DocumentException e) {
			// 加载失败时使用默认配置
		}
	}

	/**
	 * 设置虚拟框架配置文件路径并重新加载配置
	 * 
	 * @param confPath
	 *            配置文件路径
	 */
	public static void setConfPath(String confPath) {
		// A null or empty path is ignored, leaving both the stored path and the loaded settings
		// unchanged.
		if (confPath != null && !"".equals(confPath)) {
			ConvertUtils.confPath = confPath;
			try {
				Config.getInstn().loadConfig(confPath);
			} catch (DocumentException e) {
				System.err.println(
						"VirtualModel 加载配置文件 [" + confPath + "] 失败。使用默认配置。");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 写入一个方法参数到文件中
	 * 
	 * @param cls
	 *            类对象
	 * @param pathName
	 *            方法路径, 方法名请用同一个名字（便于区分）
	 * @param params
	 *            方法参数集合
	 * @param pType
	 *            目标类型
	 */
	public static void write(Class cls, String pathName,
			Map<String, Object> params, String pType) {
		// Exceptions are printed, not rethrown, so callers get no signal that a write failed.
		try {
			String filePath = Config.getInstn().getSavePath();

			// The order matters: removeFile, then init(true), then the analyzer is created on this
			// same tx and records into it, and only writeDocument at the end outputs the result.
			ConvertToXml tx = new ConvertToXml(filePath, pathName);
			// 初始化
			tx.removeFile();

			tx.init(true);
			MethodAnalyzer m = new MethodAnalyzer(tx);
			m.init();

			m.saveMethodParams(cls, pathName, params, pType);
			tx.writeDocument();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 写入一个方法参数到文件中
	 * 
	 * @param cls
	 *            类对象
	 * @param pathName
	 *            方法路径，方法名请用同一个名字（便于区分）
	 * @param pName
	 *            参数名
	 * @param param
	 *            方法的某一个参数
	 * @param pType
	 *            目标类型
	 */
	public static void write(Class cls, String pathName, String pName,
			Object param, String pType) {
		try {
			String filePath = Config.getInstn().getSavePath();

			ConvertToXml tx = new ConvertToXml(filePath, pathName);
			// 初始化
			tx.removeFile();

			tx.init(true);
			MethodAnalyzer m = new MethodAnalyzer(tx);
			m.init();

			m.saveMethodParams(cls, pathName, pName, param, pType);

			tx.writeDocument();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 读取方法的一个参数
	 * 
	 * @param cls
	 *            类对象
	 * @param pathName
	 *            方法路径, 一般为方法名
	 * @param pName
	 *            参数名
	 * @return
	 */
	public static Object read(Class cls, String pathName, String pName) {
		Object obj = null;
		try {
			String filePath = Config.getInstn().getSavePath();
			// The lookup id joins class name, pathName and parameter name with underscores, e.g.
			// com.a.Foo, "calc", "x" gives "com.a.Foo_calc_x".
			String bId = cls.getName() + "_" + pathName + "_" + pName;

			obj = ConvertToObj.getInstance(filePath, pathName)
					.readToEntity(bId);

			// The fallback builds an XPath from the same three names, e.g.
			// /root/classes/class[@cClass='com.a.Foo']/method[@mName='calc']/param[@pName='x'].
			if (obj == null) {
				ConvertToXml tx = new ConvertToXml(filePath, pathName);
				tx.init(false);
				Element e = tx.getElementByPath(
						"/root/classes/class[@cClass='" + cls.getName() + "']/"
								+ "method[@mName='" + pathName + "']/"
								+ "param[@pName='" + pName + "']");
				obj = tx.getAttributeValue(e, "pValue");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when neither lookup finds a value or when any step threw.
		return obj;
	}

	/**
	 * 判断是否中文乱码
	 * 
	 * @return
	 */
	public static boolean isIsoCharsetIf() {
		return Config.getInstn().isIsoCharsetIf();
	}

	/**
	 * 设置是否中文乱码
	 * 
	 * @param isIsoCharsetIf
	 */
	public static void setIsoCharsetIf(boolean isIsoCharsetIf) {
		// Setters here change the shared Config instance, so the new value holds for every later
		// read and write until another setter or loadConfig replaces it.
		Config.getInstn().setIsoCharsetIf(isIsoCharsetIf);
	}

	/**
	 * 获取使用的目标编码
	 * 
	 * @return
	 */
	public static String getSaveCharset() {
		return Config.getInstn().getSaveCharset();
	}

	/**
	 * 设置使用的目标编码
	 * 
	 * @param proCharset
	 */
	public static void setSaveCharset(String proCharset) {
		Config.getInstn().setSaveCharset(proCharset);
	}

	/**
	 * 获取保存路径
	 * 
	 * @return
	 */
	public static String getSavePath() {
		return Config.getInstn().getSavePath();
	}

	/**
	 * 设置保存路径
	 * 
	 * @param savePath
	 */
	public static void setSavePath(String savePath) {
		Config.getInstn().setSavePath(savePath);
	}

}
