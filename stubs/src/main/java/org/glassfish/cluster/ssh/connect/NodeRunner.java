/*
 * Stand-in for the host server's NodeRunner: runs an asadmin command "on" an SSH node by running
 * this machine's stand-in <installRoot>/bin/asadmin in its place, collecting its output. Nodes of
 * other types are not supported.
 */
package org.glassfish.cluster.ssh.connect;

import com.sun.enterprise.config.serverbeans.Node;
import com.sun.enterprise.universal.process.ProcessManagerException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.glassfish.api.admin.SSHCommandExecutionException;
import org.jvnet.hk2.component.Habitat;

public class NodeRunner {

    private final Logger logger;
    private String lastCommandRun;

    /**
     * The habitat goes unused here, unlike the host server's NodeRunner, which looks its services
     * up in it.
     */
    public NodeRunner(Habitat habitat, Logger logger) {
        this.logger = logger;
    }

    public String getLastCommandRun() {
        return lastCommandRun;
    }

    /**
     * waitForReaderThreads is ignored here: the output is always read to its end before waitFor,
     * unlike the host server's NodeRunner, which lets the caller choose.
     */
    public int runAdminCommandOnNode(Node node, StringBuilder output,
            boolean waitForReaderThreads, List<String> command)
            throws SSHCommandExecutionException, ProcessManagerException {
        if (!"SSH".equals(node.getType())) {
            throw new UnsupportedOperationException("Node is not of type SSH: " + node.getName());
        }
        lastCommandRun = "asadmin " + String.join(" ", command);
        List<String> fullCommand = new ArrayList<String>();
        fullCommand.add(new File(System.getProperty("com.sun.aas.installRoot"), "bin/asadmin").getPath());
        fullCommand.addAll(command);
        ProcessBuilder pb = new ProcessBuilder(fullCommand).redirectErrorStream(true);
        String instanceRoot = System.getProperty("com.sun.aas.instanceRoot");
        if (instanceRoot != null) {
            pb.environment().put("AS_INSTANCE_ROOT", instanceRoot);
        }
        logger.fine("Running on node " + node.getName() + ": " + lastCommandRun);
        try {
            Process process = pb.start();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(bytes);
            }
            output.append(bytes.toString());
            return process.waitFor();
        } catch (IOException e) {
            throw new SSHCommandExecutionException(e.getMessage(), e, lastCommandRun,
                    "host=" + node.getNodeHost() + " installdir=" + node.getInstallDir());
        } catch (InterruptedException e) {
            throw new ProcessManagerException(e);
        }
    }
}
