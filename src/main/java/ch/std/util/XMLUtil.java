package ch.std.util;

import ch.std.beans.MapBean;
import ch.std.beans.XMLMapBean;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Utilities for XML-handling<br>
 * Use XMLUtil.parseMapBean(...) to create a MapBean from an xml<br>
 */
public class XMLUtil {

	/**
	 * replaceAll reads each first column as a regular expression; only the first is one, so that
	 * an '&' that already starts an entity stays as it is.
	 */
	private static final String[][] XML_ESCAPE = { { "&(?!(amp|quot|lt|gt|apos);)", "&amp;" }, { "\"", "&quot;" }, { "<", "&lt;" }, { ">", "&gt;" }, { "'", "&apos;" } };

	/**
	 * InputStreamReader without a charset decodes with the platform default.
	 */
	public static void parseMapBean(InputStream inStream, MapBean mapBean) throws XMLStreamException {
		parseMapBean(new InputStreamReader(inStream), mapBean);
	}

	/**
	 * The given bean is the root: each element becomes a child bean under its local name,
	 * attributes become bean attributes, and non-blank trimmed text goes under the
	 * "XMLStreamConstants.CHARACTERS" key.
	 */
	public static void parseMapBean(Reader reader, MapBean mapBean) throws XMLStreamException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// external entities are not resolved
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLStreamReader xmlStreamReader = factory.createXMLStreamReader(reader);
		if (xmlStreamReader == null) {
			return;
		}
		Stack<MapBean> mapBeanStack = new Stack<MapBean>();
		mapBeanStack.push(mapBean);
		MapBean crtMapBean = mapBeanStack.peek();
		if (crtMapBean == null) {
			if (xmlStreamReader != null) {
				xmlStreamReader.close();
			}
			return;
		}

		MapBean newBean;
		// The stack mirrors element nesting and crtMapBean is always its top; the root bean stays
		// at the bottom.
		while (xmlStreamReader.hasNext()) {
			switch (xmlStreamReader.next()) {
				case XMLStreamConstants.START_ELEMENT:
					newBean = new MapBean();
					crtMapBean.addBean(xmlStreamReader.getName().getLocalPart(), newBean);
					for (int attrCnt = 0; attrCnt < xmlStreamReader.getAttributeCount(); attrCnt++) {
						// QName.toString puts any namespace in braces before the local name.
						newBean.setAttribute(xmlStreamReader.getAttributeName(attrCnt).toString(), xmlStreamReader.getAttributeValue(attrCnt));
					}
					mapBeanStack.push(newBean);
					crtMapBean = mapBeanStack.peek();
					break;

				case XMLStreamConstants.CHARACTERS:
					if (crtMapBean == null) {
						break;
					}
					// Text split over several events is trimmed piece by piece and joined, so
					// whitespace between pieces is lost.
					String value = xmlStreamReader.getText().trim();
					if (value.length() > 0) {
						if (crtMapBean.hasAttribute("XMLStreamConstants.CHARACTERS")) {
							crtMapBean.setAttribute("XMLStreamConstants.CHARACTERS", crtMapBean.getAttribute("XMLStreamConstants.CHARACTERS") + value);
						} else {
							crtMapBean.setAttribute("XMLStreamConstants.CHARACTERS", value);
						}
					}
					break;

				case XMLStreamConstants.END_ELEMENT:
					mapBeanStack.pop();
					crtMapBean = mapBeanStack.peek();
					break;

				default:
					break;
			}
		}
		xmlStreamReader.close();
	}

	/**
	 * Writes UTF-8 without an XML declaration; the null header means no enclosing tag is opened
	 * for the root.
	 */
	public static void dumpMapBean(OutputStream outStream, MapBean mapBean) throws Exception {
		Writer writer = new OutputStreamWriter(outStream, "UTF-8");
		dumpMapBean(writer, null, mapBean);
		writer.flush();
	}

	/**
	 * Dump the MapBean attributes in XML format
	 * 
	 * @param writer
	 *            used to write the XML result
	 * @param hdr
	 *            header text used for enclosing tag - if null, do not output enclosing tag
	 * @param parentMapBean
	 *            the parent MapBean to process and output
	 * @return true if the MapBean attributes has list children
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static boolean dumpMapBean(Writer writer, String hdr, MapBean parentMapBean) throws Exception {
		// buffer used to append the CHARACTERS tag
		StringBuilder chars = null;
		// flag used to determine if we need to close the entry tag or not
		boolean isList = false;
		// The caller has written "<name" without ">"; plain values become its attributes, List
		// values become child elements, and text is collected and written last.
		for (Map.Entry<Object, Object> entry : parentMapBean.getMap().entrySet()) {
			Object key = entry.getKey();
			Object obj = entry.getValue();
			if ("XMLStreamConstants.CHARACTERS".equals(key)) {
				if (chars == null) {
					chars = new StringBuilder();
				}
				chars.append(obj.toString());
			} else {
				List<Object> list = null;
				if (obj instanceof List<?>) {
					list = (List<Object>) obj;
				} else {
					writer.write(" ");
					writer.write(key.toString());
					writer.write("=\"");
					if (obj == null) {
						obj = "";
					}
					writer.write(escapeXML(obj.toString()));
					writer.write("\"");
				}
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						MapBean crtBean = (MapBean) list.get(i);
						// Closes the caller's open tag before the first child; at the top level
						// there is no open tag.
						if (hdr != null && !isList) {
							writer.write(">\r\n");
						}
						writer.write("<");
						writer.write(key.toString());
						MapBean attrs = XMLMapBean.getAttributes(crtBean);
						Set<Map.Entry<Object, Object>> set = attrs.getMap().entrySet();
						StringBuilder cb = null;
						boolean hasList = false;
						for (Map.Entry<Object, Object> ce : set) {
							Object ckey = ce.getKey();
							Object cobj = ce.getValue();
							if (cobj instanceof List<?>) {
								hasList = true;
							} else if ("XMLStreamConstants.CHARACTERS".equals(ckey)) {
								if (cb == null) {
									cb = new StringBuilder();
								}
								cb.append(cobj.toString());
							} else {
								writer.write(" ");
								writer.write(ckey.toString());
								writer.write("=\"");
								if (cobj != null) {
									writer.write(escapeXML(cobj.toString()));
								}
								writer.write("\"");
							}
						}
						writer.write(">");
						if (cb != null && cb.length() > 0) {
							writer.write(escapeXML(cb.toString().trim()));
						}
						for (Map.Entry<Object, Object> ce : set) {
							Object ckey = ce.getKey();
							Object cobj = ce.getValue();
							if (cobj instanceof List<?>) {
								List<Object> l = (List<Object>) cobj;
								for (int j = 0; j < l.size(); j++) {
									MapBean b = (MapBean) l.get(j);
									writer.write("\r\n");
									writer.write("<" + ckey.toString());
									// The recursive call closes a bean without list children
									// itself, so the end tag is written here only when it reports
									// children.
									if (dumpMapBean(writer, ckey.toString(), b)) {
										writer.write("</" + ckey.toString() + ">");
									}
								}
							}
						}
						if (hasList) {
							writer.write("\r\n");
						}
						writer.write("</");
						writer.write(key.toString());
						writer.write(">\r\n");
						isList = true;
					}
				}
			}
		}
		// No children and no text gives a self-closing tag.
		if (!isList && (chars == null || chars.length() <= 0)) {
			writer.write("/>");
		}
		// With children the tag is open already and the caller closes it, so only the text is
		// written.
		if (chars != null && chars.length() > 0) {
			String text = chars.toString().trim();
			if (StringUtil.isNotEmpty(text)) {
				if (!isList) writer.write(">");
				writer.write(escapeXML(text));
				if (!isList) writer.write("</" + hdr + ">");
			} else if (!isList) {
				writer.write("/>");
			}

		}
		writer.flush();
		return isList;
	}

	/**
	 * Unchanged unless it holds a '"', or an '&', '<' or '>' that is not the start of the first "&amp;",
	 * "&lt;" or "&gt;"; "a &amp; b" stays, "a & b" becomes "a &amp; b". Entities already written stay
	 * when the rest is escaped: "a &amp; b & c" becomes "a &amp; b &amp; c".
	 */
	private static String escapeXML(String value) {
		if (value == null) {
			return "";
		}
		int length = value.length();
		boolean escape = value.indexOf('"') >= 0;
		for (int i = 0; i < length; i++) {
			char c = value.charAt(i);
			if (c == '&' && value.indexOf("&amp;") != i) {
				escape = true;
			} else if (c == '<' && value.indexOf("&lt;") != i) {
				escape = true;
			} else if (c == '>' && value.indexOf("&gt;") != i) {
				escape = true;
			}
		}
		if (!escape) {
			return value;
		}
		String r = value;
		for (String[] replacement : XML_ESCAPE) {
			r = r.replaceAll(replacement[0], replacement[1]);
		}
		return r;
	}

}
