/*
 * Keeps a map from keys to registered objects, which get looks up, getEntries lists by value, and
 * create uses to make new instances of entries that implement Factoryable. Subclasses fill
 * factoryMap themselves.
 */
package ch.std.factory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Factory {

	/**
	 * the map to hold all the factory relations
	 * the key depends on the implementation
	 */
	protected Map<Object, Object> factoryMap = new HashMap<>();

	public Factory() {

	}



	public Object get(String key) {
		return factoryMap.get(key);
	}

	public Object[] getEntries() {
		Object[] result = new Object[factoryMap.size()];
		Iterator<Map.Entry<Object, Object>> it = factoryMap.entrySet().iterator();
		int i = 0;
		while (it.hasNext()) {
			result[i] = it.next().getValue();
			i++;
		}
		return result;
	}

	public Object create(String key) throws FactoryException {
		Object obj = factoryMap.get(key);
		if (obj == null) {
			return null;
		}
		// A missing key yields null, but a stored entry that is not Factoryable raises
		// FactoryException.
		if (obj instanceof Factoryable) {
			return ((Factoryable) obj).newInstance();
		} else {
			throw new FactoryException("obj is not Factoryable");
		}

	}

}
