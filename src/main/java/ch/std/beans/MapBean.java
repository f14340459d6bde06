/*
 * Stores a tree of values in an insertion-ordered map: plain attributes keyed by name, child beans
 * collected in lists under a name or under the MapBean.class key, and text under the
 * "XMLStreamConstants.CHARACTERS" key. Adding a child links it back through the transient parent
 * field, which equality, hashing and serialization ignore. Path lookups go from getBeans(XPath)
 * through the private recursive getBeans, which applies one expression step per tree level with
 * getBeans(XPathExpression) and collects the hits of the last step in tree order. Typed getters
 * convert stored values on read and fall back to the caller's default instead of throwing.
 */
package ch.std.beans;

import ch.std.logger.Logger;
import ch.std.util.XPath;
import ch.std.util.XPathException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapBean implements Serializable,Cloneable
{
    private static final long serialVersionUID = -3040952490604447777L;

    /**
     * Insertion order matters: getFirstKey, getFirstValue, getBeans() and toLogString follow it.
     * clear, clone, hashCode and equals allow a null map installed through setMap, while the other
     * methods dereference it directly.
     */
    private Map<Object, Object> map = new LinkedHashMap<Object, Object>();

    public void clear() {
        if (map != null)
            map.clear();
    }

    /**
     * The copy gets its own map holding the same keys and value references. Adding or removing
     * entries on either side stays separate, but child lists and beans remain shared by both, and
     * the parent reference is copied as is.
     */
    public Object clone()
        throws CloneNotSupportedException
    {
        MapBean clone = (MapBean) super.clone();
        if (map == null) {
            return clone;
        }
        clone.map = new LinkedHashMap<Object, Object>();
        for (Map.Entry<Object, Object> set : map.entrySet()) {
            clone.map.put(set.getKey(), set.getValue());
        }
        return clone;
    }

    /**
     * Back link set by addBean. It is transient, so a deserialized bean has none, and it takes no
     * part in equals or hashCode.
     */
    private transient Object parent;

    public MapBean() {
        this((Object) null);
    }

    public MapBean(Object p) {
        this.parent = p;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((map == null) ? 0 : map.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MapBean other = (MapBean) obj;
        if (map == null) {
            if (other.map != null)
                return false;
        }
        else if (!map.equals(other.map))
            return false;
        return true;
    }

    /**
     * Makes the same map comparison as equals but without the class check, so an instance of a
     * subclass with equal entries also matches.
     */
    public boolean equalsMapBean(MapBean obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (map == null) {
            if (obj.map != null)
                return false;
        }
        else if (!map.equals(obj.map))
            return false;
        return true;
    }

    public Map<Object, Object> getMap() {
        return map;
    }

    public void setMap(Map<Object, Object> map) {
        this.map = map;
    }

    /**
     * Unnamed children share one list under the MapBean.class key, created on first use.
     * getBeans() finds them there, but lookups by a string name never do.
     */
    public void addBean(MapBean bean) {
        if (map.get(MapBean.class) == null)
            map.put(MapBean.class, new ArrayList<MapBean>());
        ((List<MapBean>) map.get(MapBean.class)).add(bean);
        bean.setParent(this);
    }

    /**
     * Appends to the list under name, creating it on first use. A value under name that is not a
     * list makes the cast throw ClassCastException.
     */
    public void addBean(String name, MapBean bean) {
        if (map.get(name) == null)
            map.put(name, new ArrayList<MapBean>());
        ((List<MapBean>) map.get(name)).add(bean);
        bean.setParent(this);
    }

    /**
     * Collects every direct child in key order. A MapBean value is taken as is, and a List value
     * is expanded on the assumption that it holds only MapBeans. Keys other than MapBean.class are
     * looked up again by their toString, so a non-string key is found only when that string is
     * also a key.
     */
    public List<MapBean> getBeans() {
        List<MapBean> beans = new ArrayList<MapBean>();
        for (Object key : map.keySet()) {
            Object o = null;
            if (key == MapBean.class)
                o = map.get(key);
            else
                o = map.get(key.toString());
            if (o != null) {
                if (o instanceof MapBean)
                    beans.add((MapBean) o);
                if (o instanceof List) {
                    for (MapBean b : (List<MapBean>) o)
                        beans.add(b);
                }
            }
        }
        return beans;
    }

    public List<MapBean> getBeans(String name) {
        // A name that XPath.isXPath accepts is evaluated as a path, and a parse failure is logged
        // and reported as null. A plain name returns the stored list itself, so changing it
        // changes this bean. An absent name yields a fresh empty list.
        if (XPath.isXPath(name)) {
            try {
                return this.getBeans(new XPath(name));
            } catch (XPathException ex) {
                Logger.logException(ex);
                return null;
            }
        }
        List<MapBean> beans = ((List<MapBean>) map.get(name));
        return beans == null ? new ArrayList<MapBean>() : beans;
    }

    public MapBean getSingleBean(String name) {
        if (XPath.isXPath(name)) {
            try {
                return this.getSingleBean(new XPath(name));
            } catch (XPathException ex) {
                Logger.logException(ex);
                return null;
            }
        }
        // Returns the first child under name, or null when there is none.
        List<MapBean> result = ((List<MapBean>) map.get(name));
        return (result == null || result.isEmpty()) ? null : result.get(0);
    }

    /**
     * Evaluates one path step against this bean alone and returns the matching children. The
     * recursive getBeans(expr, pos, result) calls it once per level.
     */
    public List<MapBean> getBeans(XPath.XPathExpression xposition) throws XPathException {

        Object singleValue = map.get(xposition.getExpr());
        // An attribute step on a plain value wraps that value as the text of a fresh bean, so the
        // result of a final attribute step can be read with getText like an element.
        if (singleValue != null && !(singleValue instanceof List) && xposition.isAttr()) {
            List<MapBean> result = new ArrayList<MapBean>();
            MapBean b = new MapBean();
            b.setAttribute("XMLStreamConstants.CHARACTERS", singleValue);
            result.add(b);
            return result;
        }

        List<MapBean> beans = (List<MapBean>) map.get(xposition.getExpr());
        if (beans == null) {
            // With no list under the step's name, a wildcard step returns one synthetic bean
            // carrying every list-valued entry of this bean under its key, or no bean when there
            // are none. The next step can then pick any child list by name.
            if (xposition.isWildcard()) {
                List<MapBean> result = new ArrayList<MapBean>();
                MapBean b = new MapBean();
                for (Object key : map.keySet()) {
                    Object obj = map.get(key);
                    if (obj instanceof List) {
                        b.setAttribute(key.toString(), obj);
                    }
                }
                if (!b.isEmpty())
                    result.add(b);
                return result;
            }
            // A descendant step searches every level below this bean through getDescendantBeans.
            if (xposition.isDescendant()) {
                ArrayList<MapBean> result = new ArrayList<MapBean>();
                getDescendantBeans(xposition, result);
                return result;
            }
            return new ArrayList<MapBean>();
        }
        if (xposition.isElement()) {
            XPath.XPathElementExpression xelement = ((XPath.XPathElementExpression) xposition);
            XPath.XPathCondition condition = xelement.getCondition();
            if (condition != null) {
                // For a compound condition, each candidate gets one string per condition: an
                // attribute value, a constant, or the joined text of a sub-path. Adjacent values
                // are then compared pairwise.
                if (!condition.isSingle()) {
                    List<MapBean> result = new ArrayList<MapBean>();
                    XPath.XPathCondition[] conditions = condition.getConditions();
                    for (MapBean el : beans) {
                        String[] conditionValues = new String[conditions.length];
                        boolean soddisfa = true;
                        for (int i = 0; i < conditions.length; i++) {
                            condition = conditions[i];
                            if (condition.isAttrCondition()) {
                                String type = condition.getCond();
                                conditionValues[i] = (String) el.getAttribute(type);
                            }
                            else if (condition.isElementCondition()) {
                                if (condition.isConst()) {
                                    conditionValues[i] = condition.getConstCond();
                                }
                                else {
                                    List<MapBean> beansc = el
                                        .getBeans(new XPath(condition.getCond()));
                                    if (beansc != null && !beansc.isEmpty()) {
                                        StringBuilder sb = new StringBuilder();
                                        for (MapBean elc : beansc) {
                                            sb.append(elc.getText());
                                        }
                                        conditionValues[i] = sb.toString();
                                    }
                                }
                            }
                        }
                        // A null value in any adjacent pair rejects the bean. With EQUALS on the
                        // earlier condition the two strings must match, and other operators
                        // accept. E.g. values "5" and "5" keep the bean, while "5" and "6", or a
                        // missing attribute, drop it.
                        for (int i = 1; i < conditions.length; i++) {
                            XPath.XPathCondition condition1 = conditions[i - 1];
                            XPath.XPathCondition condition2 = conditions[i];
                            if (conditionValues[i - 1] == null || conditionValues[i] == null) {
                                soddisfa = false;
                                break;
                            }
                            if (condition1.getOp() == XPath.XPathOP.EQUALS
                                && !conditionValues[i - 1].equals(conditionValues[i])) {
                                soddisfa = false;
                                break;
                            }
                        }
                        if (soddisfa) {
                            result.add(el);
                        }
                    }
                    return result;
                }
                else if (condition.isSingle()) {
                    if (condition.isPosition()) {
                        // Positions are 1-based: a position of 2 selects beans.get(1).
                        int idx = condition.getPosition() - 1;
                        if (idx >= 0 && idx < beans.size()) {
                            List<MapBean> result = new ArrayList<MapBean>();
                            result.add(beans.get(idx));
                            return result;
                        }
                    }
                    // A constant keeps the beans whose text equals it exactly.
                    if (condition.isConst()) {
                        String type = condition.getConstCond();
                        List<MapBean> result = new ArrayList<MapBean>();
                        for (MapBean el : beans) {
                            if (type.equals(el.getText())) {
                                result.add(el);
                            }
                        }
                        return result;
                    }
                    else if (condition.isAttrCondition()) {
                        String type = condition.getCond();
                        List<MapBean> result = new ArrayList<MapBean>();
                        for (MapBean el : beans) {
                            if (type.equals(el.getAttribute(type))) {
                                result.add(el);
                            }
                        }
                        return result;
                    }
                }
            }
        }
        // Without a condition the stored list itself is returned, not a copy.
        return beans;
    }

    /**
     * Searches depth-first over every child at every level. Each child with an entry named like
     * the step contributes that bean, or the elements of that ArrayList, before its own children
     * are searched. Other list types are not expanded. This bean's own entry is not checked
     * because getBeans(XPathExpression) only comes here when that entry is missing.
     */
    private void getDescendantBeans(XPath.XPathExpression xposition, List<MapBean> result) {
        List<MapBean> wildcardBeans = this.getBeans();
        if (wildcardBeans == null)
            return;
        String t = xposition.getExpr();
        for (MapBean el : wildcardBeans) {
            if (el.getAttribute(t) != null) {
                Object obj = el.getAttribute(t);
                if (obj instanceof MapBean) {
                    result.add((MapBean) obj);
                }
                if (obj instanceof ArrayList) {
                    for (MapBean bb : (ArrayList<MapBean>) obj)
                        result.add(bb);
                }
            }
            el.getDescendantBeans(xposition, result);
        }
    }

    /**
     * Any exception during evaluation is logged and turned into null. A path that matches nothing
     * gives an empty list.
     */
    public List<MapBean> getBeans(XPath xposition) {
        ArrayList<MapBean> result = new ArrayList<MapBean>();
        try {
            getBeans(xposition, result);
        } catch (Exception ex) {
            Logger.logException(ex);
            return null;
        }
        return result;
    }

    /**
     * Unlike getBeans(XPath), only XPathException is caught and mapped to null, so other
     * exceptions reach the caller.
     */
    public MapBean getSingleBean(XPath xposition) {
        List<MapBean> result = new ArrayList<MapBean>();
        try {
            getBeans(xposition, result);
        } catch (XPathException ex) {
            Logger.logException(ex);
            return null;
        }
        return result.isEmpty() ? null : result.get(0);
    }

    private void getBeans(XPath xposition, List<MapBean> result) throws XPathException {
        XPath.XPathExpression[] expr = xposition.getExpressionArray();
        getBeans(expr, 0, result);
    }

    /**
     * The loop body runs at most once. It applies step pos to this bean and appends the hits when
     * that was the last step; otherwise it hands the remaining steps to each hit in order. E.g.
     * a/b over two a children with two b children each yields four beans, the first a's two before
     * the second's. An empty step array adds nothing.
     */
    private void getBeans(XPath.XPathExpression[] expr, int pos, List<MapBean> result)
        throws XPathException {
        while (pos < expr.length) {
            List<MapBean> beans = this.getBeans(expr[pos]);
            if (beans == null)
                return;
            pos++;
            if (pos >= expr.length) {
                if (!beans.isEmpty())
                    result.addAll(beans);
                return;
            }
            for (MapBean bbean : beans) {
                bbean.getBeans(expr, pos, result);
            }
            return;
        }
    }

    /**
     * Throws IndexOutOfBoundsException when the bean has no children.
     */
    public MapBean getFirstBean() {
        return getBeans().get(0);
    }

    public MapBean getFirstBean(String name) {
        List<MapBean> beans = getBeans(name);
        if (beans == null || beans.isEmpty())
            return null;
        else
            return getBeans(name).get(0);
    }

    public MapBean getFirstBean(XPath xposition) {
        List<MapBean> beans = getBeans(xposition);
        if (beans == null || beans.isEmpty())
            return null;
        return beans.get(0);
    }

    /**
     * Keys are converted with toString, so children stored under MapBean.class appear under that
     * class's toString text.
     */
    public List<String> getAttributeNames() {
        List<String> list = new ArrayList<String>();
        for (Object key : map.keySet()) {
            list.add(key.toString());
        }
        return list;
    }

    public boolean hasAttribute(String attributeName) {
        return map.containsKey(attributeName);
    }

    public Object getAttribute(String attributeName) {
        return map.get(attributeName);
    }

    public Object getAttribute(String attributeName, Object defaultValue) {
        Object obj = map.get(attributeName);
        return obj == null ? defaultValue : obj;
    }

    public String getAttributeAsString(String attributeName, String defaultValue) {
        Object obj = map.get(attributeName);
        if (obj == null)
            return defaultValue;
        if (obj instanceof String)
            return (String) obj;
        return obj.toString();
    }

    /**
     * Only Boolean and String values convert, and a number gives the default. A string other than
     * true in any case gives false rather than the default, so "yes" gives false.
     */
    public boolean getAttributeBoolean(String attributeName, boolean defaultValue) {
        try {
            Object obj = map.get(attributeName);
            if (obj == null)
                return defaultValue;
            if (obj instanceof Boolean)
                return (Boolean) obj;
            if (obj instanceof String)
                return Boolean.parseBoolean(obj.toString());
        }
        catch (Exception ex) {
        }
        return defaultValue;
    }

    /**
     * Numbers are narrowed with intValue, so 3.9 gives 3. Strings are parsed without trimming, so
     * " 42" falls back to the default.
     */
    public int getAttributeInt(String attributeName, int defaultValue) {
        try {
            Object obj = map.get(attributeName);
            if (obj == null)
                return defaultValue;
            if (obj instanceof Number)
                return ((Number) obj).intValue();
            if (obj instanceof String)
                return Integer.parseInt((String) map.get(attributeName));
        }
        catch (Exception ex) {
        }
        return defaultValue;
    }

    /**
     * Unlike getAttributeInt, the string is trimmed first, so " 42 " gives 42.
     */
    public long getAttributeLong(String attributeName, long defaultValue) {
        try {
            Object obj = map.get(attributeName);
            if (obj == null)
                return defaultValue;
            if (obj instanceof Number)
                return ((Number) obj).longValue();
            if (obj instanceof String)
                return Long.parseLong(((String) map.get(attributeName)).trim());
        }
        catch (Exception ex) {
        }
        return defaultValue;
    }

    /**
     * A value that is not a number is parsed from its toString, e.g. "2.5" gives 2.5 and "abc"
     * gives the default.
     */
    public double getAttributeDouble(String attributeName, double defaultValue) {
        try {
            Object obj = map.get(attributeName);
            if (obj == null)
                return defaultValue;
            if (obj instanceof BigDecimal)
                return ((BigDecimal) obj).doubleValue();
            if (obj instanceof Double)
                return (Double) obj;
            if (obj instanceof Float)
                return ((Float) obj).doubleValue();
            if (obj instanceof Number) {
                return ((Number) obj).doubleValue();
            }
            else {
                return Double.parseDouble(obj.toString());
            }
        } catch (Exception ex) {
        }
        return defaultValue;
    }

    /**
     * Checks the names in argument order and returns the first value that is not null.
     */
    public Object getAttributeServerFirstKey(String... fieldNames) {
        if (fieldNames == null) {
            return null;
        }
        for (String name : fieldNames) {
            if (this.map.get(name) != null) {
                return this.map.get(name);
            }
        }
        return null;
    }

    /**
     * These are live views of the map, so changes made through them write through to this bean.
     */
    public Set<Map.Entry<Object, Object>> getEntrySet() {
        return map.entrySet();
    }

    public Set<Object> getKeySet() {
        return map.keySet();
    }

    public void setAttribute(String attributeName, Object value) {
        map.put(attributeName, value);
    }

    public void setAttributeBoolean(String attributeName, boolean value) {
        map.put(attributeName, value);
    }

    public void setAttributeInt(String attributeName, int value) {
        map.put(attributeName, value);
    }

    public void setAttributeLong(String attributeName, long value) {
        map.put(attributeName, value);
    }

    public void setAttributeDouble(String attributeName, double value) {
        map.put(attributeName, value);
    }

    public void setAttributeIfNotNull(String attributeName, Object value) {
        if (value == null)
            return;
        map.put(attributeName, value);
    }

    /**
     * Writes only when the attribute is absent or null and value is neither null nor empty.
     */
    public void setAttributeIfNotSet(String attributeName, String value) {
        Object obj = map.get(attributeName);
        if (obj != null)
            return;

        if (value == null)
            return;
        if (value.isEmpty())
            return;

        map.put(attributeName, value);
    }

    public void setAttributeIfNotEmpty(String attributeName, String value) {
        if (value == null)
            return;
        if (value.isEmpty())
            return;
        map.put(attributeName, value);
    }

    /**
     * A null or empty value installs defaultValue only when the attribute is absent or null; an
     * existing value is kept.
     */
    public void setAttributeIfNotEmptyElseDefault(String attributeName, String value,
        String defaultValue) {
        if (value == null || value.isEmpty()) {
            if (map.get(attributeName) == null) {
                map.put(attributeName, defaultValue);
            }
            return;
        }
        map.put(attributeName, value);
    }

    /**
     * Values are shared, not copied. With names, each listed attribute is copied even when bean
     * lacks it, which stores null here. Without names every entry is copied, and a key that is not
     * a String, such as MapBean.class, makes the cast throw ClassCastException.
     */
    public void setAttributes(MapBean bean, String... attributeNames) {
        if(bean==null)
            return;
        if (attributeNames != null && attributeNames.length > 0) {
            for (String attributeName : attributeNames) {
                this.setAttribute(attributeName, bean.getAttribute(attributeName));
            }
        }
        else {
            for (Map.Entry<Object, Object> el : bean.getEntrySet()) {
                this.setAttribute((String) el.getKey(), el.getValue());
            }
        }
    }

    public void removeAttribute(String attributeName) {
        map.remove(attributeName);
    }

    /**
     * Text lives under the same "XMLStreamConstants.CHARACTERS" key that attribute steps and
     * XMLMapBean use.
     */
    public String getText() {
        return (String) getAttribute("XMLStreamConstants.CHARACTERS");
    }

    /**
     * Concatenates the text of every match in path order. No match, or a failed evaluation, gives
     * an empty string.
     */
    public String getText(XPath xposition) {
        List<MapBean> beans = getBeans(xposition);
        if (beans != null && !beans.isEmpty()) {
            StringBuilder result = new StringBuilder();
            for (MapBean el : beans) {
                result.append(el.getText());
            }
            return result.toString();
        }
        return "";
    }

    /**
     * Returns the first entry's key in insertion order, or null when the map is empty.
     */
    public Object getFirstKey() {
        for (Map.Entry<Object, Object> el : map.entrySet()) {
            return el.getKey();
        }
        return null;
    }

    public Object getFirstValue() {
        for (Map.Entry<Object, Object> el : map.entrySet()) {
            return el.getValue();
        }
        return null;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public int size() {
        return map.size();
    }

    public String toString() {
        return map.toString();
    }

    /**
     * Joins key=value pairs with ";" in insertion order. It skips null keys and values and, when
     * names are given, keys not among them. E.g. {a=1, b=null, c=x} gives "a=1;c=x", or "c=x" when
     * the name c is given.
     */
    public String toLogString(String... fieldNames) {
        List<String> fieldNameList;
        if (fieldNames.length  > 0 ) {
            fieldNameList = Arrays.asList(fieldNames);
        } else
            fieldNameList = null;
        Set<Map.Entry<Object, Object>> attrs = getEntrySet();
        StringBuilder val = new StringBuilder();
        for (Map.Entry<Object, Object> p : attrs) {
            Object pkey = p.getKey();
            if (fieldNameList != null && !fieldNameList.contains(pkey)) {
                continue;
            }
            Object pval = p.getValue();
            if (pkey != null && pval != null) {
                if (val.length() > 0) {
                    val.append(";");
                }
                val.append(pkey).append("=").append(pval);
            }
        }
        return val.toString();
    }

}
