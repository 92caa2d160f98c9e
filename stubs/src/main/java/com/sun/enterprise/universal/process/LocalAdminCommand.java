/*
 * Stand-in for the host server's LocalAdminCommand: runs <installRoot>/bin/asadmin with the given
 * command and arguments as a child process, its output going to this process's, and returns its
 * exit status.
 */
package com.sun.enterprise.universal.process;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalAdminCommand {

    private final List<String> command = new ArrayList<String>();

    public LocalAdminCommand(String name, String... args) {
        command.add(new File(System.getProperty("com.sun.aas.installRoot"), "bin/asadmin").getPath());
        command.add(name);
        command.addAll(Arrays.asList(args));
    }

    public int execute() throws ProcessManagerException {
        ProcessBuilder pb = new ProcessBuilder(command).inheritIO();
        String instanceRoot = System.getProperty("com.sun.aas.instanceRoot");
        if (instanceRoot != null) {
            pb.environment().put("AS_INSTANCE_ROOT", instanceRoot);
        }
        try {
            return pb.start().waitFor();
        } catch (IOException e) {
            throw new ProcessManagerException(e);
        } catch (InterruptedException e) {
            throw new ProcessManagerException(e);
        }
    }
}
