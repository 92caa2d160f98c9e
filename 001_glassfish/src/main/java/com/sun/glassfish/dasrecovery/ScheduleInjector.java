package com.sun.glassfish.dasrecovery;

import org.jvnet.hk2.annotations.Service;
import org.jvnet.hk2.config.NoopConfigInjector;

/**
 * Config injector for a <code>&lt;schedule&gt;</code> element in
 * domain.xml. The name attribute is <code>required</code> and is
 * used as the key.
 */
@Service(name="schedule",metadata="target=com.sun.glassfish.dasrecovery.Schedule,@second=optional,@second=default:0,@second=datatype:java.lang.String,@second=leaf,@minute=optional,@minute=default:0,@minute=datatype:java.lang.String,@minute=leaf,@hour=optional,@hour=default:0,@hour=datatype:java.lang.String,@hour=leaf,@day-of-month=optional,@day-of-month=default:*,@day-of-month=datatype:java.lang.String,@day-of-month=leaf,@month=optional,@month=default:*,@month=datatype:java.lang.String,@month=leaf,@day-of-week=optional,@day-of-week=default:*,@day-of-week=datatype:java.lang.String,@day-of-week=leaf,@year=optional,@year=default:*,@year=datatype:java.lang.String,@year=leaf,@name=required,@name=datatype:java.lang.String,@name=leaf,key=@name,keyed-as=org.glassfish.api.admin.config.Named")
public class ScheduleInjector extends NoopConfigInjector {
}
