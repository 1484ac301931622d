/*
 * Checks that MemBuffer counts distinct keys: overwriting a key keeps the size, a set value counts
 * as one key, and removing an absent key changes nothing.
 */
package com.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class MemBufferTest {

	@Test
	public void sizeCountsTheKeysHeld() {
		MemBuffer<String, Object> buffer = new MemBuffer<String, Object>();
		buffer.put("a", "1");
		buffer.put("a", "2");
		buffer.put("s", new HashSet<String>(Arrays.asList("x", "y")));
		assertEquals("2", buffer.get("a"));
		assertEquals(2, buffer.getSize());

		buffer.remove("s");
		buffer.remove("missing");

		assertNull(buffer.get("s"));
		assertEquals(1, buffer.getSize());
		buffer.remove("a");
		assertEquals(0, buffer.getSize());
	}
}
