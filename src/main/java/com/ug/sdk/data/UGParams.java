/*
 * Stores settings as string pairs in a HashMap. Each put overload turns its value into text, and
 * the typed getters parse it back. Getters return null when a key is missing or its text won't
 * parse. getInt is the exception and returns 0, so a stored zero and an absent key look the same.
 * toJSONOBject and toString dump every pair in HashMap order, which is unspecified.
 */
package com.ug.sdk.data;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参数类
 */
public class UGParams {

	private Map<String, String> configs;

	public UGParams() {

		configs = new HashMap<String, String>();
	}

	/**
	 * Copies each entry of the given map, so later changes to the source don't reach this object.
	 * A null map gives an empty one.
	 */
	public UGParams(Map<String, String> params) {

		this();

		if (params != null) {

			for (String key : params.keySet())

				put(key, params.get(key));
		}
	}

	public boolean contains(String key) {

		return configs.containsKey(key);
	}

	/**
	 * parseBoolean gives true only for "true", ignoring case, so "yes" or "1" yield false rather
	 * than null.
	 */
	public Boolean getBoolean(String key) {

		String temp = getString(key);

		if (temp == null)

			return null;

		try {
			return Boolean.parseBoolean(temp);
		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Out-of-range text such as "200" fails parseByte and returns null.
	 */
	public Byte getByte(String key) {

		String temp = getString(key);

		if (temp == null)

			return null;

		try {
			return Byte.parseByte(temp);
		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
	}

	public Double getDouble(String key) {

		String temp = getString(key);

		if (temp == null)

			return null;

		try {
			return Double.parseDouble(temp);
		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
	}

	public Float getFloat(String key) {

		String temp = getString(key);

		if (temp == null)

			return null;

		try {
			return Float.parseFloat(temp);
		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Gives 0 rather than null for a missing key or bad text; for example, "12a" gives 0.
	 */
	public int getInt(String key) {

		String temp = getString(key);

		if (temp == null)

			return 0;

		try {

			return Integer.parseInt(temp);
		} catch (Exception e) {

			e.printStackTrace();
			return 0;
		}
	}

	public Long getLong(String key) {

		String temp = getString(key);

		if (temp == null)

			return null;

		try {
			return Long.parseLong(temp);
		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
	}

	public Short getShort(String key) {

		String temp = getString(key);

		if (temp == null)

			return null;

		try {
			return Short.parseShort(temp);
		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A key stored with a null value also returns null, the same as an absent key.
	 */
	public String getString(String key) {

		if (configs.containsKey(key))

			return configs.get(key);

		return null;
	}

	/**
	 * Numbers are stored in Java's string form. For example, put(k, 2.0) stores "2.0", which
	 * getInt then can't parse and turns into 0.
	 */
	public void put(String key, byte value) {

		configs.put(key, value + "");
	}

	public void put(String key, double value) {

		configs.put(key, value + "");
	}

	public void put(String key, float value) {

		configs.put(key, value + "");
	}

	public void put(String key, int value) {

		configs.put(key, value + "");
	}

	public void put(String key, long value) {

		configs.put(key, value + "");
	}

	public void put(String key, String value) {

		configs.put(key, value);
	}

	public void put(String key, short value) {

		configs.put(key, value + "");
	}

	public void put(String key, boolean value) {

		configs.put(key, String.valueOf(value));
	}

	/**
	 * Every value goes in as a JSON string, so a stored 5 comes out as "5", not a number.
	 */
	public JSONObject toJSONOBject() throws JSONException {

		JSONObject object = new JSONObject();

		for (String key : configs.keySet()) {

			object.put(key, configs.get(key));
		}

		return object;
	}

	@Override
	public String toString() {

		StringBuilder sBuilder = new StringBuilder();
		// Writes each pair on its own line as key=value.
		String[] keys = configs.keySet().toArray(new String[0]);

		for (String key : keys) {

			sBuilder.append(key).append("=").append(configs.get(key)).append(
					"\n");
		}

		return sBuilder.toString();
	}

}
