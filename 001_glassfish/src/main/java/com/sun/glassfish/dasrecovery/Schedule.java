/*
 * A named config bean for one schedule, with seven string time fields from second to year. Their
 * defaults, 0, 0, 0 and "*" for the rest, match the daily schedule that DomainBackupService seeds.
 * REST POST and DELETE on this bean are redirected to the create-schedule and delete-schedule
 * commands.
 */
package com.sun.glassfish.dasrecovery;

import javax.validation.Payload;
import javax.validation.constraints.Pattern;

import org.glassfish.api.admin.RestRedirect;
import org.glassfish.api.admin.RestRedirects;
import org.glassfish.api.admin.config.Named;
import org.jvnet.hk2.config.Attribute;
import org.jvnet.hk2.config.ConfigBeanProxy;
import org.jvnet.hk2.config.Configured;

@Configured

@RestRedirects({
    @RestRedirect(opType = RestRedirect.OpType.POST, commandName = "create-schedule"),
    @RestRedirect(opType = RestRedirect.OpType.DELETE, commandName = "delete-schedule")
})
public interface Schedule extends ConfigBeanProxy, Named, Payload {
    
    // The name must start with a letter, digit or underscore and may go on with letters, digits,
    // '-', '_', '.' or ';'. For example "night-1.a" passes and "-x" fails.
    @Pattern(regexp="[\\p{L}\\p{N}_][\\p{L}\\p{N}\\-_\\.;]*", 
                                message="{schedule.create.name.pattern}", 
                                payload=Schedule.class)
    public String getName();
    
    // The fields are strings so they can hold values such as "*" and "Sun" as well as numbers.
    @Attribute (defaultValue = "0")
    public String getSecond();
    public void setSecond(String second);
    
    @Attribute (defaultValue = "0")
    public String getMinute();
    public void setMinute(String minute);
    
    @Attribute (defaultValue = "0")
    public String getHour();
    public void setHour(String hour);
    
    @Attribute (defaultValue = "*")
    public String getDayOfMonth();
    public void setDayOfMonth(String dayOfMonth);
    
    @Attribute (defaultValue = "*")
    public String getMonth();
    public void setMonth(String month);
    
    @Attribute (defaultValue = "*")
    public String getDayOfWeek();
    public void setDayOfWeek(String dayOfWeek);
     
    @Attribute (defaultValue = "*")
    public String getYear();
    public void setYear(String year);
}
