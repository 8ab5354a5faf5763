/*
 * Static text helpers for printed output: numbers with two decimals and descriptions cut to one
 * line.
 */
package com.zalmerel.distributor.printer;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class Utility {
    /**
     * Sets the JVM default locale to English as a side effect, then formats with at least one
     * integer digit and exactly two decimals. For example, 5 gives "5.00" and 3.456 gives "3.46".
     */
    public static String doubleFormatter(double number){
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        NumberFormat formatter = new DecimalFormat("#0.00");
        String formattedNumber = formatter.format(number);
        return formattedNumber;
    }

    /**
     * Collapses whitespace and keeps the first charPerLine characters. It appends "..." plus a
     * space and CRLF whenever anything remains, even if nothing was cut. "a  b c" with 3 gives "a
     * b... \r\n"; blank input gives "".
     */
    public static String newText(String text1, Integer charPerLine) {

        int iText = 0;
        StringBuffer tmp = new StringBuffer();

        List<String> strings = new ArrayList<>();

        String text = StringUtils.normalizeSpace(text1);

        for (int i = 0; i < text.length(); i++) {

            if (iText < charPerLine) {
                tmp.append(text.charAt(i));
                iText++;
            }
        }
        if (tmp.length() > 0) {
            tmp.append("...");
            tmp.append(" \r\n");
            strings.add(tmp.toString());
        }

        return TextUtils.join("", strings);
    }
}
