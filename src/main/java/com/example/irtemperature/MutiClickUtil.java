/*
 * Returns true for a call less than 3000 ms after the last accepted one; only accepted calls reset
 * the shared timestamp.
 */
package com.example.irtemperature;

public class MutiClickUtil {

    private static long lastClickTime;

    public static boolean isFastDoubleClick(){
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if(0 < timeD && timeD < 3000){
            return true;
        }
        lastClickTime = time;
        return false;
    }

}
