/*
 * Reads typed values out of minimal-json trees with fallbacks, merges and deep-copies them, parses
 * text, streams and files, and turns plain Java objects into JSON. The GetJsonVal* and
 * GetArrayItem* getters only find the raw value by key or index and pass it to the matching as*
 * converter, so members and array items follow the same conversion rules, and a wrong or missing
 * value yields the caller's default instead of throwing. Parse failures give null. The class keeps
 * no state, and mergeJson is the only method that changes an argument.
 */
package cn.norrovia.utils;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ULJsonUtil {
	/**
	 * Copies src into dest, changing dest in place, and returns dest. Keys absent from dest take
	 * src's value, a src object is merged into dest's value when that is an object, and other
	 * values replace dest's only with bForceOverwrite. Both null gives a new empty object, one
	 * null gives the other unchanged. Example without overwrite: src {a:1,b:{c:2}}, dest
	 * {a:0,b:{d:3}} gives {a:0,b:{d:3,c:2}}; with overwrite a becomes 1.
	 */
	public static JsonObject mergeJson(JsonObject src, JsonObject dest, boolean bForceOverwrite) {
		if (src == null && dest == null) {
			return new JsonObject();
		} else if (src == null && dest != null) {
			return dest;
		} else if (src != null && dest == null) {
			return src;
		} else {
			for (String key : src.names()) {
				JsonValue srcValue = src.get(key);
				JsonValue destValue = dest.get(key);
				if (destValue == null) {
					dest.set(key, srcValue);
					continue;
				}

				if (srcValue instanceof JsonObject) {
					// When dest's value under key is not an object, the merge never reaches dest,
					// which keeps that value even under bForceOverwrite.
					mergeJson(srcValue.asObject(), asObject(dest.get(key), null), bForceOverwrite);
				} else if (bForceOverwrite) {
					dest.set(key, srcValue);
				}
			}
		}
		return dest;
	}

	/**
	 * A null json, a null key or a missing key returns the default, as in every GetJsonVal*
	 * getter; otherwise asString converts, so non-string values come back as their JSON text.
	 */
	public static String GetJsonVal(JsonObject json, String key, String defaultString) {
		if (json != null && key != null)
			defaultString = asString(json.get(key), defaultString);
		return defaultString;
	}

	public static int GetJsonValInt(JsonObject json, String key, int defaultInt) {
		if (json != null && key != null)
			defaultInt = asInt(json.get(key), defaultInt);
		return defaultInt;
	}

	public static long GetJsonValLong(JsonObject json, String key, long defaultLong) {
		if (json != null && key != null)
			defaultLong = asLong(json.get(key), defaultLong);
		return defaultLong;
	}

	public static float GetJsonValueFloat(JsonObject json, String key, float defaultFloat) {
		if (json != null && key != null)
			defaultFloat = asFloat(json.get(key), defaultFloat);
		return defaultFloat;
	}

	public static double GetJsonValueDouble(JsonObject json, String key, double defaultDouble) {
		if (json != null && key != null)
			defaultDouble = asDouble(json.get(key), defaultDouble);
		return defaultDouble;
	}

	/**
	 * Reads like GetJsonValInt, then clamps to iInterval1..iInterval2, the default included. With
	 * range 1..10, 15 gives 10, -3 gives 1, and a missing key with default 0 gives 1.
	 */
	public static int GetJsonValIntWithRange(JsonObject json, String key, int iInterval1, int iInterval2, int defaultInt) {
		if (json != null && key != null)
			defaultInt = asInt(json.get(key), defaultInt);
		if (defaultInt >= iInterval1) {
			if (defaultInt > iInterval2) {
				return iInterval2;
			} else {
				return defaultInt;
			}
		} else {
			return iInterval1;
		}
	}

	public static boolean GetJsonValBoolean(JsonObject json, String key, boolean defaultBoolean) {
		if (json != null && key != null)
			defaultBoolean = asBoolean(json.get(key), defaultBoolean);
		return defaultBoolean;
	}

	/**
	 * A member holding JSON object text as a string is parsed into a new object by asObject;
	 * GetJsonValArray does the same for array text.
	 */
	public static JsonObject GetJsonValObject(JsonObject json, String key, JsonObject defaultJson) {
		if (json != null && key != null)
			defaultJson = asObject(json.get(key), defaultJson);
		return defaultJson;
	}

	public static JsonArray GetJsonValArray(JsonObject json, String key, JsonArray defaultJson) {
		if (json != null && key != null)
			defaultJson = asArray(json.get(key), defaultJson);
		return defaultJson;
	}

	/**
	 * Numbers are read directly, and numeric strings such as "42" are parsed. An unparsable
	 * string, "" included, or a number that is not a whole one, such as 1.5 or 1e3, logs a stack
	 * trace and keeps the default. asLong, asDouble and asFloat follow the same rules.
	 */
	public static int asInt(JsonValue json, int defaultInt) {
		if (json != null) {
			if (json.isNumber()) {
				try {
					defaultInt = json.asInt();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (json.isString()) {
				try {
					defaultInt = Integer.parseInt(json.asString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return defaultInt;
	}

	public static long asLong(JsonValue json, long defaultLong) {
		if (json != null) {
			if (json.isNumber()) {
				try {
					defaultLong = json.asLong();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (json.isString()) {
				try {
					defaultLong = Long.parseLong(json.asString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return defaultLong;
	}

	public static double asDouble(JsonValue json, double defValue) {
		if (json != null) {
			if (json.isNumber()) {
				// No try is needed here: a JSON number always converts to double, so 1.5 gives
				// 1.5.
				defValue = json.asDouble();
			} else if (json.isString()) {
				try {
					defValue = Double.parseDouble(json.asString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return defValue;
	}

	public static float asFloat(JsonValue json, float defValue) {
		if (json != null) {
			if (json.isNumber()) {
				defValue = json.asFloat();
			} else if (json.isString()) {
				try {
					defValue = Float.parseFloat(json.asString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return defValue;
	}

	/**
	 * A JSON string comes back without quotes; any other non-null value gives its JSON text, so 42
	 * gives 42 and true gives true. JSON null and a missing value keep defValue.
	 */
	public static String asString(JsonValue json, String defValue) {
		if (json != null) {
			if (json.isString()) {
				defValue = json.asString();
			} else if (!json.isNull()) {
				defValue = json.toString();
			}
		}
		return defValue;
	}

	/**
	 * An object value is returned itself. A string is parsed as object text, and a parse failure,
	 * array text included, silently keeps defValue.
	 */
	public static JsonObject asObject(JsonValue json, JsonObject defValue) {
		if (json != null) {
			if (json.isObject()) {
				defValue = json.asObject();
			} else if (!json.isNull() && json.isString()) {
				try {
					defValue = JsonObject.readFrom(json.asString());
				} catch (Exception e) {
				}
			}
		}
		return defValue;
	}

	public static JsonArray asArray(JsonValue json, JsonArray defValue) {
		if (json != null) {
			if (json.isArray()) {
				defValue = json.asArray();
			} else if (!json.isNull() && json.isString()) {
				try {
					defValue = JsonArray.readFrom(json.asString());
				} catch (Exception e) {
				}
			}
		}
		return defValue;
	}

	/**
	 * Strings go through Boolean.parseBoolean, so only true in any letter case gives true, and
	 * every other string, yes and 1 included, gives false rather than the default. Numbers keep
	 * the default.
	 */
	public static boolean asBoolean(JsonValue json, boolean defaultBoolean) {
		if (json != null) {
			if (json.isBoolean()) {
				defaultBoolean = json.asBoolean();
			} else if (!json.isNull() && json.isString()) {
				try {
					defaultBoolean = Boolean.parseBoolean(json.asString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return defaultBoolean;
	}

	public static int GetArrayItemInt(JsonArray array, int iIndex, int defInt) {
		// The default is wrapped so an out-of-range index flows through asInt like a real item; an
		// item asInt cannot convert also yields defInt. Example: index 5 of a 3-item array with
		// defInt 7 gives 7.
		JsonValue item = GetArrayItem(array, iIndex, JsonValue.valueOf(defInt));
		return asInt(item, defInt);
	}

	public static long GetArrayItemLong(JsonArray array, int iIndex, long defLong) {
		JsonValue item = GetArrayItem(array, iIndex, JsonValue.valueOf(defLong));
		return asLong(item, defLong);
	}

	public static double GetArrayItemDouble(JsonArray array, int iIndex, double defDouble) {
		JsonValue item = GetArrayItem(array, iIndex, JsonValue.valueOf(defDouble));
		return asDouble(item, defDouble);
	}

	public static float GetArrayItemFloat(JsonArray array, int iIndex, float defFloat) {
		JsonValue item = GetArrayItem(array, iIndex, JsonValue.valueOf(defFloat));
		return asFloat(item, defFloat);
	}

	public static boolean GetArrayItemBoolean(JsonArray array, int iIndex, boolean defaultBoolean) {
		JsonValue item = GetArrayItem(array, iIndex, JsonValue.valueOf(defaultBoolean));
		return asBoolean(item, defaultBoolean);
	}

	public static String GetArrayItemString(JsonArray array, int iIndex, String defString) {
		JsonValue item = GetArrayItem(array, iIndex, JsonValue.valueOf(defString));
		return asString(item, defString);
	}

	public static JsonObject GetArrayItemObject(JsonArray array, int iIndex, JsonObject defJson) {
		// defJson is passed unwrapped and may be null; asObject then returns it unchanged.
		JsonValue item = GetArrayItem(array, iIndex, defJson);
		return asObject(item, defJson);
	}

	public static JsonArray GetArrayItemArray(JsonArray array, int iIndex, JsonArray defJson) {
		JsonValue item = GetArrayItem(array, iIndex, defJson);
		return asArray(item, defJson);
	}

	public static JsonValue GetArrayItem(JsonArray array, int iIndex, JsonValue defItem) {
		if (array != null && iIndex < array.size())
			return array.get(iIndex);
		return defItem;
	}

	/**
	 * Deep-copies by printing the value to JSON text and parsing it back, so the copy shares no
	 * nodes with the input. Null input or a failed parse returns null.
	 */
	public static <T extends JsonValue> T clone(T jsonValue) {
		if (jsonValue == null)
			return null;
		try {
			return (T) JsonValue.readFrom(jsonValue.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Goes through JsonObject.readFrom, so valid JSON that is not an object, such as [1,2],
	 * returns null just like malformed text.
	 */
	public static JsonValue parse(String strJsonStr) {
		try {
			return JsonObject.readFrom(strJsonStr);
		} catch (Exception e) {
		}
		return null;
	}

	public static JsonValue parse(Reader reader) {
		try {
			return JsonValue.readFrom(reader);
		} catch (Exception e) {
		}
		return null;
	}

	public static JsonValue parse(InputStream is) {
		// No charset is given, so the stream is decoded with the platform default.
		return parse(new InputStreamReader(is));
	}

	/**
	 * A missing file logs a stack trace and returns null. The file is closed once read.
	 */
	public static JsonValue parse(File jsonFile) {
		try (InputStream fis = new FileInputStream(jsonFile)) {
			return parse(new InputStreamReader(fis));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each item goes through asString with an empty default: JSON null becomes an empty string,
	 * and numbers, booleans, objects and arrays become their JSON text.
	 */
	public static List<String> jsonArrayToStringList(JsonArray sourceArray) {
		if (sourceArray == null) {
			return null;
		}

		List<String> list = new ArrayList<>();
		for (JsonValue item : sourceArray) {
			list.add(ULJsonUtil.asString(item, ""));
		}
		return list;
	}

	public static List<String> jsonObjectToStringList(JsonObject sourceObject) {
		if (sourceObject == null) {
			return null;
		}
		List<String> list = new ArrayList<>();
		for (JsonObject.Member item : sourceObject) {
			// Uses full-width brackets and colon, in member order: {"a":1,"b":null} gives 【a】：【1】
			// and 【b】：【】.
			list.add(String.format("【%s】：【%s】", item.getName(), ULJsonUtil.asString(item.getValue(), "")));
		}
		return list;
	}

	/**
	 * Every index stays in range, so GetArrayItemString only converts each item, and the list
	 * equals jsonArrayToStringList's for the same array.
	 */
	public static List<String> arrayToStringList(JsonArray sourceArray) {
		if (sourceArray == null) {
			return null;
		}

		List<String> list = new ArrayList<>();
		for (int i = 0; i < sourceArray.size(); i++) {
			list.add(ULJsonUtil.GetArrayItemString(sourceArray, i, ""));
		}
		return list;
	}

	/**
	 * Converts maps, lists, arrays, boxed numbers, strings and booleans recursively. Any other
	 * object becomes an object of its public instance fields; static ones, such as an enum's
	 * constants, are left out. Null input or any exception gives
	 * JsonValue.NULL. The object graph must not contain cycles, or the recursion never ends.
	 */
	public static JsonValue toJson(Object object) {
		if (object != null) {
			try {
				if (object instanceof JsonValue) {
					return (JsonValue) object;
				} else if (object instanceof Map) {
					JsonObject json = new JsonObject();
					Map map = (Map) object;
					for (Object key : map.keySet()) {
						JsonValue value = toJson(map.get(key));
						// String.valueOf turns a null key into the text null, and keys 1 and "1"
						// land on one member, with the later one in iteration order winning.
						json.set(String.valueOf(key), value);
					}
					return json;
				} else if (object instanceof List) {
					JsonArray json = new JsonArray();
					List list = (List) object;
					for (Object tmp : list) {
						json.add(toJson(tmp));
					}
					return json;
				} else if (object.getClass().isArray()) {
					JsonArray json = new JsonArray();
					int length = Array.getLength(object);
					for (int i = 0; i < length; i++) {
						Object value = Array.get(object, i);
						json.add(toJson(value));
					}
					return json;
				} else if (object instanceof Double || object.getClass() == double.class) {
					return JsonValue.valueOf(((Double) object).doubleValue());
				} else if (object instanceof Float || object.getClass() == float.class) {
					return JsonValue.valueOf(((Float) object).floatValue());
				} else if (object instanceof Long || object.getClass() == long.class) {
					return JsonValue.valueOf(((Long) object).longValue());
				} else if (object instanceof Integer || object.getClass() == int.class) {
					return JsonValue.valueOf(((Integer) object).intValue());
				} else if (object instanceof Short || object.getClass() == short.class) {
					return JsonValue.valueOf(((Short) object).shortValue());
				} else if (object instanceof Byte || object.getClass() == byte.class) {
					return JsonValue.valueOf(((Byte) object).byteValue());
				} else if (object instanceof String) {
					return JsonValue.valueOf((String) object);
				} else if (object instanceof Boolean || object.getClass() == boolean.class) {
					return JsonValue.valueOf(((Boolean) object).booleanValue());
				} else {
					// Sets, other collections and anything unmatched above, Character included,
					// are read by public instance fields here, so a HashSet gives {}.
					Class clazz = object.getClass();
					JsonObject json = new JsonObject();
					while (true) {
						// getFields already includes inherited public fields, so superclass passes
						// meet the same names again; set replaces by name, leaving one member
						// each.
						Field[] fields = clazz.getFields();
						for (Field f : fields) {
							if (Modifier.isStatic(f.getModifiers())) {
								continue;
							}
							// A field that cannot be read or converted is logged and left out
							// while the rest still convert.
							try {
								f.setAccessible(true);
								json.set(f.getName(), toJson(f.get(object)));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						clazz = clazz.getSuperclass();
						if (clazz == Object.class)
							break;
					}
					return json;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return JsonValue.NULL;
	}
}
