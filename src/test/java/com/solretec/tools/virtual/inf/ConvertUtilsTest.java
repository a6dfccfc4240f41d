/*
 * Exercises ConvertUtils, which saves named values for a class and method into an XML file under a
 * save path and reads them back as objects. Each test writes with write(class, method, name,
 * value, type) and checks read(class, method, name) against the input. The cases are plain values
 * in a map, object graphs with cycles and shared references, nested arrays, inherited fields, text
 * in a chosen charset and a 50-item list. ConvertUtils keeps its save path, charset and ISO flag
 * between calls, so setUp sets them again before every test.
 */
package com.solretec.tools.virtual.inf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

public class ConvertUtilsTest {
	/**
	 * Gives each test its own empty directory, which setUp makes the save path, so files from one
	 * test never meet another's.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// A writer thread that dies leaves BeanAnalyzer waiting forever: fail instead of hanging.
	@Rule
	public Timeout timeout = Timeout.seconds(30);

	/**
	 * Base and Login check that fields declared in a superclass, including a private one, are
	 * saved and restored along with the subclass's own.
	 */
	public static class Base {
		protected String host;
		private int port;
	}

	public static class Login extends Base {
		public String user;
	}

	public static class Node {
		public String name;
		public Holder owner;
	}

	/**
	 * Holder gathers one field of each kind the converter has to handle: a nested bean, a second
	 * reference to the same bean, a list, a map with a bean key, primitive and two-level arrays, a
	 * Class, a Date and the two big-number types.
	 */
	public static class Holder {
		public Node node;
		public Node sameNode;
		public List<Object> list;
		public Map<Object, String> map;
		public int[] ints;
		public String[][] names;
		public Class<?> type;
		public Date date;
		public BigDecimal amount;
		public BigInteger count;
	}

	/**
	 * ConvertUtils holds these settings across calls and tests, and the settings-file test changes
	 * them, so they are set again here.
	 */
	@Before
	public void setUp() {
		ConvertUtils.setSavePath(tmp.getRoot().getPath());
		ConvertUtils.setSaveCharset("UTF-8");
		ConvertUtils.setIsoCharsetIf(false);
	}

	@Test
	public void writeParamsMapReplacesFileAndReadsBasicValuesAsText() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("s", "a b");
		params.put("n", 12);
		params.put("none", null);
		// A map of parameters is stored as one bean per entry under its key, and the null entry is
		// stored too.
		ConvertUtils.write(getClass(), "svc|run?", params, "in");

		// The method name svc|run? is expected to be stored as svc/run/run.xml under the save
		// path.
		assertTrue(new File(tmp.getRoot(), "svc/run/run.xml").isFile());
		// Basic values come back as strings, so the int 12 reads as "12" and the null reads as the
		// text NULL.
		assertEquals("a b", ConvertUtils.read(getClass(), "svc|run?", "s"));
		assertEquals("12", ConvertUtils.read(getClass(), "svc|run?", "n"));
		assertEquals("NULL", ConvertUtils.read(getClass(), "svc|run?", "none"));

		// A second write for the same method replaces the whole file rather than adding to it, so
		// the earlier key s is gone and reads as null.
		ConvertUtils.write(getClass(), "svc|run?", "other", "x", "in");
		assertNull(ConvertUtils.read(getClass(), "svc|run?", "s"));
		assertEquals("x", ConvertUtils.read(getClass(), "svc|run?", "other"));
	}

	@Test
	public void objectGraphReadsBack() throws Exception {
		Holder h = new Holder();
		h.node = new Node();
		h.node.name = "n<1>&lt;'";
		// owner points back to h, making a cycle, and sameNode shares h.node, so the read-back
		// graph must keep both links as object identity rather than copies.
		h.node.owner = h;
		h.sameNode = h.node;
		Node key = new Node();
		key.name = "k";
		h.list = new ArrayList<Object>(Arrays.asList("a", null, 7L));
		h.map = new HashMap<Object, String>();
		h.map.put(key, "v");
		h.ints = new int[] { 1, 2, 3 };
		h.names = new String[][] { { "a", "b" }, { "c" } };
		h.type = String.class;
		h.date = new Date(1577934245006L);
		h.amount = new BigDecimal("12.50");
		h.count = new BigInteger("123456789012345678901234567890");
		ConvertUtils.write(getClass(), "graph", "h", h, "in");

		Holder r = (Holder) ConvertUtils.read(getClass(), "graph", "h");
		// The name holds markup characters and a literal &lt; text, which must come back exactly
		// as written, not unescaped.
		assertEquals("n<1>&lt;'", r.node.name);
		assertSame(r, r.node.owner);
		assertSame(r.node, r.sameNode);
		// The list must keep its null element and the Long type of 7L, since List equality
		// compares elements with equals.
		assertEquals(Arrays.asList("a", null, 7L), r.list);
		Map.Entry<Object, String> e = r.map.entrySet().iterator().next();
		assertEquals("k", ((Node) e.getKey()).name);
		assertEquals("v", e.getValue());
		assertArrayEquals(new int[] { 1, 2, 3 }, r.ints);
		assertArrayEquals(h.names, r.names);
		// A Class value reads back as the very same Class object.
		assertSame(String.class, r.type);
		assertEquals(h.date, r.date);
		assertEquals(h.amount, r.amount);
		assertEquals(h.count, r.count);
		// Reading a bean name that was never written gives null instead of failing.
		assertNull(ConvertUtils.read(getClass(), "graph", "never"));
		// parseValue turns a type name and its text into a value, and for int the result must
		// equal the boxed Integer 5.
		assertEquals(5, ObjXmlUtil.parseValue("int", "5"));
	}

	@Test
	public void arrayOfThreeDimensionsReadsBack() {
		int[][][] a = { { { 1, 2 } }, { { 3 }, { 4 } } };
		ConvertUtils.write(getClass(), "arr3", "a", a, "in");
		// deepEquals compares the nested arrays element by element, and the innermost arrays have
		// different lengths: 2, 1 and 1.
		assertTrue(Arrays.deepEquals(a, (int[][][]) ConvertUtils.read(getClass(), "arr3", "a")));
	}

	@Test
	public void charArrayWithZeroReadsBackAsSpace() {
		ConvertUtils.write(getClass(), "chars", "c", new char[] { 'a', 0, 'b' }, "in");
		// The zero char in the middle is expected to read back as a space, so the three chars give
		// "a b".
		assertEquals("a b", new String((char[]) ConvertUtils.read(getClass(), "chars", "c")));
	}

	@Test
	public void inheritedFieldsReadBack() {
		Login l = new Login();
		l.user = "u";
		l.host = "H1";
		((Base) l).port = 9;
		ConvertUtils.write(getClass(), "login", "l", l, "in");
		Login r = (Login) ConvertUtils.read(getClass(), "login", "l");
		assertEquals("u", r.user);
		assertEquals("H1", r.host);
		// The cast is needed because port is private to Base and so cannot be reached through a
		// Login reference.
		assertEquals(9, ((Base) r).port);
	}

	@Test
	public void textIsStoredInSaveCharsetAndIsoTextReadsBack() throws Exception {
		// The file charset is GBK with the ISO flag on, and the name is built from the GBK bytes
		// of the text read as ISO-8859-1 chars, one char per byte.
		ConvertUtils.setSaveCharset("GBK");
		ConvertUtils.setIsoCharsetIf(true);
		Node n = new Node();
		n.name = new String("北京".getBytes("GBK"), "ISO-8859-1");
		ConvertUtils.write(getClass(), "text", "n", n, "in");

		String xml = new String(java.nio.file.Files.readAllBytes(
				new File(tmp.getRoot(), "text/text.xml").toPath()), "GBK");
		// The file must declare GBK and hold the real Chinese text, while read must still return
		// the same ISO string that was written.
		assertTrue(xml.contains("encoding=\"GBK\"") && xml.contains("北京"));
		assertEquals(n.name, ((Node) ConvertUtils.read(getClass(), "text", "n")).name);
	}

	@Test
	public void largeListWritesAndReadsBackWithoutHanging() {
		List<Node> list = new ArrayList<Node>();
		for (int i = 0; i < 50; i++) {
			Node n = new Node();
			n.name = "n" + i;
			list.add(n);
		}
		// Fifty beans plus the list make a larger document, and the timeout rule turns a hang here
		// into a failure.
		ConvertUtils.write(getClass(), "big", "list", list, "in");
		List<?> r = (List<?>) ConvertUtils.read(getClass(), "big", "list");
		assertEquals(50, r.size());
		assertEquals("n49", ((Node) r.get(49)).name);
	}

	@Test
	public void settingsFileChangesValuesAndMissingKeysOrFileKeepThem() throws Exception {
		File f1 = conf("<savePath>p1</savePath><saveCharset>GBK</saveCharset>");
		File f2 = conf("<saveCharset>ISO-8859-1</saveCharset>");
		// Loading a settings file sets savePath and saveCharset from its convert block. The second
		// file lacks savePath, so p1 stays, and a file that does not exist changes nothing.
		ConvertUtils.setConfPath(f1.getPath());
		assertEquals("p1", ConvertUtils.getSavePath());
		assertEquals("GBK", ConvertUtils.getSaveCharset());
		ConvertUtils.setConfPath(f2.getPath());
		assertEquals("p1", ConvertUtils.getSavePath());
		assertEquals("ISO-8859-1", ConvertUtils.getSaveCharset());
		ConvertUtils.setConfPath(new File(tmp.getRoot(), "missing.xml").getPath());
		assertEquals("p1", ConvertUtils.getSavePath());
		assertEquals("ISO-8859-1", ConvertUtils.getSaveCharset());
	}

	/**
	 * Writes a settings file with a VirtualModel root and a convert element around the given keys,
	 * encoded as UTF-8; newFile gives a fresh name on each call.
	 */
	private File conf(String convert) throws Exception {
		File f = tmp.newFile();
		FileOutputStream out = new FileOutputStream(f);
		out.write(("<VirtualModel><convert>" + convert + "</convert></VirtualModel>").getBytes("UTF-8"));
		out.close();
		return f;
	}
}
