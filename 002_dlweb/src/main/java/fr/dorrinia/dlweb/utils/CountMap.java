package fr.dorrinia.dlweb.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Generic counter map that counts occurrences per key. Backend is a HashMap.
 * 
 * @param <K>
 *            key type
 */

public class CountMap<K extends Comparable<K>> {

	private final static class MutableLong extends Number implements
			Comparable<MutableLong> {

		private Long value = 0L;

		private MutableLong(Long value) {
			this.value = value;
		}

		@Override
		public int intValue() {
			return value.intValue();
		}

		@Override
		public long longValue() {
			return value;
		}

		@Override
		public float floatValue() {
			return value.floatValue();
		}

		@Override
		public double doubleValue() {
			return value.doubleValue();
		}

		@Override
		public int compareTo(MutableLong o) {
			return value.compareTo(o.value);
		}

	}

	/**
	 * Set of available result
	 * 
	 * @return set of available result
	 */

	public final Set<K> keySet() {
		return map.keySet();
	}

	private final Map<K, MutableLong> map = new HashMap<K, MutableLong>();

	/**
	 * Increase count for the element associated with key k by 1
	 * 
	 * @param k
	 *            the key with which the specified value is to be associated
	 */
	public final void inc(K k) {
		inc(k, 1L);
	}

	/**
	 * Increase count for the element associated with key k by vi
	 * 
	 * @param k
	 *            the key with which the specified value is to be associated
	 * @param vi
	 *            value for the key
	 */
	public final void inc(K k, long vi) {
		final MutableLong v = map.get(k);
		if (v == null)
			map.put(k, new MutableLong(vi));
		else
			v.value += vi;
	}

	public final void max(K k, long vi) {
		final MutableLong v = map.get(k);
		if (v == null)
			map.put(k, new MutableLong(vi));
		else {
			if (vi > v.value) {
				v.value = vi;
			}
		}
	}

	public final void min(K k, long vi) {
		final MutableLong v = map.get(k);
		if (v == null)
			map.put(k, new MutableLong(vi));
		else {
			if (vi < v.value) {
				v.value = vi;
			}
		}
	}

	/**
	 * Count associated with Key
	 * 
	 * @param k
	 *            Key
	 * @return Count Value for the key or null if key not available
	 */
	public final Long get(K k) {
		final MutableLong v = map.get(k);
		return v == null ? null : v.value;
	}

	public final long getNotNull(K k) {
		final Long v = get(k);
		return v == null ? 0 : v;
	}

	/**
	 * Set of available results for this counter, taken from a copy of the map.
	 * 
	 * @return entries of a copy of the counter
	 */
	public final Set<Map.Entry<K, Long>> entrySet() {
		return toMap().entrySet();

	}

	/**
	 * Counter as a new Map
	 * 
	 * @return Counter as a new Map
	 */
	public Map<K, Long> toMap() {
		final Map<K, Long> toreturn = new HashMap<K, Long>(map.size());
		for (Map.Entry<K, MutableLong> entry : map.entrySet()) {
			toreturn.put(entry.getKey(), entry.getValue().value);
		}
		return toreturn;
	}

	/**
	 * Counter as a new Map
	 * 
	 * @return Counter as a new Map with the values as Number
	 */
	public Map<K, Number> toMapNum() {
		final Map<K, Number> toreturn = new HashMap<K, Number>(map.size());
		toreturn.putAll(map);
		return toreturn;
	}

	/**
	 * Clear counter
	 */
	public void clear() {
		map.clear();
	}

	/**
	 * Count total number of occurrences never mind the key
	 * 
	 * @return Total number of occurrences never mind the key
	 */
	public long getTotal() {
		long total = 0;
		for (MutableLong count : map.values()) {
			if (count != null)
				total += count.longValue();
		}
		return total;
	}

	/**
	 * String. Default to sort by key.
	 */
	public String print() {
		return print(true);
	}

	/**
	 * One "key=count" line per entry.
	 * 
	 * @param sortByKey
	 *            sort by key if true, by count otherwise
	 * @return the printed counter
	 */
	public String print(boolean sortByKey) {
		final List<Map.Entry<K, MutableLong>> entries = new ArrayList<Map.Entry<K, MutableLong>>(
				map.entrySet());
		Collections.sort(entries, new Comparator<Map.Entry<K, MutableLong>>() {

			@Override
			public int compare(Map.Entry<K, MutableLong> o1,
					Map.Entry<K, MutableLong> o2) {
				if (sortByKey)
					return o1.getKey().compareTo(o2.getKey());
				else
					return o1.getValue().compareTo(o2.getValue());
			}
		});
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<K, MutableLong> e : entries) {
			sb.append(e.getKey()).append('=').append(e.getValue().longValue())
					.append('\n');
		}
		return sb.toString();
	}

	/**
	 * Set of all keys in the map
	 * 
	 * @return set of keys
	 */
	public Set<K> getKeys() {
		return map.keySet();
	}

}
