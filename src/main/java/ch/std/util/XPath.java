package ch.std.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Splits a path at '/' outside brackets; segments starting with '@' become attribute expressions,
 * others element expressions, and empty segments become none.
 */
public class XPath implements Iterable<XPath.XPathExpression> {
	private String path;
	/**
	 * Set to null for a null path, so getExpressionArray then returns null.
	 */
	private XPathExpression[] expressionArray = {};

	public class XPathIterator implements Iterator<XPathExpression> {
		private int crtIdx = 0;

		public XPathIterator() {
		}

		@Override
		public boolean hasNext() {
			return crtIdx < expressionArray.length;
		}

		@Override
		public XPathExpression next() {
			return expressionArray[crtIdx++];
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("not supported");
		}
	}

	public XPath(String path) throws XPathException {
		this.path = path;
		this.parseXPath(path);
	}

	@Override
	public Iterator<XPathExpression> iterator() {
		return new XPathIterator();
	}

	public XPathExpression[] getExpressionArray() {
		return expressionArray;
	}

	public boolean isEmpty() {
		return (path == null);
	}

	public static boolean isXPath(String xpath) {
		if (xpath == null) {
			return false;
		}
		return (xpath.contains("/"));
	}

	private void parseXPath(String xpath) throws XPathException {
		this.path = xpath;
		if (this.path == null) {
			this.expressionArray = null;
			return;
		}
		String[] exprArray = splitElements();
		List<XPathExpression> exprList = new ArrayList<XPath.XPathExpression>();
		// Counts the slashes before the next segment; a leading "//" gives a count of 2 and a
		// descendant element, and so does "a//b", whose one empty segment follows a step.
		int descendingPathToken = 0;
		for (int i = 0; i < exprArray.length; i++) {
			String s = exprArray[i];
			if (s.length() <= 0) {
				descendingPathToken += exprList.isEmpty() ? 1 : 2;
				continue;
			}
			if (s.charAt(0) == '@') { // attr
				exprList.add(new XPathAttrExpression(s.substring(1)));
			} else { // element
				exprList.add(new XPathElementExpression(s, descendingPathToken));
			}
			descendingPathToken = 0;
		}
		// The initial array is empty, so toArray allocates one of the right size.
		this.expressionArray = exprList.toArray(this.expressionArray);
	}

	/**
	 * '/' inside brackets does not split: "a[b/c]/d" gives "a[b/c]" and "d". A ']' without a
	 * matching '[' is reported when the next character is read, or at the end of the path.
	 */
	private String[] splitElements() throws XPathException {
		List<String> exprList = new ArrayList<String>();
		int condLevel = 0;
		int segStart = 0;
		for (int i = 0; i < path.length(); i++) {
			if (condLevel < 0) {
				throw new XPathException("xpath (" + path + ") format error on col " + i);
			}
			char c = path.charAt(i);
			switch (c) {
				case '[':
					condLevel++;
					break;
				case ']':
					condLevel--;
					break;
				case '/':
					if (condLevel <= 0) { // ignore '/' inside a condition
						exprList.add(path.substring(segStart, i));
						segStart = i + 1;
					}
					break;
			}
		}
		if (condLevel < 0) {
			throw new XPathException("xpath (" + path + ") format error on col " + path.length());
		}
		exprList.add(path.substring(segStart));
		return exprList.toArray(new String[exprList.size()]);
	}

	public class XPathElementExpression extends XPathExpression {
		private XPathCondition condition = null;
		private boolean descendant = false;
		private boolean wildcard;

		public XPathElementExpression(String element, int descendingPathToken) {
			super(element);
			if (descendingPathToken == 2) {
				descendant = true;
			}
			wildcard = false;
			if (element.equals("*")) {
				wildcard = true;
			}
			// The condition lies between the first '[' and the last ']'; "item[2]" gives expr
			// "item" and position 2. The wildcard test above sees the whole segment, so "*[1]" is
			// not a wildcard.
			int conditionStart = element.indexOf('[');
			int conditionEnd = element.lastIndexOf(']');
			if (conditionStart >= 0 && conditionEnd >= 0) { // has condition
				String cond = element.substring(conditionStart + 1, conditionEnd);
				this.expr = this.expr.substring(0, conditionStart);
				this.condition = new XPathCondition(cond);
			}
		}

		public XPathCondition getCondition() {
			return this.condition;
		}

		@Override
		public boolean isDescendant() {
			return this.descendant;
		}

		@Override
		public boolean isWildcard() {
			return this.wildcard;
		}

		@Override
		public boolean isElement() {
			return true;
		}

	}

	/** this class can represent 
	 * <ul>
     * 	<li> a constant
     * 	<li> position condition
     * 	<li> single condition
     * 	<li> several conditions separated by '='
     * </ul>
	 */
	public class XPathCondition {
		/** simplest case */
		private String constCond = "";
		/** next simplest case */
		private int position = -1;
		/** base condition for general formula string */
		private XPathOP op = null;
		/** most general case */
		private String cond;
		/** elements of general condition */
		private XPathCondition[] conditions;

		public XPathCondition(String condition) {
			this.cond = condition.trim();
			this.conditions = null;
			this.parse();
		}

		/**
		 * condition is single condition (not combined one)
		 */
		public boolean isSingle() {
			return (this.conditions == null || this.conditions.length <= 0);
		}

		/**
		 * condition is a position condition
		 */
		public boolean isPosition() {
			// Zero and negative numbers parse but do not count as positions.
			return this.position > 0;
		}
		
		/**
		 * condition is constant condition (not a formula)
		 */
		public boolean isConst() {
			return (!this.constCond.isEmpty());
		}

		public String getCond() {
			return this.cond;
		}

		/**
		 * for compound condition (parts separated by '=') 
		 * resolve in elementary conditions
		 */
		public XPathCondition[] getConditions() {
			return conditions;
		}

		/** Get constant condition, the quoted value without its quotes */
		public String getConstCond() {
			return constCond;
		}

		/** get position of in path ([3]) */
		public int getPosition() {
			return this.position;
		}

		/**
		 * condition can be 
		 * <ul>
		 * <li> const condition ( conditon value is given by "'" or "\"") <br>
		 * <li> numeric position in xpath string <br>
		 * <li> serie of conditions separated by '=' <br>
		 * <li> element id <br>
		 * <li> attribute <br>
		 * </ul>
		 */
		private void parse() {
			// Tried in order: quoted constant, integer position, then parts split on '='. Each
			// part is parsed again, so "@id='x'" gives an attribute condition "id" and a constant
			// "x".
			if (this.cond.startsWith("'") && this.cond.endsWith("'")) {
				this.constCond = this.cond.substring(1, this.cond.length() - 1);
				return;
			}
			if (this.cond.startsWith("\"") && this.cond.endsWith("\"")) {
				this.constCond = this.cond.substring(1, this.cond.length() - 1);
				return;
			}
			try {
				this.position = Integer.parseInt(this.cond);
				return;
			} catch (Exception ee) {
				this.position = -1;
				String[] conds = this.cond.split("=");
				// A part without '=' that is neither quoted nor numeric, such as "@id", keeps only
				// cond.
				if (conds.length <= 1) {
					return;
				}
				this.conditions = new XPathCondition[conds.length];
				for (int i = 0; i < conds.length; i++) {
					if (conds[i].charAt(0) == '@') {
						this.conditions[i] = new XPathAttrCondition(conds[i].substring(1));
						this.conditions[i].setOp(XPathOP.EQUALS);
					} else {
						this.conditions[i] = new XPathElementCondition(conds[i]);
						this.conditions[i].setOp(XPathOP.EQUALS);
					}
				}
			}
		}

		public XPathOP getOp() {
			return op;
		}

		private void setOp(XPathOP op) {
			this.op = op;
		}

		@Override
		public String toString() {
			return "XPathCondition [cond=" + cond + ", conditions=" + Arrays.toString(conditions) + ", position=" + position + ", op=" + op + "]";
		}

		public boolean isAttrCondition() {
			return false;
		}

		public boolean isElementCondition() {
			return false;
		}
	}
	
	public class XPathAttrCondition extends XPathCondition {
		public XPathAttrCondition(String condition) {
			super(condition);
		}

		@Override
		public boolean isAttrCondition() {
			return true;
		}
	}

	public class XPathElementCondition extends XPathCondition {
		public XPathElementCondition(String condition) {
			super(condition);
		}

		@Override
		public boolean isElementCondition() {
			return true;
		}
	}

	public class XPathAttrExpression extends XPathExpression {
		public XPathAttrExpression(String element) {
			super(element);
		}

		@Override
		public boolean isAttr() {
			return true;
		}

		@Override
		public boolean isElement() {
			return false;
		}
	}

	public class XPathExpression {
		protected String expr;

		public XPathExpression(String expr) {
			this.expr = expr;
		}

		public String getExpr() {
			return expr;
		}

		@Override
		public String toString() {
			return "XPathExpression [expr=" + expr + "]";
		}

		public boolean isAttr() {
			return false;
		}

		public boolean isDescendant() {
			return false;
		}

		public boolean isElement() {
			return false;
		}

		public boolean isWildcard() {
			return false;
		}
	}

	public enum XPathOP {
		EQUALS
	}
}
