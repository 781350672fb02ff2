// Stand-in for Jayes (served by no registry), written from its callers in models/
package org.eclipse.recommenders.jayes.util.triangulation;

import java.util.Map;
import java.util.Set;

/** Elimination heuristic: the variable with the fewest neighbours goes first. */
public class MinDegree {
    /** Picks, among the keys of the graph, the one with the fewest neighbours. */
    public <T> T select(Map<T, Set<T>> neighbours) {
        T best = null;
        int degree = Integer.MAX_VALUE;
        for (Map.Entry<T, Set<T>> e : neighbours.entrySet()) {
            if (e.getValue().size() < degree) {
                best = e.getKey();
                degree = e.getValue().size();
            }
        }
        return best;
    }
}
