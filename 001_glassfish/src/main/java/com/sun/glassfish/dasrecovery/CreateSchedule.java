/*
 * Creates a named Schedule under the Schedules extension of the injected Config, creating that
 * container first if it is absent. Each time field, second through year, is optional and is stored
 * as the raw string the user gave. Before the Schedule is stored, every given field is run through
 * a TimerSchedule parser purely to reject malformed values. Only after the duplicate-name check
 * and that validation pass does a second ConfigSupport.apply transaction add the new entry. Each
 * failure reports a message with FAILURE and returns, so later steps never run.
 */
package com.sun.glassfish.dasrecovery;

import com.sun.enterprise.config.serverbeans.Config;
import com.sun.enterprise.universal.i18n.LocalStringsImpl;
import com.sun.enterprise.util.StringUtils;

import java.beans.PropertyVetoException;
import java.util.BitSet;

import org.glassfish.api.ActionReport;
import org.glassfish.api.I18n;
import org.glassfish.api.Param;
import org.glassfish.api.admin.AdminCommand;
import org.glassfish.api.admin.AdminCommandContext;
import org.glassfish.api.admin.ExecuteOn;
import org.glassfish.api.admin.RuntimeType;
import org.glassfish.api.admin.config.ModelBinding;
import org.jvnet.hk2.annotations.Inject;
import org.jvnet.hk2.annotations.Scoped;
import org.jvnet.hk2.annotations.Service;
import org.jvnet.hk2.component.Habitat;
import org.jvnet.hk2.component.PerLookup;
import org.jvnet.hk2.config.ConfigSupport;
import org.jvnet.hk2.config.SingleConfigCode;
import org.jvnet.hk2.config.TransactionFailure;

/**
 * A command to create a schedule.
 *
 */
@Service(name="create-schedule")
@ExecuteOn(RuntimeType.DAS)
@Scoped(PerLookup.class)
@I18n("schedule.create.command")
public class CreateSchedule implements AdminCommand {

    /**
     * Holds the Schedules extension; backup configs in the same Config refer to these schedules by
     * name.
     */
    @Inject(name="default-instance-name")
    Config config;

    @Inject
    private Habitat habitat;

    @Param(primary=true, optional=false) @I18n("schedule.create.name")
    private String name;

    @Param(optional=true) @I18n("schedule.create.second")
    @ModelBinding(type=Schedule.class, getterMethodName="getSecond")
    private String second;

    @Param(optional=true) @I18n("schedule.create.minute")
    @ModelBinding(type=Schedule.class, getterMethodName="getMinute")
    private String minute;

    @Param(optional=true) @I18n("schedule.create.hour")
    @ModelBinding(type=Schedule.class, getterMethodName="getHour")
    private String hour;

    /**
     * The alias lets the option be given as day-of-month.
     */
    @Param(alias="day-of-month", optional=true) @I18n("schedule.create.dayofmonth")
    @ModelBinding(type=Schedule.class, getterMethodName="getDayOfMonth")
    private String dayOfMonth;

    @Param(optional=true) @I18n("schedule.create.month")
    @ModelBinding(type=Schedule.class, getterMethodName="getMonth")
    private String month;

    @Param(alias="day-of-week", optional=true) @I18n("schedule.create.dayofweek")
    @ModelBinding(type=Schedule.class, getterMethodName="getDayOfWeek")
    private String dayOfWeek;

    @Param(optional=true) @I18n("schedule.create.year")
    @ModelBinding(type=Schedule.class, getterMethodName="getYear")
    private String year;

    private final static LocalStringsImpl strings =
    new LocalStringsImpl(CreateSchedule.class);


    public void execute(final AdminCommandContext context) {
        final ActionReport report = context.getActionReport();

        // Check first for the existence of the Schedules extension
        Schedules schedules =
                config.getExtensionByType(Schedules.class);

        // A missing container is created first in its own transaction, so it stays even if a later
        // step fails.
        if (schedules == null) {
            try {
                ConfigSupport.apply(new SingleConfigCode<Config>() {

                    public Object run(Config parent)
                            throws TransactionFailure {
                        Schedules child =
                                parent.createChild(Schedules.class);
                        parent.getContainers().add(child);
                        return child;
                    }
                }, config);
            } catch (TransactionFailure e) {
                report.setMessage(strings.get("schedule.create.createconfig.failure"));
                report.setActionExitCode(ActionReport.ExitCode.FAILURE);
                report.setFailureCause(e);
                return;
            }

            // Now reload it
            schedules =
                    config.getExtensionByType(Schedules.class);

            // Something is wrong - I just created it and it's not here...
            if (schedules == null) {
                report.setMessage(strings.get("schedules is null"));
                report.setActionExitCode(ActionReport.ExitCode.FAILURE);
                return;
            }
        } else {
            // Only an existing container can already hold this name, so the duplicate check is
            // needed on this branch alone.
            if (schedules.getScheduleByName(name) != null) {
                report.setMessage(strings.get("schedule.create.nameexists.failure", name));
                report.setActionExitCode(ActionReport.ExitCode.FAILURE);
                return;
            }
        }

        try {
            // Both objects are local and are discarded after the try block, so parsing here only
            // validates and its results are never stored.
            BitSet bits = new BitSet(60);
            TimerSchedule ts = new TimerSchedule();

            // Each field is parsed only when non-empty; day of month and year have their own
            // parsers, while the others all go through parseNumbersOrNames.
            if (StringUtils.ok(second))
                ts.parseNumbersOrNames(second, bits, 0, 60, true, "second");
            if (StringUtils.ok(minute))
                ts.parseNumbersOrNames(minute, bits, 0, 60, true, "minute");
            if (StringUtils.ok(hour))
                ts.parseNumbersOrNames(hour, bits, 0, 24, true, "hour");
            if (StringUtils.ok(dayOfMonth)) {
                ts.parseDaysOfMonth(dayOfMonth);
            }
            if (StringUtils.ok(month))
                ts.parseNumbersOrNames(month, bits, 1, 12, false, "month");
            if (StringUtils.ok(dayOfWeek)) {
                ts.parseNumbersOrNames(dayOfWeek, bits, 0, 7, false, "dayOfWeek");
            }
            if (StringUtils.ok(year))
                ts.parseYears(year);
        } catch (IllegalArgumentException e) {
            // This means some of our specs are invalid
            report.setMessage(e.getMessage());
            // Returning here adds no Schedule, though a container created above remains.
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            return;
        }

        try {
            // Second transaction on the container: only non-empty fields are set, so omitted ones
            // stay unset on the new Schedule.
            ConfigSupport.apply(new SingleConfigCode<Schedules>() {

                public Object run(Schedules param)
                        throws PropertyVetoException, TransactionFailure {
                    Schedule child =
                            param.createChild(Schedule.class);
                    if (StringUtils.ok(name)) child.setName(name);
                    if (StringUtils.ok(second)) child.setSecond(second);
                    if (StringUtils.ok(minute)) child.setMinute(minute);
                    if (StringUtils.ok(hour)) child.setHour(hour);
                    if (StringUtils.ok(dayOfMonth)) child.setDayOfMonth(dayOfMonth);
                    if (StringUtils.ok(month)) child.setMonth(month);
                    if (StringUtils.ok(dayOfWeek)) child.setDayOfWeek(dayOfWeek);
                    if (StringUtils.ok(year)) child.setYear(year);

                    // Appending to the container's list is what attaches the new Schedule to the
                    // config.
                    param.getSchedules().add(child);

                    return child;
                }
            }, schedules);
        } catch (TransactionFailure e) {
            // Reuses the container-creation message, with the exception attached as the failure
            // cause.
            report.setMessage(strings.get("schedule.create.createconfig.failure"));
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            report.setFailureCause(e);
            return;
        }

        report.setActionExitCode(ActionReport.ExitCode.SUCCESS);
    }

}
