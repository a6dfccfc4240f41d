/*
 * Checks that recording parameters again for one type of a method drops that type's earlier beans
 * and keeps the other type's. save opens the XML for method m under the temp folder, records one
 * parameter through MethodAnalyzer and writes the document. The test then counts the Bean nodes
 * and reads the beans back by class name, method and parameter name.
 */
package com.solretec.tools.virtual.inf.analyzer;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.solretec.tools.virtual.inf.convertor.ConvertToObj;
import com.solretec.tools.virtual.inf.convertor.ConvertToXml;

public class MethodAnalyzerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	public static class Item {
		public String name;
	}

	@Test
	public void reRecordingOneTypeReplacesItsBeansAndKeepsTheOthers() throws Exception {
		save("in", "a", new ArrayList<Item>(Arrays.asList(item("a1"), item("a2"), item("a3"))));
		save("out", "b", item("b1"));
		save("in", "a", new ArrayList<Item>(Arrays.asList(item("new"))));

		// the list and its one item, and b1; a1 to a3 and the old list are gone
		ConvertToXml tx = new ConvertToXml(tmp.getRoot().getPath(), "m");
		// Unlike save, which calls init(true), this opens the document with init(false) before its
		// Bean nodes are counted.
		tx.init(false);
		assertEquals(3, tx.getDocument().selectNodes("/root/beans/Bean").size());
		ConvertToObj to = ConvertToObj.getInstance(tmp.getRoot().getPath(), "m");
		// Beans are looked up by the test class name, then _m_, then the parameter name.
		List<?> a = (List<?>) to.readToEntity(getClass().getName() + "_m_a");
		assertEquals(1, a.size());
		assertEquals("new", ((Item) a.get(0)).name);
		assertEquals("b1", ((Item) to.readToEntity(getClass().getName() + "_m_b")).name);
	}

	private void save(String pType, String pName, Object param) throws Exception {
		ConvertToXml tx = new ConvertToXml(tmp.getRoot().getPath(), "m");
		tx.init(true);
		MethodAnalyzer m = new MethodAnalyzer(tx);
		m.init();
		m.saveMethodParams(getClass(), "m", pName, param, pType);
		tx.writeDocument();
	}

	private static Item item(String name) {
		Item i = new Item();
		i.name = name;
		return i;
	}
}
