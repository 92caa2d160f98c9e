package com.sun.glassfish.dasrecovery;

import static org.junit.Assert.assertTrue;

import org.glassfish.standin.Das;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts a stand-in DAS with a fresh domain folder for each test and runs command lines on it.
 */
public abstract class StandInDasTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Das das;

    @Before
    public void startDas() throws Exception {
        System.setProperty("com.sun.aas.instanceRoot", folder.newFolder("domain1").getPath());
        das = new Das();
    }

    @After
    public void stopDas() {
        das.stop();
    }

    /** Runs the line and checks that asadmin's last line gives the outcome, then returns all of it. */
    String run(String line, String outcome) {
        String out = das.run(line);
        assertTrue(line + " gave: " + out, out.endsWith(outcome + ".\n"));
        return out;
    }

    String ok(String line) {
        return run(line, "executed successfully");
    }

    String fails(String line) {
        return run(line, "failed");
    }
}
