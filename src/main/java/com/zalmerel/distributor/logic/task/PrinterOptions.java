package com.zalmerel.distributor.logic.task;

/**
 * Plain-text pieces for the thermal printer ticket.
 */
public class PrinterOptions {

    /**
     * 32 columns, the width of a 58 mm roll in the printer's default font.
     */
    private static final int LINE_WIDTH = 32;

    public String newLine() {
        return "\r\n";
    }

    /**
     * A dashed rule across the paper, without a line end.
     */
    public String addLineSeparator() {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < LINE_WIDTH; i++) {
            line.append('-');
        }
        return line.toString();
    }
}
