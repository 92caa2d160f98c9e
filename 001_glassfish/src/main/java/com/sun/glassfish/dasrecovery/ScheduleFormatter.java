/*
 * Collects schedules as rows of one ColumnFormatter table with localized headings, one row for
 * each formatSchedule call, and toString renders every row added so far. Callers can add many rows
 * and then print once.
 */
package com.sun.glassfish.dasrecovery;

import com.sun.enterprise.admin.util.ColumnFormatter;
import com.sun.enterprise.universal.i18n.LocalStringsImpl;

public class ScheduleFormatter {
    
    private static final LocalStringsImpl strings = new LocalStringsImpl(ScheduleFormatter.class);
        
    /**
     * Field initializers run before the constructor body, so these headings are set when the
     * constructor builds the table.
     */
    private final String NAME = strings.get("schedule.list.nameofschedule");                                
    private final String SECOND = strings.get("schedule.list.second");                                
    private final String MINUTE = strings.get("schedule.list.minute");                                
    private final String HOUR = strings.get("schedule.list.hour");                                
    private final String DAY_OF_WEEK = strings.get("schedule.list.dayofweek");                                
    private final String DAY_OF_MONTH = strings.get("schedule.list.dayofmonth");                                
    private final String MONTH_OF_YEAR = strings.get("schedule.list.monthofyear");                                
    private final String YEAR = strings.get("schedule.list.year");                                
           
    /**
     * Rows accumulate in this formatter for the life of the instance.
     */
    public ColumnFormatter cf;
        
    public ScheduleFormatter() {
        // The headings put day of week before day of month, unlike Schedule's attribute order, so
        // the row array in formatSchedule has to follow the same order.
        String[] headings = { NAME, 
                              SECOND, 
                              MINUTE,
                              HOUR,
                              DAY_OF_WEEK,
                              DAY_OF_MONTH,
                              MONTH_OF_YEAR,
                              YEAR
                            };
        cf = new ColumnFormatter(headings);        
    }
    
    public void formatSchedule(Schedule sched) {
        // A null schedule adds no row, so the table is left unchanged.
        if (sched == null) {
            return;
        }
        cf.addRow(new Object[] {
                                sched.getName(), 
                                sched.getSecond(),
                                sched.getMinute(),
                                sched.getHour(),
                                sched.getDayOfWeek(),
                                sched.getDayOfMonth(),
                                sched.getMonth(),
                                sched.getYear()
                              });

    }
    
    @Override
    public String toString() {
        return cf.toString();
    }
    
}
