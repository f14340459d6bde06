/*
 * Key-value store contract for settings: single values by string key, plus bulk read and write of
 * the whole map.
 */
package ch.torvitro.telepage.persistence;

import ch.std.beans.MapBean;

public interface IPersistence{

	Object getValue(String key);

	void setValue(String key, Object value);

	MapBean getValues();

	void setValues(MapBean mapBean);

}
