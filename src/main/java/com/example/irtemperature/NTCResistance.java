/*
 * Converts between a temperature and a thermistor resistance using lookup tables of temperature
 * and resistance pairs, scaled by ratio. All state is static and shared, and setNTCGroup must be
 * called before any lookup, since NTC_ST_TR_MAPS stays null until then. getTemperature
 * interpolates linearly between neighbouring entries and extrapolates past either end.
 * getResitanceWithTemp returns the scaled resistance of the nearest table temperature.
 */
package com.example.irtemperature;

import android.util.Log;

public class NTCResistance {

    /* 温度与阻值对照表 */
    static double NTC_ST_TR_MAPS[][];
    /**
     * Four groups, each with 31 rows from 10 to 40 in steps of 1, with resistance falling as
     * temperature rises and equal to 100 at 25; both lookups rely on this ascending-temperature,
     * descending-resistance order.
     */
    static double[][][] NTC_RESITANCE_GROUPS = {
            {
                    { 10.00D, 198.78D },
                    { 11.00D, 189.52D },
                    { 12.00D, 180.74D },
                    { 13.00D, 172.42D },
                    { 14.00D, 164.52D },
                    { 15.00D, 157.03D },
                    { 16.00D, 149.93D },
                    { 17.00D, 143.18D },
                    { 18.00D, 136.77D },
                    { 19.00D, 130.69D },
                    { 20.00D, 124.91D },
                    { 21.00D, 119.41D },
                    { 22.00D, 114.19D },
                    { 23.00D, 109.22D },
                    { 24.00D, 104.50D },
                    { 25.00D, 100.00D },
                    { 26.00D, 95.72D },
                    { 27.00D, 91.65D },
                    { 28.00D, 87.77D },
                    { 29.00D, 84.08D },
                    { 30.00D, 80.56D },
                    { 31.00D, 77.20D },
                    { 32.00D, 74.01D },
                    { 33.00D, 70.96D },
                    { 34.00D, 68.05D },
                    { 35.00D, 65.28D },
                    { 36.00D, 62.63D },
                    { 37.00D, 60.10D },
                    { 38.00D, 57.69D },
                    { 39.00D, 55.39D },
                    { 40.00D, 53.19D } },
            {
                    { 10.00D, 198.71D },
                    { 11.00D, 189.72D },
                    { 12.00D, 181.19D },
                    { 13.00D, 173.07D },
                    { 14.00D, 165.35D },
                    { 15.00D, 157.98D },
                    { 16.00D, 150.96D },
                    { 17.00D, 144.26D },
                    { 18.00D, 137.85D },
                    { 19.00D, 131.72D },
                    { 20.00D, 125.86D },
                    { 21.00D, 120.24D },
                    { 22.00D, 114.86D },
                    { 23.00D, 109.70D },
                    { 24.00D, 104.75D },
                    { 25.00D, 100.00D },
                    { 26.00D, 95.624D },
                    { 27.00D, 91.506D },
                    { 28.00D, 87.577D },
                    { 29.00D, 83.845D },
                    { 30.00D, 80.299D },
                    { 31.00D, 76.926D },
                    { 32.00D, 73.718D },
                    { 33.00D, 70.665D },
                    { 34.00D, 67.759D },
                    { 35.00D, 64.991D },
                    { 36.00D, 62.355D },
                    { 37.00D, 59.842D },
                    { 38.00D, 57.446D },
                    { 39.00D, 55.161D },
                    { 40.00D, 52.980D } },

            {
                    { 10.00D, 201.178D },
                    { 11.00D, 191.638D },
                    { 12.00D, 182.603D },
                    { 13.00D, 174.045D },
                    { 14.00D, 165.937D },
                    { 15.00D, 158.251D },
                    { 16.00D, 150.965D },
                    { 17.00D, 144.054D },
                    { 18.00D, 137.498D },
                    { 19.00D, 131.277D },
                    { 20.00D, 125.372D },
                    { 21.00D, 119.764D },
                    { 22.00D, 114.439D },
                    { 23.00D, 109.379D },
                    { 24.00D, 104.571D },
                    { 25.00D, 100.00D },
                    { 26.00D, 95.654D },
                    { 27.00D, 91.520D },
                    { 28.00D, 87.587D },
                    { 29.00D, 83.845D },
                    { 30.00D, 80.282D },
                    { 31.00D, 76.890D },
                    { 32.00D, 73.659D },
                    { 33.00D, 70.582D },
                    { 34.00D, 67.649D },
                    { 35.00D, 64.854D },
                    { 36.00D, 62.189D },
                    { 37.00D, 59.647D },
                    { 38.00D, 57.223D },
                    { 39.00D, 54.910D },
                    { 40.00D, 52.703D } },

            {
                    { 10.00D, 199.200D },
                    { 11.00D, 189.884D },
                    { 12.00D, 181.056D },
                    { 13.00D, 172.688D },
                    { 14.00D, 164.754D },
                    { 15.00D, 157.229D },
                    { 16.00D, 150.090D },
                    { 17.00D, 143.314D },
                    { 18.00D, 136.883D },
                    { 19.00D, 130.775D },
                    { 20.00D, 124.973D },
                    { 21.00D, 119.461D },
                    { 22.00D, 114.222D },
                    { 23.00D, 109.241D },
                    { 24.00D, 104.505D },
                    { 25.00D, 100.00D },
                    { 26.00D, 95.713D },
                    { 27.00D, 91.633D },
                    { 28.00D, 87.749D },
                    { 29.00D, 84.050D },
                    { 30.00D, 80.527D },
                    { 31.00D, 77.171D },
                    { 32.00D, 73.972D },
                    { 33.00D, 70.922D },
                    { 34.00D, 68.014D },
                    { 35.00D, 65.241D },
                    { 36.00D, 62.595D },
                    { 37.00D, 60.071D },
                    { 38.00D, 57.661D },
                    { 39.00D, 55.360D },
                    { 40.00D, 53.164D } } };

    /**
     * Returns the current group array itself, so changes made through it alter later lookups.
     */
    static double[][] getNTCGoup() {
        return NTC_ST_TR_MAPS;
    }

    static double getResitanceWithTemp(double temp) {
        // Outside the table's temperature range the result is 0, not an extrapolated value.
        if (temp < NTC_ST_TR_MAPS[0][0])
            return 0;
        if (temp > NTC_ST_TR_MAPS[NTC_ST_TR_MAPS.length - 1][0])
            return 0;
        int i;
        for (i = 0; i < NTC_ST_TR_MAPS.length; i++) {
            // Accepts the first entry with temp - step/2 < T < temp + 3*step/2, which rounds temp
            // to the nearest table entry with halves going up: 24.4 picks 24, while 24.5 and 25.3
            // pick 25.
            if (StrictMath.abs(step/2 + temp - NTC_ST_TR_MAPS[i][0]) < step)
                break;
        }
        return ratio * NTC_ST_TR_MAPS[i][1];
    }

    /**
     * Width of the matching window in getResitanceWithTemp; it matches the 1-degree spacing of the
     * tables.
     */
    static double step = 1;

    /**
     * Wraps the index by the number of groups, so 5 selects group 1; index must not be negative,
     * since Java's % keeps the sign and -1 would throw ArrayIndexOutOfBoundsException.
     */
    static void setNTCGroup(int index) {
        index = index % (NTC_RESITANCE_GROUPS.length);
        NTC_ST_TR_MAPS = NTC_RESITANCE_GROUPS[index];
    }

    static void resetResitance(){
    }

    /**
     * Multiplies every table resistance in both conversions; at 1 the table values are used as
     * they are, and at 10 the 25-degree entry counts as 1000.
     */
    static double ratio = 1;
    static void setResitance(double ratio){
        NTCResistance.ratio = ratio;
    }

    static double ntc_index;

    static double getTemperature(double data) {
        int i;
        float temp = 0;
        Log.e("test111", "0  " + NTC_ST_TR_MAPS.length);
        // Finds the first entry whose scaled resistance is at or below data, which is the first
        // table temperature at or above the measured one. i stays 0 when data is at or above the
        // first entry, and reaches the table length when data is below the last.
        for (i = 0; i < NTC_ST_TR_MAPS.length; i++) {
            if (data >= ratio * NTC_ST_TR_MAPS[i][1]) {
                break;
            }
        }
        // 超出表格上限时用最后两项外推
        if (i == NTC_ST_TR_MAPS.length) {
            // Example with group 0 and ratio 1: data 50 is below 53.19, so i becomes 30, and 39 +
            // (50 - 55.39) / (53.19 - 55.39) gives about 41.45.
            i--;
        }
        // 根据上面找到的范围进行计算
        if (i > 0) {
            // Example with group 0 and ratio 1: data 102 stops at i = 15 (25, 100.00), so 24 +
            // (102 - 104.50) / (100.00 - 104.50) gives about 24.56.
            double left_temp = NTC_ST_TR_MAPS[i - 1][0];
            double left_resitance = ratio * NTC_ST_TR_MAPS[i - 1][1];
            double right_temp = NTC_ST_TR_MAPS[i][0];
            double right_resitance = ratio * NTC_ST_TR_MAPS[i][1];
            temp = (float) (left_temp + ((right_temp - left_temp) * (data - left_resitance) / (right_resitance - left_resitance)));

        } else {
            // Data at or above the first entry, meaning 10 degrees or colder, is extrapolated
            // along the first two entries: 205 in group 0 gives 10 + (205 - 198.78) / (189.52 -
            // 198.78), about 9.33.
            double left_temp = NTC_ST_TR_MAPS[0][0];
            double left_resitance = ratio * NTC_ST_TR_MAPS[0][1];
            double right_temp = NTC_ST_TR_MAPS[1][0];
            double right_resitance = ratio * NTC_ST_TR_MAPS[1][1];
            temp = (float) (left_temp + ((right_temp - left_temp) * (data - left_resitance) / (right_resitance - left_resitance)));
        }
        return temp;
    }
}
