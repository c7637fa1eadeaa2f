/*
 * Lists every k-element combination of the indexes 0..n-1 by backtracking, in lexicographic order.
 */
package fr.dorrinia.dlweb.utils;

import java.util.ArrayList;
import java.util.List;

public class MathUtils {

    // Every k-element subset of the indexes 0..n-1, each an ascending list.
    public static List<List<Integer>> combinations (int k, int n) {
        final List<List<Integer>> toreturn = new ArrayList<List<Integer>>();
        combinations(k, n, 0, new ArrayList<Integer>(), toreturn);
        return toreturn;
    }

    /**
     * Each call extends current with indexes from start upward and removes the last one after
     * recursing, so one list is shared across the whole search and copied into the results. For
     * k=2, n=3 the results are [0,1], [0,2], [1,2]. k=0 gives one empty list, and k>n gives none.
     */
    private static void combinations (int k, int n, int start, List<Integer> current, List<List<Integer>> toreturn) {
        if (current.size() == k) {
            toreturn.add(new ArrayList<Integer>(current));
            return;
        }
        for (int i = start; i < n; i++) {
            current.add(i);
            combinations(k, n, i + 1, current, toreturn);
            current.remove(current.size() - 1);
        }
    }
}
