// Stand-in for Jayes (served by no registry), written from its callers in models/
package org.eclipse.recommenders.jayes.inference.jtree;

import org.eclipse.recommenders.jayes.util.triangulation.MinDegree;

/** Carries the elimination heuristic that JunctionTreeAlgorithm uses. */
public class JunctionTreeBuilder {
    final MinDegree heuristic;

    private JunctionTreeBuilder(MinDegree heuristic) {
        this.heuristic = heuristic;
    }

    public static JunctionTreeBuilder forHeuristic(MinDegree heuristic) {
        return new JunctionTreeBuilder(heuristic);
    }
}
