/*
 * Tests for IntObjectMap, a map from int keys to objects whose toString lists entries by rising
 * key. They cover get with a default for missing keys, clones that later puts do not affect,
 * append falling back to put, and growth to 40 entries.
 */
package util.sparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class IntObjectMapTest {

    @Test
    public void mapsKeysInOrder() {
        IntObjectMap<String> map = new IntObjectMap<>();
        assertEquals("{}", map.toString());
        map.put(30, "c");
        map.put(10, "a");
        map.put(20, "b");
        assertEquals("b", map.get(20, null));
        // A missing key yields the second argument of get unchanged, here -1.
        assertEquals(-1, map.get(25, -1));
        assertNull(map.get(5, null));

        IntObjectMap<String> copy = map.clone();
        // The copy still shows 20=b, so changes to the original do not reach the clone.
        map.put(20, "B");
        map.put(40, "d");
        assertEquals("{10=a, 20=B, 30=c, 40=d}", map.toString());
        assertEquals("{10=a, 20=b, 30=c}", copy.toString());
    }

    @Test
    public void appendGoesAtTheEndOrFallsBackToPut() {
        IntObjectMap<String> map = new IntObjectMap<>();
        map.append(20, "b");
        map.append(40, "d");
        // Appending 30 after 40 is out of order, and appending 40 again repeats a key. The result
        // stays sorted, and the later value D replaces d.
        map.append(30, "c");
        map.append(40, "D");
        assertEquals("{20=b, 30=c, 40=D}", map.toString());
    }

    @Test
    public void arraysGrowPastThirteenEntries() {
        IntObjectMap<Integer> appended = new IntObjectMap<>();
        IntObjectMap<Integer> put = new IntObjectMap<>();
        StringBuilder expected = new StringBuilder("{");
        for (int key = 0; key < 40; key++) {
            appended.append(key, key);
            // Put runs with falling keys, so each new key lands before all existing ones. Both
            // maps must still list keys 0 to 39 in order.
            put.put(39 - key, 39 - key);
            expected.append(key == 0 ? "" : ", ").append(key).append('=').append(key);
        }
        expected.append('}');
        assertEquals(expected.toString(), appended.toString());
        assertEquals(expected.toString(), put.toString());
        for (int key = 0; key < 40; key++) assertEquals(key, put.get(key, null));
    }
}
