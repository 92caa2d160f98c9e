/*
 * Stand-in for the host server's Nodes config bean: the domain's nodes, looked up by name, read
 * from a text file of lines name|host|install dir|type|in use|default local ('#' starts a comment
 * line).
 */
package com.sun.enterprise.config.serverbeans;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Nodes {

    private final Node[] nodes;

    public Nodes(Node[] nodes) {
        this.nodes = nodes;
    }

    public static Nodes read(File file) throws IOException {
        List<Node> list = new ArrayList<Node>();
        for (String line : Files.readAllLines(file.toPath())) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            // -1 keeps an empty install dir as "".
            String[] f = line.split("\\|", -1);
            list.add(new Node(f[0], f[1], f[2], f[3], Boolean.parseBoolean(f[4]),
                    Boolean.parseBoolean(f[5])));
        }
        return new Nodes(list.toArray(new Node[list.size()]));
    }

    public Node[] getNodeArray() {
        return nodes;
    }

    public Node getNode(String name) {
        for (Node node : nodes) {
            if (node.getName().equals(name)) {
                return node;
            }
        }
        return null;
    }
}
