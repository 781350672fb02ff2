// Stand-in for Jayes (served by no registry), written from its callers in models/
package org.eclipse.recommenders.jayes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A node of a BayesNet. Its probability table has one row per joint state of the parents (the
 * last parent varying fastest); each row is a distribution over this node's outcomes.
 */
public class BayesNode {
    private final String name;
    private List<BayesNode> parents = new ArrayList<>();
    private final List<String> outcomes = new ArrayList<>();
    private double[] probabilities = new double[0];

    BayesNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<BayesNode> getParents() {
        return parents;
    }

    public void setParents(List<BayesNode> parents) {
        this.parents = new ArrayList<>(parents);
    }

    public List<String> getOutcomes() {
        return outcomes;
    }

    public void addOutcome(String outcome) {
        outcomes.add(outcome);
    }

    public void addOutcomes(String... outcomes) {
        this.outcomes.addAll(Arrays.asList(outcomes));
    }

    public double[] getProbabilities() {
        return probabilities;
    }

    public void setProbabilities(double[] probabilities) {
        this.probabilities = probabilities;
    }

    /** Kotlin sees no property setter in a varargs method, hence this overload next to the one above. */
    public void setProbabilities(double first, double... rest) {
        probabilities = new double[rest.length + 1];
        probabilities[0] = first;
        System.arraycopy(rest, 0, probabilities, 1, rest.length);
    }

    @Override
    public String toString() {
        return name;
    }
}
