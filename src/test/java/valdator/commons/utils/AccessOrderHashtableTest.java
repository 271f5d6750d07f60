/*
 * order() lists keys() from the newest entry on, then entriesReversed() from the oldest entry on.
 * This way every check covers both link directions of the table. put() stores each character as a
 * key with the value v. The tests move an entry to the front with get, then remove the tail, the
 * head, a middle entry and the only entry. After each step, both directions must still agree.
 */
package valdator.commons.utils;

import static org.junit.Assert.assertEquals;

import java.util.Enumeration;

import org.junit.Test;

import valdator.commons.cache.DefaultCacheRemoveCallback;

public class AccessOrderHashtableTest
{

	private AccessOrderHashtable table = new AccessOrderHashtable();

	/**
	 * The keys from the newest entry on, then from the oldest entry on.
	 */
	private String order()
	{
		String s = "";
		for (Enumeration e = table.keys(); e.hasMoreElements();)
			s += e.nextElement();
		s += "|";
		for (Enumeration e = table.entriesReversed(); e.hasMoreElements();)
			s += ((AccessOrderHashEntry) e.nextElement()).getKey();
		return s;
	}

	private void put(String keys)
	{
		for (int i = 0; i < keys.length(); i++)
			table.put(keys.substring(i, i + 1), "v", new DefaultCacheRemoveCallback());
	}

	@Test
	public void getMovesEntryToTheFront()
	{
		put("abc");
		assertEquals("cba|abc", order());
		assertEquals("v", table.get("a"));
		// Reading a moves it to the front, so abc becomes acb newest first and bca oldest first.
		assertEquals("acb|bca", order());
	}

	@Test
	public void removeKeepsBothDirectionsConsistent()
	{
		put("abcd");
		table.remove("d");
		assertEquals("cba|abc", order());
		table.remove("a");
		assertEquals("cb|bc", order());
		put("e");
		table.remove("c");
		// After e is added, the order is e, c, b; removing the middle entry c must link e and b
		// directly.
		assertEquals("eb|be", order());
		table.clear();
		put("x");
		table.remove("x");
		// Removing the only entry leaves both directions empty, and a later put must start a fresh
		// single-entry chain.
		assertEquals("|", order());
		put("y");
		assertEquals("y|y", order());
	}
}
