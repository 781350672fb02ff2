// Stand-in for Jayes (served by no registry), written from its callers in models/
package org.eclipse.recommenders.jayes.inference.jtree;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.recommenders.jayes.BayesNet;
import org.eclipse.recommenders.jayes.BayesNode;
import org.eclipse.recommenders.jayes.util.triangulation.MinDegree;

/**
 * Exact inference by variable elimination: getBeliefs(node) is the posterior of each outcome of
 * the node given the evidence. Only the node, the observed nodes and their ancestors take part;
 * the others are eliminated in the order of the builder's heuristic.
 */
public class JunctionTreeAlgorithm {
    private JunctionTreeBuilder builder = JunctionTreeBuilder.forHeuristic(new MinDegree());
    private BayesNet network;
    private Map<BayesNode, String> evidence = new HashMap<>();
    private Map<BayesNode, Integer> index;
    private int[] card;

    public void setJunctionTreeBuilder(JunctionTreeBuilder builder) {
        this.builder = builder;
    }

    public BayesNet getNetwork() {
        return network;
    }

    /**
     * This stub's setNetwork only stores the network; the work is done in getBeliefs, which reads
     * the network and the builder on each call. Real Jayes builds its junction tree inside
     * setNetwork, with the builder set at that moment, so there setJunctionTreeBuilder must come
     * before setNetwork, while here the order does not matter.
     */
    public void setNetwork(BayesNet network) {
        this.network = network;
    }

    public Map<BayesNode, String> getEvidence() {
        return evidence;
    }

    public void setEvidence(Map<BayesNode, String> evidence) {
        this.evidence = new LinkedHashMap<>(evidence);
    }

    public double[] getBeliefs(BayesNode node) {
        // Indexed on every call, so outcomes added after setNetwork count too.
        List<BayesNode> nodes = network.getNodes();
        index = new HashMap<>();
        card = new int[nodes.size()];
        for (int i = 0; i < nodes.size(); i++) {
            index.put(nodes.get(i), i);
            card[i] = nodes.get(i).getOutcomes().size();
        }
        Map<Integer, Integer> observed = new HashMap<>();
        for (Map.Entry<BayesNode, String> e : evidence.entrySet()) {
            int state = e.getKey().getOutcomes().indexOf(e.getValue());
            if (state < 0) {
                throw new IllegalArgumentException("node " + e.getKey().getName() + " has no outcome " + e.getValue());
            }
            observed.put(index.get(e.getKey()), state);
        }
        int query = index.get(node);
        double[] beliefs = new double[card[query]];
        if (observed.containsKey(query)) {
            beliefs[observed.get(query)] = 1.0;
            return beliefs;
        }

        // The query, the observed nodes and their ancestors; every other node sums out to 1.
        Set<Integer> relevant = new HashSet<>();
        Deque<BayesNode> todo = new ArrayDeque<>(evidence.keySet());
        todo.add(node);
        while (!todo.isEmpty()) {
            BayesNode n = todo.pop();
            if (relevant.add(index.get(n))) {
                todo.addAll(n.getParents());
            }
        }

        List<Factor> factors = new ArrayList<>();
        Map<Integer, Set<Integer>> graph = new HashMap<>();
        for (int v : relevant) {
            BayesNode n = network.getNodes().get(v);
            int[] vars = new int[n.getParents().size() + 1];
            for (int i = 0; i < vars.length - 1; i++) {
                vars[i] = index.get(n.getParents().get(i));
            }
            vars[vars.length - 1] = v;
            Factor f = new Factor(vars, n.getProbabilities());
            for (int x : vars) {
                if (observed.containsKey(x)) {
                    f = reduce(f, x, observed.get(x));
                }
            }
            factors.add(f);
            for (int x : f.vars) {
                if (x != query) {
                    Set<Integer> neighbours = graph.computeIfAbsent(x, k -> new HashSet<>());
                    for (int y : f.vars) {
                        if (y != x) {
                            neighbours.add(y);
                        }
                    }
                }
            }
        }

        while (!graph.isEmpty()) {
            // The builder is read here on each query, so a builder swapped in after setNetwork
            // still changes the elimination order. In real Jayes it would only affect the next
            // setNetwork.
            int v = builder.heuristic.select(graph);
            Set<Integer> neighbours = graph.remove(v);
            for (int x : neighbours) {
                Set<Integer> s = graph.get(x);
                if (s != null) {
                    s.remove(v);
                    s.addAll(neighbours);
                    s.remove(x);
                }
            }
            Factor product = null;
            for (int i = factors.size() - 1; i >= 0; i--) {
                if (factors.get(i).contains(v)) {
                    Factor f = factors.remove(i);
                    product = product == null ? f : multiply(product, f);
                }
            }
            factors.add(sumOut(product, v));
        }

        Factor result = new Factor(new int[] {query}, new double[card[query]]);
        Arrays.fill(result.values, 1.0);
        for (Factor f : factors) {
            result = multiply(result, f);
        }
        double sum = 0;
        for (double p : result.values) {
            sum += p;
        }
        for (int i = 0; i < beliefs.length; i++) {
            beliefs[i] = result.values[i] / sum;
        }
        return beliefs;
    }

    /** A table over vars, the last variable varying fastest. */
    private static final class Factor {
        final int[] vars;
        final double[] values;

        Factor(int[] vars, double[] values) {
            this.vars = vars;
            this.values = values;
        }

        boolean contains(int v) {
            for (int x : vars) {
                if (x == v) {
                    return true;
                }
            }
            return false;
        }
    }

    private Factor multiply(Factor a, Factor b) {
        int[] vars = a.vars;
        for (int x : b.vars) {
            if (!a.contains(x)) {
                vars = Arrays.copyOf(vars, vars.length + 1);
                vars[vars.length - 1] = x;
            }
        }
        int[] ia = indexMap(vars, a.vars, 0);
        int[] ib = indexMap(vars, b.vars, 0);
        double[] values = new double[ia.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = a.values[ia[i]] * b.values[ib[i]];
        }
        return new Factor(vars, values);
    }

    private Factor sumOut(Factor f, int v) {
        int[] vars = without(f.vars, v);
        double[] values = new double[size(vars)];
        int[] into = indexMap(f.vars, vars, 0);
        for (int i = 0; i < into.length; i++) {
            values[into[i]] += f.values[i];
        }
        return new Factor(vars, values);
    }

    private Factor reduce(Factor f, int v, int state) {
        int[] vars = without(f.vars, v);
        int[] from = indexMap(vars, f.vars, state * stride(f.vars, v));
        double[] values = new double[from.length];
        for (int i = 0; i < from.length; i++) {
            values[i] = f.values[from[i]];
        }
        return new Factor(vars, values);
    }

    /**
     * For each joint state of vars (last varying fastest), the index into a table over scope;
     * variables of scope that vars lacks stay fixed at the given offset.
     */
    private int[] indexMap(int[] vars, int[] scope, int offset) {
        int[] strides = new int[vars.length];
        for (int k = 0; k < vars.length; k++) {
            strides[k] = stride(scope, vars[k]);
        }
        int[] result = new int[size(vars)];
        int[] digit = new int[vars.length];
        int at = offset;
        for (int i = 0; i < result.length; i++) {
            result[i] = at;
            for (int k = vars.length - 1; k >= 0; k--) {
                if (++digit[k] < card[vars[k]]) {
                    at += strides[k];
                    break;
                }
                digit[k] = 0;
                at -= strides[k] * (card[vars[k]] - 1);
            }
        }
        return result;
    }

    /** The stride of v in a table over scope, or 0 if scope lacks v. */
    private int stride(int[] scope, int v) {
        int stride = 1;
        for (int k = scope.length - 1; k >= 0; k--) {
            if (scope[k] == v) {
                return stride;
            }
            stride *= card[scope[k]];
        }
        return 0;
    }

    private int size(int[] vars) {
        int size = 1;
        for (int x : vars) {
            size *= card[x];
        }
        return size;
    }

    private static int[] without(int[] vars, int v) {
        int[] result = new int[vars.length - 1];
        int j = 0;
        for (int x : vars) {
            if (x != v) {
                result[j++] = x;
            }
        }
        return result;
    }
}
