/*
 * DAS-only admin command that pushes the admin server's host and port to remote nodes by running
 * update-admin-server-local-coordinates on each node through NodeRunner. execute first fills a
 * missing host from a system property and a missing port from the helper built in postConstruct.
 * It then handles either the one named node or every injected node, skipping nodes not in use and
 * the default local node. For each node, validateNode and then updateSingleNode write an exit code
 * and message into the shared ActionReport, which execute reads right after each call. In the
 * all-nodes case, per-node results are tallied into a final SUCCESS, WARNING or FAILURE.
 */
package com.sun.glassfish.dasrecovery;

import com.sun.enterprise.config.serverbeans.Node;
import com.sun.enterprise.config.serverbeans.Nodes;
import com.sun.enterprise.universal.i18n.LocalStringsImpl;
import com.sun.enterprise.universal.process.ProcessManagerException;
import com.sun.enterprise.util.StringUtils;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.glassfish.api.ActionReport;
import org.glassfish.api.I18n;
import org.glassfish.api.Param;
import org.glassfish.api.admin.AdminCommand;
import org.glassfish.api.admin.AdminCommandContext;
import org.glassfish.api.admin.CommandLock;
import org.glassfish.api.admin.ExecuteOn;
import org.glassfish.api.admin.RuntimeType;
import org.glassfish.api.admin.SSHCommandExecutionException;
import org.glassfish.cluster.ssh.connect.NodeRunner;
import org.jvnet.hk2.annotations.Inject;
import org.jvnet.hk2.annotations.Scoped;
import org.jvnet.hk2.annotations.Service;
import org.jvnet.hk2.component.Habitat;
import org.jvnet.hk2.component.PerLookup;
import org.jvnet.hk2.component.PostConstruct;

@Service(name = "update-admin-server-coordinates")
@ExecuteOn(value = {RuntimeType.DAS})
@Scoped(PerLookup.class)
@CommandLock(CommandLock.LockType.NONE)
@I18n("update.coords.command")

public class UpdateServerCoordsCommand implements AdminCommand, PostConstruct {

    // Result of validateNode; execute only tests for NOERROR, and the other values name which
    // check failed.
    private enum NodeValidation { NOERROR, NOEXIST, NOHOST, NOHOME };

    @I18n("update.coords.adminhost")
    @Param(name = "adminhost", optional = true)
    private String adminHost;
    @Param(name = "adminport", optional = true)
    private String adminPort;
    @I18n("update.coords.nodename")
    @Param(optional = true, primary = true)
    private String nodeName;
    @I18n("update.coords.verbose")
    @Param(name = "long", shortName = "l", optional = true, defaultValue = "false")
    private boolean verbose;
    // Used to separate the per-node error texts and the summary lines in the multi-node report.
    private static final String NL = System.getProperty("line.separator");
    @Inject
    Logger logger;
    @Inject
    Habitat habitat;
    @Inject
    Node[] nodeList;
    @Inject
    private Nodes nodes;

    // Needed in execute only when --adminport is omitted, to read the DAS admin port.
    private UpdateServerCoordsHelper uscHelper;
    private final static LocalStringsImpl strings =
            new LocalStringsImpl(UpdateServerCoordsCommand.class);

    /*
     * PostConstruct to come up after injection
     */
    public void postConstruct() {
        // Built here rather than in a field initializer because habitat is filled in by injection
        // after the constructor runs.
        uscHelper = new UpdateServerCoordsHelper(habitat);
    }

    /**
     * Execute the update-admin-server-coordinates command to modify the config
     * files at each named (or unspecified/all) remote node.  For those nodes with
     * problems, provide some diagnostics to help adjust.
     */
    public void execute(AdminCommandContext context) {

        final ActionReport report = context.getActionReport();

        // Get the default DAS host
        final String dasHost = System.getProperty("com.sun.aas.hostName");

        // Determine DAS hostname
        if (!StringUtils.ok(adminHost)) {
            logger.info("--adminhost not provided. Using DAS host: " + dasHost);
            adminHost = dasHost;
        } else {
            logger.fine("--adminhost is: " + adminHost);
        }

        // Use the admin port of the DAS
        if (!StringUtils.ok(adminPort)) {
            // The admin port of the config named "server" is taken as the DAS port; it is turned
            // into a string because it is passed as a command argument.
            int dasPort = uscHelper.getAdminPort("server");
            logger.info("--adminport not provided. Using DAS port: "
                    + Integer.toString(dasPort));
            adminPort = Integer.toString(dasPort);
        } else {
            logger.fine("--adminport is: " + adminPort);
        }

        if (StringUtils.ok(nodeName)) {
            // Single node specified on command line
            if (validateNode(report, nodeName) == NodeValidation.NOERROR) {
                updateSingleNode(report, nodeName, adminHost, adminPort);
                // updateSingleNode always sets the exit code, so this reads the result of the node
                // just run.
                if (report.getActionExitCode() != ActionReport.ExitCode.SUCCESS) {
                    final String errMsg = strings.get("update.coords.failed", nodeName);
                    final String msg = report.getMessage();
                    // just append the message and report it
                    report.setMessage(errMsg + "\n" + msg);
                    logger.severe(errMsg);  // make it explicit it didn't work
                } else if (verbose) {
                    // Without --long, a success leaves the report message as the node run left it.
                    report.setMessage(strings.get("update.coords.succeeded", nodeName));
                }
            } else {
                // error occurred in validateNode
                final String errMsg = strings.get("update.coords.failed", nodeName);
                final String msg = report.getMessage();
                // just append the message and report it
                report.setMessage(errMsg + "\n" + msg);
                logger.severe(errMsg);  // make it explicit it didn't work
            }
        } else {
            // Loop through all registered nodes using database from DAS
            StringBuilder output = new StringBuilder();
            StringBuilder errorOutput = new StringBuilder();
            StringBuilder failedNodeNames = new StringBuilder();
            StringBuilder succeededNodeNames = new StringBuilder();
            boolean failureOccurred = false;

            for (Node node : nodeList) {
                // The nodeName field is overwritten on each pass, so after the loop it holds the
                // last node examined.
                nodeName = node.getName();

                // ignore nodes where no instances are right now
                if (!node.nodeInUse()) {
                    logger.info("update-admin-server-coordinates: Ignoring node with no server instances: " + nodeName);
                    continue;
                }

                // ignore the default local node
                if (node.isDefaultLocalNode()) {
                    logger.info("update-admin-server-coordinates: Ignoring local node: " + nodeName);
                    continue;
                }

                // validate remote node
                if (validateNode(report, nodeName) == NodeValidation.NOERROR) {
                    updateSingleNode(report, nodeName, adminHost, adminPort);
                }
                if (report.getActionExitCode() != ActionReport.ExitCode.SUCCESS) {
                    failureOccurred = true;
                    // Names are space-separated with a trailing space, and each failed node's
                    // report message is kept for the final output.
                    failedNodeNames.append(nodeName).append(" ");
                    errorOutput.append(NL).append(report.getMessage()).append(NL);
                }

                // keep successful node names too for output
                if (report.getActionExitCode() == ActionReport.ExitCode.SUCCESS) {
                    succeededNodeNames.append(nodeName).append(" ");
                }
            }

            // The code is reset here so the final result depends only on the tallies below and not
            // on the last node's code. With no eligible nodes, both lists stay empty, giving
            // SUCCESS with an empty message.
            report.setActionExitCode(ActionReport.ExitCode.SUCCESS);
            // Succeeded nodes are listed only with --long or when some node failed, so a mixed
            // outcome shows both lists.
            if (succeededNodeNames.length() > 0 && (verbose || failureOccurred)) {
                output.append(strings.get("update.coords.succeeded", succeededNodeNames));
                if (failureOccurred) {
                    output.append(NL);
                }
            }

            // A mixed outcome gives WARNING and all failures give FAILURE. Example: n1 succeeds
            // and n2 fails, so the result is WARNING, the message lists "n1 " and "n2 ", and n2's
            // error text is appended after a line break.
            if (failureOccurred) {
                output.append(strings.get("update.coords.faileds", failedNodeNames));
                if (succeededNodeNames.length() > 0) {
                    report.setActionExitCode(ActionReport.ExitCode.WARNING);
                } else {
                    report.setActionExitCode(ActionReport.ExitCode.FAILURE);
                }
                logger.warning(output.toString());
                logger.warning(errorOutput.toString());
                report.setMessage(output.toString() + NL + errorOutput.toString());
            } else {
                logger.info(output.toString());
                report.setMessage(output.toString());
            }
        }
    }

    /**
     * Validates the node is properly defined and usable
     * @param report where error goes
     * @param nodeName node to validate
     * @return NOERROR on success, otherwise the kind of problem found
     */
    private NodeValidation validateNode(final ActionReport report,
            final String nodeName) {
        String msg;
        // The checks run in a fixed order: existence, then host, then install directory. The first
        // problem found sets FAILURE plus a localized message and returns its own value, so at
        // most one problem is reported.
        final Node node = nodes.getNode(nodeName);

        if (node == null) {
            msg = strings.get("update.coords.nodenoname", nodeName);
            logger.info(msg);
            report.setMessage(msg);
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            return NodeValidation.NOEXIST;
        }

        if (!StringUtils.ok(node.getNodeHost())) {
            msg = strings.get("update.coords.nodenohost", nodeName);
            logger.info(msg);
            report.setMessage(msg);
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            return NodeValidation.NOHOST;
        }

        if (!StringUtils.ok(node.getInstallDir())) {
            msg = strings.get("update.coords.nodenoinstalldir", nodeName);
            logger.info(msg);
            report.setMessage(msg);
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            return NodeValidation.NOHOME;
        }

        return NodeValidation.NOERROR;
    }

    /**
     * Invoke the update-admin-server-local-coordinates command on specified
     * remote node.
     * @param report where output goes
     * @param nodeName remote node name from domain.xml
     * @param adminHost DAS host
     * @param adminPort DAS port
     */
    private void updateSingleNode(ActionReport report, String nodeName,
            String adminHost, String adminPort) {

        // The node is looked up again by name; execute calls this only after validateNode returned
        // NOERROR, so the node and its host are present here.
        final Node node = nodes.getNode(nodeName);
        final String nodeHost = node.getNodeHost();
        final NodeRunner nr = new NodeRunner(habitat, logger);
        final ArrayList<String> command = new ArrayList<String>();
        String msg = null;

        // The flag starts true so that every catch branch leaves it set; only a zero exit status
        // clears it.
        boolean failure = true;
        // The remote command line is the command name, then --adminhost and --adminport with their
        // values, then the node name as the operand.
        command.add("update-admin-server-local-coordinates");
        command.add("--adminhost");
        command.add(adminHost);
        command.add("--adminport");
        command.add(adminPort);
        command.add(nodeName);

        try {
            StringBuilder output = new StringBuilder();
            // The remote command's output is collected into output, and a nonzero status is
            // treated as failure, with that output and the last command run placed in the message.
            int status = nr.runAdminCommandOnNode(node, output, true, command);

            if (status != 0) {
                msg = strings.get("update.coords.localnode.failed",
                        nodeName, nodeHost,
                        output.toString().trim(),   // trim off extra cr from stdout
                        nr.getLastCommandRun());
                logger.warning(msg);
            } else {
                failure = false;
                logger.info(output.toString().trim());  //trim cr from stdout
            }

        } catch (SSHCommandExecutionException e) {

            // The report gets a short connect-failure message, while the detailed text, including
            // the command run and the SSH settings, goes only to the log.
            msg = strings.get("update.coords.ssh.bad.connect",
                    nodeName, nodeHost, e.getMessage());
            String detailedMsg = strings.get("update.coords.failed.ssh.details",
                    nodeName, nodeHost, e.getCommandRun(), e.getMessage(), e.getSSHSettings());
            logger.warning("update-admin-server-coordinates:" + detailedMsg);

        } catch (ProcessManagerException e) {

            // The logged text includes the last command run; msg is then replaced by a shorter
            // form for the report.
            msg = strings.get("update.coords.failed.local.details",
                    e.getMessage(),
                    nr.getLastCommandRun());
            logger.warning("update-admin-server-coordinates:" + msg);
            //try to make a nice output too!
            msg = strings.get("update.coords.failed.local.exception", e.getMessage());

        } catch (UnsupportedOperationException e) {
            // The report message here names the node and its host rather than the exception text.
            msg = strings.get("update.coords.failed.node.not.ssh", nodeName, nodeHost);
            logger.warning("update-admin-server-coordinates:" + msg);

        } catch (IllegalArgumentException e) {
            // The exception's own message is passed through unchanged to both the log and the
            // report.
            msg = e.getMessage();
            logger.warning("update-admin-server-coordinates:" + msg);
        }

        // Every path that leaves failure true has set msg in one of the branches above; exceptions
        // of other types are not caught and leave this method without touching the report.
        if (failure) {
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            report.setMessage(msg);
        } else {
            report.setActionExitCode(ActionReport.ExitCode.SUCCESS);
        }
    }
}
