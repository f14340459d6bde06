/*
 * Checks that XMLUtil turns XML text into MapBean trees and back, and the XPath queries that a
 * MapBean answers. Each test parses a literal document into a fresh root bean with parse. It then
 * either dumps that tree and parses the dump again, or queries the tree with paths and conditions.
 * setUpContext sets a new AppContext before every test.
 */
package ch.std.util;

import ch.std.app.AppContext;
import ch.std.beans.MapBean;
import ch.std.beans.XMLMapBean;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class XMLUtilTest {

	@Before
	public void setUpContext() {
		// Replaces whatever context an earlier test left, so each test begins with a new one.
		AppContext.setContext(new AppContext());
	}

	/**
	 * The document element becomes a child of the returned root, so tests reach it with
	 * getFirstBean and its tag, as with r.
	 */
	private static MapBean parse(String xml) throws Exception {
		MapBean root = new MapBean();
		XMLUtil.parseMapBean(new StringReader(xml), root);
		return root;
	}

	/**
	 * Keeps the order of the query result, so it compares as a plain list of strings.
	 */
	private static List<String> texts(List<MapBean> beans) {
		List<String> texts = new ArrayList<>();
		for (MapBean bean : beans) texts.add(bean.getText());
		return texts;
	}

	@Test
	public void aDumpParsesBackToTheSameBeans() throws Exception {
		// The attributes and the text hold escaped ampersands, quotes and a less-than, so the dump
		// has to escape each of them again.
		MapBean root = parse("<r x=\"a &amp; b\" y=\"say &quot;hi&quot;\"><e>x&lt;y&amp;z</e><c>hello<d>x</d><f>y</f><f>z</f></c></r>");
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		XMLUtil.dumpMapBean(dump, root);
		String xml = dump.toString(StandardCharsets.UTF_8);

		assertTrue(xml.contains("x&lt;y&amp;z"));
		// &amp;lt; would mean the &lt; had been escaped twice.
		assertFalse(xml.contains("&amp;lt;"));
		// Parsing the dump must give a tree equal to the first parse, including the mixed text and
		// the repeated f children.
		assertEquals(root, parse(xml));
		assertEquals("x<y&z", XMLMapBean.getText(root.getFirstBean("r"), "e"));
	}

	@Test
	public void aPathFollowsEachStepFromTheMatchesOfTheStepBefore() throws Exception {
		MapBean r = parse("<r><a><b>1</b></a><b>2</b></r>").getFirstBean("r");

		// a/b takes only the b under a, so the direct child b holding 2 is left out; the plain
		// path b finds that direct child.
		assertEquals(Arrays.asList("1"), texts(r.getBeans(new XPath("a/b"))));
		assertEquals("2", r.getText(new XPath("b")));
		MapBean deep = parse("<r><a><b>1</b></a></r>");
		// r//b finds b at any depth below r, here through a.
		assertEquals(Arrays.asList("1"), texts(deep.getBeans(new XPath("r//b"))));
	}

	@Test
	public void aConditionComparesTheValueOfAChildElement() throws Exception {
		MapBean root = parse("<l><item id='x'><name>foo</name></item><item id='y'><name>bar</name></item></l>");

		// The condition compares the text of the child element name, so only the item with id y
		// matches.
		List<MapBean> items = root.getBeans(new XPath("l/item[name='bar']"));
		assertEquals(1, items.size());
		assertEquals("y", items.get(0).getAttribute("id"));
		// name is a child element, not a text attribute: the query fails and finds nothing
		assertNull(root.getFirstBean(new XPath("l/item[@name='bar']")));
	}
}
