/*
 * Pins down ULJsonUtil on the minimal-json types: merging objects, typed getters that parse string
 * values and fall back to defaults, array item getters, string-list conversions, deep cloning,
 * parsing from strings, readers and files, and reflective conversion of Java values to JSON. Each
 * test builds its own inputs, and nothing is shared between tests.
 */
package cn.norrovia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class ULJsonUtilTest {

    @Test
    public void mergeKeepsDestUnlessForcedAndMergesNestedObjects() {
        JsonObject src = JsonObject.readFrom("{\"a\":1,\"b\":2,\"n\":{\"x\":1,\"y\":2},\"arr\":[1]}");
        JsonObject dest = JsonObject.readFrom("{\"a\":9,\"n\":{\"x\":8},\"arr\":[7,7]}");
        // Without force, keys already in dest keep their values, a missing key ("b") is appended
        // after dest's own keys, and objects under the same key ("n") are merged key by key, while
        // arrays are not merged, so dest's [7,7] stays.
        JsonObject merged = ULJsonUtil.mergeJson(src, dest, false);
        // The merge writes into dest and returns that same object.
        assertSame(dest, merged);
        assertEquals("{\"a\":9,\"n\":{\"x\":8,\"y\":2},\"arr\":[7,7],\"b\":2}", merged.toString());

        // With force, "a" and "arr" take src's values, yet "n" keeps dest's 5 even though src
        // holds an object under that key.
        JsonObject forced = ULJsonUtil.mergeJson(src, JsonObject.readFrom("{\"a\":9,\"arr\":[7,7],\"n\":5}"), true);
        assertEquals(1, forced.get("a").asInt());
        assertEquals("[1]", forced.get("arr").toString());
        assertEquals(5, forced.get("n").asInt());

        // A null dest returns src itself, and two nulls give a new empty object.
        assertSame(src, ULJsonUtil.mergeJson(src, null, true));
        assertEquals(0, ULJsonUtil.mergeJson(null, null, true).size());
    }

    @Test
    public void typedGettersParseStringsAndKeepDefaults() {
        // String values such as "42", "TRUE" and escaped object or array text are parsed into the
        // requested type.
        JsonObject json = JsonObject.readFrom(
                "{\"i\":\"42\",\"bad\":\"x\",\"n\":3,\"null\":null,\"b\":\"TRUE\",\"o\":\"{\\\"a\\\":1}\",\"arr\":\"[1,2]\"}");
        assertEquals(42, ULJsonUtil.GetJsonValInt(json, "i", 0));
        assertEquals(7, ULJsonUtil.GetJsonValInt(json, "bad", 7));
        assertEquals(7, ULJsonUtil.GetJsonValInt(null, "i", 7));
        assertEquals(42L, ULJsonUtil.GetJsonValLong(json, "i", 0));
        // A fraction (1.5) or an exponent (1e3) read as int or long gives the default rather than
        // a truncated or expanded value.
        JsonObject fractions = JsonObject.readFrom("{\"f\":1.5,\"e\":1e3}");
        assertEquals(7, ULJsonUtil.GetJsonValInt(fractions, "f", 7));
        assertEquals(7L, ULJsonUtil.GetJsonValLong(fractions, "e", 7));
        assertEquals(3.0, ULJsonUtil.GetJsonValueDouble(json, "n", 0), 0);
        // A number read as a string comes back as its text, while JSON null gives the default.
        assertEquals("3", ULJsonUtil.GetJsonVal(json, "n", "d"));
        assertEquals("d", ULJsonUtil.GetJsonVal(json, "null", "d"));
        assertTrue(ULJsonUtil.GetJsonValBoolean(json, "b", false));
        // "x" read as a boolean gives false, not the default true.
        assertEquals(false, ULJsonUtil.GetJsonValBoolean(json, "bad", true));
        assertEquals(1, ULJsonUtil.GetJsonValObject(json, "o", null).get("a").asInt());
        assertEquals(2, ULJsonUtil.GetJsonValArray(json, "arr", null).size());
        assertNull(ULJsonUtil.GetJsonValObject(json, "bad", null));

        // Values outside the range are clamped: 15 becomes the maximum 10 and -3 the minimum 1,
        // while a null object gives the default 5.
        assertEquals(10, ULJsonUtil.GetJsonValIntWithRange(JsonObject.readFrom("{\"v\":15}"), "v", 1, 10, 5));
        assertEquals(1, ULJsonUtil.GetJsonValIntWithRange(JsonObject.readFrom("{\"v\":-3}"), "v", 1, 10, 5));
        assertEquals(5, ULJsonUtil.GetJsonValIntWithRange(null, "v", 1, 10, 5));
    }

    @Test
    public void arrayItemsFallBackPastTheEnd() {
        // The array holds a numeric string, a boolean, an object and null, so each item getter is
        // checked against a different type.
        JsonArray array = JsonArray.readFrom("[\"7\",true,{\"a\":1},null]");
        assertEquals(7, ULJsonUtil.GetArrayItemInt(array, 0, -1));
        // An index past the end returns the default.
        assertEquals(-1, ULJsonUtil.GetArrayItemInt(array, 9, -1));
        assertTrue(ULJsonUtil.GetArrayItemBoolean(array, 1, false));
        assertEquals(1, ULJsonUtil.GetArrayItemObject(array, 2, null).get("a").asInt());
        assertEquals("d", ULJsonUtil.GetArrayItemString(null, 0, "d"));
        // Each item becomes its JSON text, except strings, which lose their quotes, and null,
        // which becomes an empty string.
        assertEquals(Arrays.asList("7", "true", "{\"a\":1}", ""), ULJsonUtil.jsonArrayToStringList(array));
        assertEquals(ULJsonUtil.jsonArrayToStringList(array), ULJsonUtil.arrayToStringList(array));
        // Object entries become "【key】：【value】" strings, with null shown as nothing between the
        // brackets.
        assertEquals(Arrays.asList("【a】：【1】", "【b】：【】"),
                ULJsonUtil.jsonObjectToStringList(JsonObject.readFrom("{\"a\":1,\"b\":null}")));
        assertNull(ULJsonUtil.jsonArrayToStringList(null));
    }

    @Test
    public void cloneAndParse() {
        JsonObject source = JsonObject.readFrom("{\"a\":{\"b\":1}}");
        JsonObject copy = ULJsonUtil.clone(source);
        // The clone is deep: the nested object is a different instance yet compares equal.
        assertNotSame(source.get("a"), copy.get("a"));
        assertEquals(source, copy);
        assertNull(ULJsonUtil.clone(null));

        assertEquals(1, ULJsonUtil.parse("{\"a\":1}").asObject().get("a").asInt());
        // Parsing a string accepts only an object, so an array or malformed text gives null, while
        // the Reader overload returns any value and "[1]" comes back as an array.
        assertNull(ULJsonUtil.parse("[1]"));
        assertNull(ULJsonUtil.parse("{bad"));
        assertTrue(ULJsonUtil.parse(new StringReader("[1]")).isArray());
    }

    @Test
    public void parsingAFileClosesIt() throws Exception {
        File file = File.createTempFile("config", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), "{\"a\":1}".getBytes(StandardCharsets.UTF_8));
        // One parse runs before the entries in /proc/self/fd are counted, so anything opened once
        // on first use is already in the count; fifty more parses must leave it unchanged, showing
        // that each parse closes its file.
        ULJsonUtil.parse(file);
        File[] open = new File("/proc/self/fd").listFiles();
        for (int i = 0; i < 50; i++) {
            assertEquals(1, ULJsonUtil.parse(file).asObject().get("a").asInt());
        }
        assertEquals(open.length, new File("/proc/self/fd").listFiles().length);
        // A missing file gives null instead of throwing.
        assertNull(ULJsonUtil.parse(new File(file.getPath() + ".missing")));
    }

    /**
     * toJson turns a constant of this enum into an empty object.
     */
    public enum Kind { GEM, COIN }

    /**
     * toJson reads these two public fields to build the item's object.
     */
    public static class Item {
        public String name = "n";
        public int count = 2;
    }

    @Test
    public void toJsonConvertsMapsListsArraysAndObjects() {
        Map<Object, Object> map = new LinkedHashMap<>();
        map.put(1, Arrays.asList(1L, 2.5, "s", true));
        map.put("arr", new int[] {3});
        map.put("item", new Item());
        map.put("none", null);
        map.put("kind", Kind.GEM);
        // Map keys become strings (1 gives "1"), lists and primitive arrays become arrays, Item
        // becomes an object of its public fields, null becomes JSON null, and the enum constant an
        // empty object.
        assertEquals("{\"1\":[1,2.5,\"s\",true],\"arr\":[3],\"item\":{\"name\":\"n\",\"count\":2},\"none\":null,\"kind\":{}}",
                ULJsonUtil.toJson(map).toString());
        JsonValue same = JsonValue.valueOf(1);
        // A value that is already a JsonValue is returned as is, and null maps to JsonValue.NULL.
        assertSame(same, ULJsonUtil.toJson(same));
        assertSame(JsonValue.NULL, ULJsonUtil.toJson(null));
    }
}
