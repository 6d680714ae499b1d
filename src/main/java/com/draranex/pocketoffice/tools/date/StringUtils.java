/*
 * Treats null, empty and whitespace-only strings alike as empty, trimming before it checks the
 * length.
 */
package com.draranex.pocketoffice.tools.date;

public class StringUtils {
    public static boolean isEmpty(String instr){
        if(instr == null || instr.trim().length() ==0)
            return  true;
        else
            return  false;
    }
}
