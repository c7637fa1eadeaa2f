/*
 * Tests CountMap's increment, max and min updates, its total and its two print orders.
 */
package fr.dorrinia.dlweb.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CountMapTest {

	@Test
	public void countsAndPrints() {
		CountMap<String> counts = new CountMap<String>();
		counts.inc("b");
		counts.inc("b", 4L);
		counts.inc("a");
		counts.max("c", 3L);
		counts.max("c", 2L);
		counts.min("d", 9L);
		counts.min("d", 7L);

		assertEquals(Long.valueOf(5L), counts.get("b"));
		assertEquals(Long.valueOf(3L), counts.get("c"));
		assertEquals(Long.valueOf(7L), counts.get("d"));
		// The total sums the final values of every key: 1+5+3+7 = 16.
		assertEquals(16L, counts.getTotal());
		assertEquals("a=1\nb=5\nc=3\nd=7\n", counts.print());
		// print(false) orders by count ascending instead of by key.
		assertEquals("a=1\nc=3\nb=5\nd=7\n", counts.print(false));
	}
}
