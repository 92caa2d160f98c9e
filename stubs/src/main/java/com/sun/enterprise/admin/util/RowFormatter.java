/* Stand-in for the host server's formatter of one record: headings down the side, values beside them. */
package com.sun.enterprise.admin.util;

public class RowFormatter {

    private final String[] headings;

    public RowFormatter(String[] headings) {
        this.headings = headings;
    }

    /** Returns the table with the values beside the headings, the headings padded to the widest. */
    public String addColumn(Object[] values) {
        int width = 0;
        for (String heading : headings) {
            width = Math.max(width, heading.length());
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < headings.length; i++) {
            sb.append(String.format("%-" + (width + 2) + "s%s", headings[i], values[i] == null ? "" : values[i]).trim()).append('\n');
        }
        return sb.substring(0, sb.length() - 1);
    }
}
