/*
 * Turns values into XML-safe strings and rebuilds typed values from them. getBaseDataValue renders
 * dates in a fixed millisecond pattern, can re-decode text per Config's charset settings, and
 * escapes XML characters. parseValue reverses that escaping and the charset step, then builds a
 * value from a class name. toObjectArr and toBaseDataTypeArr box primitive arrays and create
 * arrays from JVM array names. Smaller helpers collect fields up the superclass chain, format byte
 * arrays and strip characters from file names.
 */
package com.solretec.tools.virtual.inf;

import com.solretec.util.lang.DateUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 对象转换工具类
 */
public class ObjXmlUtil {
	/**
	 * 用于判断编码（匹配中文字符）
	 */
	private static Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");

	/**
	 * 判断对象是否基本类型
	 * 
	 * @param obj
	 * @return
	 */
	public static boolean isBaseDataType(Object obj) {
		// BigDecimal, BigInteger and other Number subclasses pass through the Number check, and
		// java.sql.Date and Timestamp pass through the Date check.
		Class<?> c = obj.getClass();

		return c == Character.class || c == char.class
				|| c == Boolean.class || c == boolean.class
				|| c == Byte.class || c == byte.class || c == Short.class
				|| c == short.class || c == Integer.class || c == int.class
				|| c == Long.class || c == long.class || c == Double.class
				|| c == double.class || c == Float.class || c == float.class
				|| c == String.class || obj instanceof Date
				|| obj instanceof Number;
	}

	/**
	 * 转换对象的String值
	 * 
	 * @param obj
	 * @return
	 */
	public static String getBaseDataValue(Object obj) {
		String fValue;
		if (obj instanceof Date) {
			// This pattern must match the one parseValue parses with, e.g. "2020-01-02
			// 03:04:05.006".
			fValue = DateUtils.format((Date) obj, "yyyy-MM-dd HH:mm:ss.SSS");
		} else {
			// Concatenation turns a null obj into the text "null".
			fValue = obj + "";
		}
		// 中文乱码时，将 ISO-8859-1 字节按 Config.getInstn().getSaveCharset() 重新解码。
		if (Config.getInstn().isIsoCharsetIf()) {
			// The ISO-8859-1 bytes are decoded again in the save charset. For example, "中"
			// mis-read from UTF-8 as three Latin-1 characters comes back as "中". The result is
			// kept only if it contains a CJK character; otherwise the original text stays.
			try {
				String nValue = new String(fValue.getBytes("ISO-8859-1"),
						Config.getInstn().getSaveCharset());
				// 看是否有正常的中文字符来判断
				Matcher matcher = pattern.matcher(nValue);
				if (matcher.find()) {
					fValue = nValue;
				}
			} catch (UnsupportedEncodingException e) {
				System.err.println(
						"不支持的编码格式: " + Config.getInstn().getSaveCharset());
				e.printStackTrace();
			}
		}
		// Escaping comes last, so characters produced by the re-decoding are escaped too.
		return replaceLimitChar(fValue);
	}

	/**
	 * 将字符串中，xml的限制字符进行转义
	 * 
	 * @param fValue
	 * @return
	 */
	public static String replaceLimitChar(String fValue) {
		// "&" is escaped first so the entities added next are not escaped again: "<" becomes
		// "&lt;", not "&amp;lt;". Double quotes are left unchanged.
		fValue = fValue.replace("&", "&amp;");
		fValue = fValue.replace(">", "&gt;");
		fValue = fValue.replace("<", "&lt;");
		fValue = fValue.replace("'", "&apos;");
		return fValue;
	}

	/**
	 * 将字符串中的转义字符还原限制字符
	 * 
	 * @param fValue
	 * @return
	 */
	public static String translateLimitChar(String fValue){
		fValue = fValue.replace("&gt;", ">");
		fValue = fValue.replace("&lt;", "<");
		fValue = fValue.replace("&apos;", "'");
		// "&amp;" must be restored last, so "&amp;lt;" gives back "&lt;" and not "<".
		fValue = fValue.replace("&amp;", "&");
		return fValue;
	}
	
	/**
	 * 解析字符对象到真实对象
	 * 
	 * @param fClass
	 * @param fValue
	 * @return
	 */
	public static Object parseValue(String fClass, String fValue)
			throws Exception {
		Object value = null;
		// Loaded only once the basic type names, primitive ones included, have been ruled out.
		Class<?> c = null;
		// 处理 XML 限制字符
		fValue = ObjXmlUtil.translateLimitChar(fValue);
		if (fClass.equals(Character.class.getName())
				|| fClass.equals(char.class.getName())) {
			// Only the first character is kept; an empty string throws
			// StringIndexOutOfBoundsException.
			value = fValue.charAt(0);
		} else if (fClass.equals(Boolean.class.getName())
				|| fClass.equals(boolean.class.getName())) {
			// Any text other than "true", ignoring case, gives false.
			value = Boolean.valueOf(fValue);
		} else if (fClass.equals(Byte.class.getName())
				|| fClass.equals(byte.class.getName())) {
			value = Byte.valueOf(fValue);
		} else if (fClass.equals(Short.class.getName())
				|| fClass.equals(short.class.getName())) {
			value = Short.valueOf(fValue);
		} else if (fClass.equals(Integer.class.getName())
				|| fClass.equals(int.class.getName())) {
			value = Integer.valueOf(fValue);
		} else if (fClass.equals(Long.class.getName())
				|| fClass.equals(long.class.getName())) {
			value = Long.valueOf(fValue);
		} else if (fClass.equals(Double.class.getName())
				|| fClass.equals(double.class.getName())) {
			value = Double.valueOf(fValue);
		} else if (fClass.equals(Float.class.getName())
				|| fClass.equals(float.class.getName())) {
			value = Float.valueOf(fValue);
		} else if (Date.class.isAssignableFrom(c = Class.forName(fClass))) {
			Date date = DateUtils.parse(fValue, "yyyy-MM-dd HH:mm:ss.SSS");
			// java.sql.Date and Timestamp are rebuilt from the parsed millisecond value; any other
			// Date subclass comes back as a plain Date.
			if ("java.sql.Date".equals(fClass)) {
				value = new java.sql.Date(date.getTime());
			} else if ("java.sql.Timestamp".equals(fClass)) {
				value = new Timestamp(date.getTime());
			} else {
				value = date;
			}

		} else if (Number.class.isAssignableFrom(c)) {
			// Any Number other than BigInteger, including java.math.BigDecimal, is built as a
			// BigDecimal from the text.
			if ("java.math.BigInteger".equals(fClass)) {
				value = new BigInteger(fValue);
			} else {
				value = new BigDecimal(fValue);
			}
		} else {
			// This reverses getBaseDataValue: text containing a CJK character is encoded in the
			// save charset and read back as ISO-8859-1. Strings and all other types come back as
			// text.
			if (Config.getInstn().isIsoCharsetIf()) {
				// 判断编码，需要逆向处理 getBaseDataValue
				Matcher matcher = pattern.matcher(fValue);
				if (matcher.find()) {
					fValue = new String(
							fValue.getBytes(
									Config.getInstn().getSaveCharset()),
							"ISO-8859-1");
				}

			}
			value = fValue;
		}
		return value;
	}

	/**
	 * 转换基本数据类型数组为对象数组
	 * 
	 * @param obj
	 * @return
	 */
	public static Object[] toObjectArr(Object obj) {

		// For a non-array obj, c is null and the final cast throws ClassCastException; an Object
		// array is returned as the same array.
		Class<?> c = obj.getClass().getComponentType();

		Object[] arr = null;
		if (c == char.class) {
			char[] carr = (char[]) obj;
			arr = new Object[carr.length];
			for (int i = 0; i < carr.length; i++) {
				arr[i] = carr[i];
				// A '\0' char is stored as the char ' '.
				if (arr[i].toString().getBytes()[0] == 0) {
					arr[i] = ' ';
				}
			}
		} else if (c == boolean.class) {
			boolean[] carr = (boolean[]) obj;
			arr = new Object[carr.length];
			for (int i = 0; i < carr.length; i++) {
				arr[i] = carr[i];
			}
		} else if (c == byte.class) {
			byte[] carr = (byte[]) obj;
			arr = new Object[carr.length];
			for (int i = 0; i < carr.length; i++) {
				arr[i] = carr[i];
			}
		} else if (c == short.class) {
			short[] carr = (short[]) obj;
			arr = new Object[carr.length];
			for (int i = 0; i < carr.length; i++) {
				arr[i] = carr[i];
			}
		} else if (c == int.class) {
			int[] carr = (int[]) obj;
			arr = new Object[carr.length];
			for (int i = 0; i < carr.length; i++) {
				arr[i] = carr[i];
			}
		} else if (c == long.class) {
			long[] carr = (long[]) obj;
			arr = new Object[carr.length];
			for (int i = 0; i < carr.length; i++) {
				arr[i] = carr[i];
			}
		} else if (c == double.class) {
			double[] carr = (double[]) obj;
			arr = new Object[carr.length];
			for (int i = 0; i < carr.length; i++) {
				arr[i] = carr[i];
			}
		} else if (c == float.class) {
			float[] carr = (float[]) obj;
			arr = new Object[carr.length];
			for (int i = 0; i < carr.length; i++) {
				arr[i] = carr[i];
			}
		} else {
			arr = (Object[]) obj;
		}

		return arr;
	}

	/**
	 * 转换真实类型到数组对象
	 * 
	 * @param bClass
	 *            数组类名，如 [I 或 [Ljava.lang.String;
	 * @param size
	 * @return
	 */
	public static Object toBaseDataTypeArr(String bClass, int size)
			throws Exception {
		Object obj = null;

		// The class name is in JVM array form, so "[I" creates int[size] and "[Ljava.lang.String;"
		// has "[L" and ";" removed to create String[size].
		if (bClass.startsWith("[C")) {
			obj = new char[size];
		} else if (bClass.startsWith("[Z")) {
			obj = new boolean[size];
		} else if (bClass.startsWith("[B")) {
			obj = new byte[size];
		} else if (bClass.startsWith("[S")) {
			obj = new short[size];
		} else if (bClass.startsWith("[I")) {
			obj = new int[size];
		} else if (bClass.startsWith("[J")) {
			obj = new long[size];
		} else if (bClass.startsWith("[D")) {
			obj = new double[size];
		} else if (bClass.startsWith("[F")) {
			obj = new float[size];
		} else {
			bClass = bClass.replace("[L", "").replace(";", "");
			obj = Array.newInstance(Class.forName(bClass), size);
		}

		return obj;
	}

	/**
	 * 判断字符串是否为空
	 * 
	 * @param str
	 * @return
	 */
	public static boolean checkStr(String str) {
		// Returns false for null, empty or whitespace-only text and true otherwise, so true means
		// the string has content.
		boolean bool = true;
		if (str == null || "".equals(str.trim())) {
			bool = false;
		}
		return bool;
	}

	/**
	 * 获取类的所有属性（含父类）
	 * 
	 * @param cls
	 * @return
	 */
	public static Field[] getAllFields(Class cls) {
		// Fields declared on cls, including private and static ones, then those inherited from its
		// superclasses below java.lang.Object.
		Field[] fields = cls.getDeclaredFields();
		return getSuperClsFields(cls, fields);
	}

	/**
	 * 获取对象的所有属性（含父类）
	 * 
	 * @param cls
	 * @return
	 */
	private static Field[] getSuperClsFields(Class cls, Field[] fields) {
		// Recursion stops when there is no superclass or it is java.lang.Object. The result lists
		// fields of cls first, then its parent's, then the grandparent's.
		Class superCls = cls.getSuperclass();
		if (superCls != null && !"java.lang.Object".equals(superCls.getName())) {
			Field[] superFields = superCls.getDeclaredFields();
			Field[] result = new Field[fields.length + superFields.length];
			System.arraycopy(fields, 0, result, 0, fields.length);
			System.arraycopy(superFields, 0, result, fields.length,
					superFields.length);
			return getSuperClsFields(superCls, result);
		}
		return fields;
	}

	/**
	 * 字节数组转字符串
	 * 
	 * @param bytes
	 * @return
	 */
	public static String bytesToString(byte[] bytes) {
		// For example, {1, -2} gives "[1,-2]" and an empty array gives "[]".
		StringBuffer sb = new StringBuffer();
		boolean isF = true;
		sb.append("[");
		for (byte b : bytes) {
			if (!isF) {
				sb.append(",");
			} else {
				isF = false;
			}
			sb.append(b);
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * 规范化路径，去除文件名中的非法字符
	 * 
	 * @param fileName
	 * @return
	 */
	public static String standardPath(String fileName) {
		// Characters are removed, not replaced: "a/b:c*" becomes "abc".
		fileName = fileName.replace("/", "");
		fileName = fileName.replace("?", "");
		fileName = fileName.replace(":", "");
		fileName = fileName.replace("\\", "");
		fileName = fileName.replace("*", "");
		fileName = fileName.replace("<", "");
		fileName = fileName.replace("|", "");
		fileName = fileName.replace(">", "");
		return fileName;
	}

}
