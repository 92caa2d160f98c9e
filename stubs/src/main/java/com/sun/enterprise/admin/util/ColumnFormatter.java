/* Stand-in for the host server's table formatter: headings across the top and a row per addRow. */
package com.sun.enterprise.admin.util;

import java.util.ArrayList;
import java.util.List;

public class ColumnFormatter {

    private final String[] headings;
    private final List<Object[]> rows = new ArrayList<>();

    public ColumnFormatter(String[] headings) {
        this.headings = headings;
    }

    public void addRow(Object[] row) {
        rows.add(row);
    }

    /** Each column is padded to its widest cell, with two spaces between columns. */
    @Override
    public String toString() {
        int[] widths = new int[headings.length];
        List<Object[]> all = new ArrayList<>();
        all.add(headings);
        all.addAll(rows);
        for (Object[] row : all) {
            for (int i = 0; i < widths.length; i++) {
                widths[i] = Math.max(widths[i], String.valueOf(row[i]).length());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Object[] row : all) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < widths.length; i++) {
                line.append(String.format("%-" + (widths[i] + 2) + "s", row[i]));
            }
            sb.append(line.toString().trim()).append('\n');
        }
        return sb.substring(0, sb.length() - 1);
    }
}
