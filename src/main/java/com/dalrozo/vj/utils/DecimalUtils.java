/*
 * Turns a numeric string into text with exactly two decimals: "3.14159" gives "3.14" and "7" gives
 * "7.00", while unparsable or null input prints the stack trace and gives "0.00".
 */
package com.dalrozo.vj.utils;

import java.text.DecimalFormat;

public class DecimalUtils {
    public static String formatTwoDecimals(String num){
        try {
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0
        
        double d = Double.parseDouble(num);
        String filesize = df.format(d);                    
        return filesize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0.00";
    }
}
