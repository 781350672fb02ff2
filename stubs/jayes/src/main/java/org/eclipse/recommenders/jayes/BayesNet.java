// Stand-in for Jayes (served by no registry), written from its callers in models/
package org.eclipse.recommenders.jayes;

import java.util.ArrayList;
import java.util.List;

/** A Bayesian network: its nodes in creation order. */
public class BayesNet {
    private final List<BayesNode> nodes = new ArrayList<>();

    public List<BayesNode> getNodes() {
        return nodes;
    }

    public BayesNode createNode(String name) {
        BayesNode node = new BayesNode(name);
        nodes.add(node);
        return node;
    }
}
