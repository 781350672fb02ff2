// Stand-in for Jayes (served by no registry), written from its callers in models/
package org.eclipse.recommenders.jayes.io.jbif;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.recommenders.jayes.BayesNet;
import org.eclipse.recommenders.jayes.BayesNode;

/**
 * Reads a BayesNet from a UTF-8 text format of this stand-in's own, for example:
 * <pre>
 * # a comment line; blank lines are ignored
 * node root
 * outcomes a b c
 * probabilities 0.5 0.3 0.2
 *
 * node enclose:get
 * outcomes F T
 * parents root
 * probabilities 0.9 0.1  0.2 0.8  0.5 0.5
 * </pre>
 * One block per node: {@code node <name>}, {@code outcomes <o1> <o2> ...}, optionally
 * {@code parents <p1> <p2> ...} (nodes declared earlier in the file), and
 * {@code probabilities <numbers...>}, each on one line. Tokens are separated by whitespace;
 * names and outcomes contain none. The probabilities are the node's whole table: one row per joint
 * state of the parents, the last parent varying fastest, each row a distribution over the node's
 * outcomes. A malformed file throws an IOException naming the line.
 */
public class JayesBifReader {
    private final InputStream stream;

    public JayesBifReader(InputStream stream) {
        this.stream = stream;
    }

    public BayesNet read() throws IOException {
        BayesNet net = new BayesNet();
        Map<String, BayesNode> byName = new HashMap<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        BayesNode node = null;
        int lineNumber = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            lineNumber++;
            String[] tokens = line.trim().split("\\s+");
            if (tokens[0].isEmpty() || tokens[0].startsWith("#")) {
                continue;
            }
            List<String> args = Arrays.asList(tokens).subList(1, tokens.length);
            if (tokens[0].equals("node")) {
                check(node, lineNumber);
                if (args.size() != 1 || byName.containsKey(args.get(0))) {
                    throw error(lineNumber, "expected one new node name");
                }
                node = net.createNode(args.get(0));
                byName.put(node.getName(), node);
                continue;
            }
            if (node == null) {
                throw error(lineNumber, "expected 'node <name>' first");
            }
            switch (tokens[0]) {
                case "outcomes":
                    node.addOutcomes(args.toArray(new String[0]));
                    break;
                case "parents":
                    List<BayesNode> parents = new ArrayList<>();
                    for (String name : args) {
                        BayesNode parent = byName.get(name);
                        if (parent == null || parent == node) {
                            throw error(lineNumber, "unknown parent " + name);
                        }
                        parents.add(parent);
                    }
                    node.setParents(parents);
                    break;
                case "probabilities":
                    double[] probabilities = new double[args.size()];
                    try {
                        for (int i = 0; i < probabilities.length; i++) {
                            probabilities[i] = Double.parseDouble(args.get(i));
                        }
                    } catch (NumberFormatException e) {
                        throw error(lineNumber, e.getMessage());
                    }
                    node.setProbabilities(probabilities);
                    break;
                default:
                    throw error(lineNumber, "unknown keyword " + tokens[0]);
            }
        }
        check(node, lineNumber);
        return net;
    }

    /** Checks that the block just ended has outcomes and a table of the right size. */
    private static void check(BayesNode node, int lineNumber) throws IOException {
        if (node == null) {
            return;
        }
        int size = node.getOutcomes().size();
        for (BayesNode parent : node.getParents()) {
            size *= parent.getOutcomes().size();
        }
        if (size == 0 || node.getProbabilities().length != size) {
            throw error(lineNumber, "node " + node.getName() + " needs outcomes and " + size + " probabilities");
        }
    }

    private static IOException error(int lineNumber, String message) {
        return new IOException("line " + lineNumber + ": " + message);
    }
}
