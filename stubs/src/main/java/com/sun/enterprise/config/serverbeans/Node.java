/*
 * Stand-in for the host server's Node config bean: a plain holder of one node's name, host,
 * install dir, type (SSH or CONFIG) and flags.
 */
package com.sun.enterprise.config.serverbeans;

public class Node {

    private final String name;
    private final String nodeHost;
    private final String installDir;
    private final String type;
    private final boolean inUse;
    private final boolean defaultLocal;

    public Node(String name, String nodeHost, String installDir, String type, boolean inUse,
            boolean defaultLocal) {
        this.name = name;
        this.nodeHost = nodeHost;
        this.installDir = installDir;
        this.type = type;
        this.inUse = inUse;
        this.defaultLocal = defaultLocal;
    }

    public String getName() {
        return name;
    }

    public String getNodeHost() {
        return nodeHost;
    }

    public String getInstallDir() {
        return installDir;
    }

    public String getType() {
        return type;
    }

    public boolean nodeInUse() {
        return inUse;
    }

    public boolean isDefaultLocalNode() {
        return defaultLocal;
    }
}
