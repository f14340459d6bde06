/*
 * Static helpers that read and write a MapBean as an XML element tree, where child elements are
 * lists under their names and text sits under the "XMLStreamConstants.CHARACTERS" key. getElement,
 * getFirstElement and getFirstElementName swallow exceptions and return null.
 */
package ch.std.beans;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XMLMapBean
{
    public static MapBean getElement(MapBean mb, String elementName) {
        try {
            // Any failure, whether a missing entry, a value that is not a list or an empty list,
            // ends in null.
            List<MapBean> list = (List<MapBean>) mb.getAttribute(elementName);
            if (list.size() > 0)
                return list.get(0);
        }
        catch (Exception ex) {
        }
        return null;
    }

    public static List<MapBean> getElementList(MapBean mb, String elementName) {
        return (List<MapBean>) mb.getAttribute(elementName);
    }

    public static String getText(MapBean mb, String elementName) {
        List<MapBean> list = getElementList(mb, elementName);
        if (list == null)
            return null;
        // Text is returned only when exactly one element has the name; none or several give null.
        if (list.size() != 1)
            // XXX segnalare due o più elementi con lo stesso nome
            return null;
        return (String) list.get(0).getAttribute("XMLStreamConstants.CHARACTERS");
    }

    public static String getText(MapBean mb) {
        return (String) mb.getAttribute("XMLStreamConstants.CHARACTERS");
    }

    public static void setText(MapBean mb, String text) {
        mb.setAttribute("XMLStreamConstants.CHARACTERS", text);
    }

    public static MapBean getFirstElement(MapBean mb) {
        try {
            Object obj = mb.getFirstValue();
            if (obj instanceof MapBean)
                return (MapBean) obj;
            if (obj instanceof List)
                return ((List<MapBean>) obj).get(0);
        }
        catch (Exception ex) {
        }
        return null;
    }

    public static Object getFirstElementName(MapBean mb) {
        try {
            return mb.getFirstKey();
        }
        catch (Exception ex) {
        }
        return null;
    }

    /**
     * Builds a flat view that maps each non-empty ArrayList entry to its first element. Plain
     * attributes and other list types are left out.
     */
    public static MapBean getElements(MapBean mb) {
        MapBean bb = new MapBean();

        Map<Object, Object> map0 = mb.getMap();
        for (Map.Entry<Object, Object> entry : map0.entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            // only element lists are taken, using their first element
            if (!(value instanceof ArrayList) || ((ArrayList<MapBean>) value).isEmpty()) {
                continue;
            }
            bb.setAttribute(key.toString(), ((ArrayList<MapBean>)value).get(0));
        }
        return bb;
    }


    /**
     * Copies every entry whose value is not a MapBean. Child element lists are List values, so
     * they are copied as well.
     */
    public static MapBean getAttributes(MapBean mb) {
        MapBean bb = new MapBean();
        Map<Object, Object> map0 = mb.getMap();
        for (Map.Entry<Object, Object> entry : map0.entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof MapBean) {
                continue;
            }
            bb.setAttribute(key.toString(), value);
        }
        return bb;
    }
}
