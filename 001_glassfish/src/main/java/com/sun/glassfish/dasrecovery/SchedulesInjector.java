package com.sun.glassfish.dasrecovery;

import org.jvnet.hk2.annotations.Service;
import org.jvnet.hk2.config.NoopConfigInjector;

/**
 * Config injector for the <code>&lt;schedules&gt;</code> element in
 * domain.xml, a collection of <code>&lt;schedule&gt;</code> elements.
 */
@Service(name="schedules",metadata="target=com.sun.glassfish.dasrecovery.Schedules,<schedule>=collection:com.sun.glassfish.dasrecovery.Schedule")
public class SchedulesInjector extends NoopConfigInjector {
}
