/*
 * Holds a configured list of named schedule elements and a by-name lookup whose body is the static
 * method in Duck, which the DuckTyped interface method delegates to with this instance as the
 * first argument. The lookup returns null when the name or the collection is null, or when no
 * entry matches.
 */
package com.sun.glassfish.dasrecovery;

import java.util.List;

import org.glassfish.api.admin.config.ConfigExtension;
import org.jvnet.hk2.config.Configured;
import org.jvnet.hk2.config.DuckTyped;
import org.jvnet.hk2.config.Element;

@Configured
public interface Schedules extends ConfigExtension  {
    
    @Element("schedule")
    List<Schedule> getSchedules();
    
    /**
     * Gets the schedule from within this instance by name
     * @param name
     * @return the schedule named <code>name</code>
     */
    @DuckTyped
    Schedule getScheduleByName(String name);


    public static class Duck {
        public static Schedule getScheduleByName(Schedules scheds, String name) {
            if (name == null || scheds == null) {
                return null;
            }

            // This is a linear scan, so if two schedules share a name the first one in list order
            // is returned.
            for (Schedule sched : scheds.getSchedules()) {
                if (sched.getName().equals(name)) {
                    return sched;
                }
            }

            return null;
        }
    }
}
