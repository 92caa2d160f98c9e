/*
 * Stand-in for the host application server's domain administration server (DAS). It builds an
 * empty domain, starts the PostStartup services of the modules on the class path, and runs
 * asadmin-style command lines read from standard input until "exit" or the end of input.
 *
 * Settings (system properties): com.sun.aas.installRoot (the stubs folder, holding bin/asadmin and
 * nodes.txt), com.sun.aas.domainName (default domain1), com.sun.aas.instanceRoot (default
 * installRoot/domains/domainName), com.sun.aas.adminPort (the DAS admin port, default 4848) and
 * com.sun.aas.hostName (default this machine's name).
 */
package org.glassfish.standin;

import com.sun.enterprise.config.serverbeans.Config;
import com.sun.enterprise.config.serverbeans.Domain;
import com.sun.enterprise.config.serverbeans.Node;
import com.sun.enterprise.config.serverbeans.Nodes;
import com.sun.enterprise.config.serverbeans.Server;
import com.sun.enterprise.v3.common.PropsFileActionReporter;
import com.sun.logging.LogDomains;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.glassfish.api.ActionReport;
import org.glassfish.api.Param;
import org.glassfish.api.admin.AdminCommand;
import org.glassfish.api.admin.AdminCommandContext;
import org.glassfish.api.admin.AdminCommandLock;
import org.glassfish.api.admin.CommandLock;
import org.glassfish.api.admin.CommandRunner;
import org.glassfish.api.admin.ServerEnvironment;
import org.glassfish.internal.api.PostStartup;
import org.jvnet.hk2.component.Habitat;
import org.jvnet.hk2.config.ConfigBean;

public class Das implements CommandRunner {

    private final Habitat habitat = new Habitat();
    private final AdminCommandLock lock = new AdminCommandLock();

    public Das() throws IOException {
        String installRoot = System.getProperty("com.sun.aas.installRoot", new File("stubs").getAbsolutePath());
        String domainName = System.getProperty("com.sun.aas.domainName", "domain1");
        System.setProperty("com.sun.aas.installRoot", installRoot);
        if (System.getProperty("com.sun.aas.instanceRoot") == null) {
            System.setProperty("com.sun.aas.instanceRoot", new File(installRoot, "domains/" + domainName).getPath());
        }
        if (System.getProperty("com.sun.aas.hostName") == null) {
            String hostName = "localhost";
            try {
                hostName = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException e) {
                // a machine whose name does not resolve is the DAS host as localhost
            }
            System.setProperty("com.sun.aas.hostName", hostName);
        }
        // Builds only the DAS's server entry and one empty config, far less than the domain the
        // host server reads from its domain.xml.
        Domain domain = ConfigBean.create(Domain.class, null);
        domain.setName(domainName);
        Server server = ConfigBean.create(Server.class, null);
        server.setName("server");
        server.setAdminPort(System.getProperty("com.sun.aas.adminPort", "4848"));
        domain.getServers().add(server);
        // Nodes come from nodes.txt in the install root rather than from the domain configuration,
        // and a missing file makes the constructor throw an IOException.
        Nodes nodes = Nodes.read(new File(installRoot, "nodes.txt"));

        habitat.add(this);
        habitat.add(domain);
        habitat.addNamed("default-instance-name", ConfigBean.create(Config.class, null));
        habitat.add(new ServerEnvironment());
        habitat.add(lock);
        habitat.add(nodes);
        for (Node node : nodes.getNodeArray()) {
            habitat.add(node);
        }
        habitat.getAllByContract(PostStartup.class);
    }

    public Habitat getHabitat() {
        return habitat;
    }

    /**
     * The report and logger are ignored, so an unknown name just gives null with nothing in the
     * report, unlike the host server's runner, which records the failure there.
     */
    public AdminCommand getCommand(String commandName, ActionReport report, Logger logger) {
        return habitat.getComponent(AdminCommand.class, commandName);
    }

    /** Calls preDestroy on the services the host made. */
    public void stop() {
        habitat.preDestroy();
    }

    /** Runs one command line and returns what asadmin would print for it. */
    public String run(String line) {
        List<String> words = split(line);
        String name = words.get(0);
        ActionReport report = new PropsFileActionReporter();
        AdminCommand command = getCommand(name, report, null);
        if (command == null) {
            return "Command " + name + " not found.\nCommand " + name + " failed.\n";
        }
        CommandLock commandLock = command.getClass().getAnnotation(CommandLock.class);
        String refusal;
        if (lock.isSuspended() && (commandLock == null || commandLock.value() != CommandLock.LockType.NONE)) {
            refusal = "The domain is suspended: command " + name + " is not run.";
            if (lock.getLockMessage() != null && !lock.getLockMessage().isEmpty()) {
                refusal += " Reason: " + lock.getLockMessage();
            }
        } else {
            refusal = bind(command, words.subList(1, words.size()));
        }
        if (refusal != null) {
            return refusal + "\nCommand " + name + " failed.\n";
        }
        Class<?> c = command.getClass();
        command.execute(new AdminCommandContext(LogDomains.getLogger(c, c.getPackage().getName()), report));
        String message = report.getMessage();
        StringBuilder out = new StringBuilder(message == null || message.isEmpty() ? "" : message + "\n");
        switch (report.getActionExitCode()) {
            case SUCCESS: return out.append("Command " + name + " executed successfully.\n").toString();
            case WARNING: return out.append("Command " + name + " completed with warnings.\n").toString();
            default: return out.append("Command " + name + " failed.\n").toString();
        }
    }

    /** Sets the command's @Param fields from the words; returns why they are refused, or null. */
    private static String bind(AdminCommand command, List<String> words) {
        Map<String, Field> options = new HashMap<>();
        Field primary = null;
        List<Field> params = new ArrayList<>();
        for (Class<?> c = command.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Param param = field.getAnnotation(Param.class);
                if (param == null) {
                    continue;
                }
                params.add(field);
                if (param.primary()) {
                    primary = field;
                    continue;
                }
                options.put("--" + (param.name().isEmpty() ? field.getName() : param.name()).toLowerCase(), field);
                if (!param.alias().isEmpty()) {
                    options.put("--" + param.alias().toLowerCase(), field);
                }
                if (!param.shortName().isEmpty()) {
                    options.put("-" + param.shortName().toLowerCase(), field);
                }
            }
        }
        Map<Field, String> values = new LinkedHashMap<>();
        boolean operands = false;
        for (int i = 0; i < words.size(); i++) {
            String word = words.get(i);
            if (word.equals("--") && !operands) {
                operands = true;
                continue;
            }
            if (operands || !word.startsWith("-")) {
                if (primary == null || values.containsKey(primary)) {
                    return "Unexpected operand: " + word;
                }
                values.put(primary, word);
                continue;
            }
            int eq = word.indexOf('=');
            String option = eq < 0 ? word : word.substring(0, eq);
            Field field = options.get(option.toLowerCase());
            if (field == null) {
                return "Invalid option: " + option;
            }
            String value = eq < 0 ? null : word.substring(eq + 1);
            if (value == null && field.getType() == boolean.class) {
                value = "true";
            } else if (value == null) {
                if (i + 1 == words.size() || words.get(i + 1).startsWith("--")) {
                    return "Option " + option + " requires a value.";
                }
                value = words.get(++i);
            }
            values.put(field, value);
        }
        for (Field field : params) {
            Param param = field.getAnnotation(Param.class);
            if (!values.containsKey(field) && !param.defaultValue().isEmpty()) {
                values.put(field, param.defaultValue());
            } else if (!values.containsKey(field) && !param.optional()) {
                return param.primary() ? "The operand is required." : "Option --" + field.getName() + " is required.";
            }
        }
        try {
            for (Map.Entry<Field, String> e : values.entrySet()) {
                Field field = e.getKey();
                field.setAccessible(true);
                // Only String and boolean fields take values here; the host server also converts
                // parameters to numbers, files and property lists.
                field.set(command, field.getType() == boolean.class ? (Object) Boolean.parseBoolean(e.getValue()) : e.getValue());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /** Splits a line at white space, keeping what stands between quotes together. */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        char quote = 0;
        for (char ch : line.toCharArray()) {
            if (quote != 0 && ch == quote) {
                quote = 0;
            } else if (quote == 0 && (ch == '"' || ch == '\'')) {
                quote = ch;
                word = word == null ? new StringBuilder() : word;
            } else if (quote == 0 && Character.isWhitespace(ch)) {
                if (word != null) {
                    words.add(word.toString());
                }
                word = null;
            } else {
                word = (word == null ? new StringBuilder() : word).append(ch);
            }
        }
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }

    public static void main(String[] args) throws IOException {
        if (System.getProperty("java.util.logging.SimpleFormatter.format") == null) {
            System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
        }
        Das das = new Das();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        boolean prompt = System.console() != null;
        while (true) {
            if (prompt) {
                System.out.print("asadmin> ");
                System.out.flush();
            }
            String line = in.readLine();
            if (line == null || line.trim().equals("exit")) {
                break;
            }
            if (!line.trim().isEmpty()) {
                System.out.print(das.run(line.trim()));
                System.out.flush();
            }
        }
        das.stop();
        System.exit(0);
    }
}
