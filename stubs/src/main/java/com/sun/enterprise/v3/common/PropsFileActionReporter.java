/* Stand-in for the host server's action reporter: a plain ActionReport. */
package com.sun.enterprise.v3.common;

import org.glassfish.api.ActionReport;

public class PropsFileActionReporter extends ActionReport {
}
