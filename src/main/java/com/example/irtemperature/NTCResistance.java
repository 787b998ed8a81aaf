/*
 * Converts between NTC thermistor resistance and temperature using one of three lookup tables.
 * Each table lists resistances for whole degrees from 10 to 40, with 100.0 at 25. setNTCGroup must
 * run first, because it fills the shared static NTC_ST_TR_MAPS that every lookup reads; before
 * that the lookups throw NullPointerException. getTemperature scales the table by ratio and
 * interpolates, while getResitanceWithTemp returns the nearest row's unscaled value.
 */
package com.example.irtemperature;

public class NTCResistance {
    //温度对应电阻值列表，3组
    static double[][][] NTC_RESITANCE_GROUPS = {{{10, 198.78}, {11, 189.52}, {12, 180.74}, {13, 172.42}, {14, 164.52}, {15, 157.03}, {16, 149.93}, {17, 143.18}, {18, 136.77}, {19, 130.69}, {20, 124.91}, {21, 119.41}, {22, 114.19}, {23, 109.22}, {24, 104.5}, {25, 100.0}, {26, 95.72}, {27, 91.65}, {28, 87.77}, {29, 84.08}, {30, 80.56}, {31, 77.2}, {32, 74.01}, {33, 70.96}, {34, 68.05}, {35, 65.28}, {36, 62.63}, {37, 60.1}, {38, 57.69}, {39, 55.39}, {40, 53.19}},
            {{10, 198.71}, {11, 189.72}, {12, 181.19}, {13, 173.07}, {14, 165.35}, {15, 157.98}, {16, 150.96}, {17, 144.26}, {18, 137.85}, {19, 131.72}, {20, 125.86}, {21, 120.24}, {22, 114.86}, {23, 109.7}, {24, 104.75}, {25, 100.0}, {26, 95.624}, {27, 91.506}, {28, 87.577}, {29, 83.845}, {30, 80.299}, {31, 76.926}, {32, 73.718}, {33, 70.665}, {34, 67.759}, {35, 64.991}, {36, 62.355}, {37, 59.842}, {38, 57.446}, {39, 55.161}, {40, 52.98}},
            {{10, 201.178}, {11, 191.638}, {12, 182.603}, {13, 174.045}, {14, 165.937}, {15, 158.251}, {16, 150.965}, {17, 144.054}, {18, 137.498}, {19, 131.277}, {20, 125.372}, {21, 119.764}, {22, 114.439}, {23, 109.379}, {24, 104.571}, {25, 100.0}, {26, 95.654}, {27, 91.52}, {28, 87.587}, {29, 83.845}, {30, 80.282}, {31, 76.89}, {32, 73.659}, {33, 70.582}, {34, 67.649}, {35, 64.854}, {36, 62.189}, {37, 59.647}, {38, 57.223}, {39, 54.91}, {40, 52.703}}};
// NTC Group maps
    static double[][] NTC_ST_TR_MAPS ;

    //温度步进指数，1表示以1为单位查表确定温度
    static double step = 1;

    //参考电阻1与使用时参考电阻的比例
    static double ratio = 1.0;

    static double ntc_index ;

 static double  [][] getNTCGoup(){
      return  NTC_ST_TR_MAPS;
}

static double getResitanceWithTemp(double temp){
    // Temperatures outside the active table's first and last rows return 0 rather than a
    // resistance.
    if (temp < NTC_ST_TR_MAPS[0][0] || temp > NTC_ST_TR_MAPS[NTC_ST_TR_MAPS.length - 1][0])
        return 0;
    for (int i = 0; i < NTC_ST_TR_MAPS.length; i++) {
        // With step 1 the test accepts rows t where t - 1.5 < temp < t + 0.5, and the first such
        // row wins. So temp rounds to the nearest degree with halves going up: 36.2 gives the 36
        // row, and 36.5 or 36.6 give the 37 row.
        if (Math.abs(temp + step / 2 - NTC_ST_TR_MAPS[i][0]) < step) {
            return NTC_ST_TR_MAPS[i][1];
        }
    }
    return 0;
}
     static void resetResitance(){
    }
 //配置NTC曲线[0-2]
    static void setNTCGroup(int new_index){
        // The modulo wraps indexes past the last group, so 3 selects group 0 and 4 selects group
        // 1. The index must not be negative, because Java's remainder then stays negative and the
        // array access throws.
        int group = new_index % NTC_RESITANCE_GROUPS.length;
        NTC_ST_TR_MAPS = NTC_RESITANCE_GROUPS[group];
    }
 // 配置参考电阻
    static void setResitance(double new_ratio){
        // Only getTemperature applies ratio, multiplying every table resistance by it, e.g. with
        // ratio 2 the 36 row of group 0 reads as 125.26.
        ratio  = new_ratio;
    }

    //根据当前电阻确定温度，方法：通过查表确定当前与当前电阻最接近的温度，若当前电阻处于两温度的电阻值之间，根据线性关系拟合出温度
    static double getTemperature(double resistance) {
        int higher_index = 0;
        // Table resistances fall as temperature rises, so the loop stops at the first row whose
        // scaled resistance is at or below the input. An input below the last row leaves the index
        // at the table length, and the interpolation's array access then throws
        // ArrayIndexOutOfBoundsException.
        for (higher_index = 0; higher_index < NTC_ST_TR_MAPS.length; higher_index++) {
            if (resistance >= (NTC_ST_TR_MAPS[higher_index][1] * ratio)) break;
        }
        double temp;
        if (higher_index > 0) {
            int lower_index = higher_index - 1;
            double low_t = NTC_ST_TR_MAPS[lower_index][0];
            double low_r = NTC_ST_TR_MAPS[lower_index][1] * ratio;
            double high_t = NTC_ST_TR_MAPS[higher_index][0];
            double high_r = NTC_ST_TR_MAPS[higher_index][1] * ratio;
            // Linear interpolation between the two rows. In group 0 with ratio 1, an input of 61.0
            // stops at the 37 row (60.1) after the 36 row (62.63), giving 36 + (61 - 62.63) /
            // (60.1 - 62.63) ≈ 36.64. The float cast trims precision before the value widens back
            // to double.
            temp = (float) (low_t + (high_t - low_t) * (resistance - low_r) / (high_r - low_r));
        } else {
            // An input at or above the first row's resistance uses the first two rows and
            // extrapolates below 10, e.g. 210 in group 0 gives about 8.79.
            int lower_index = higher_index; higher_index = lower_index+1;
            double low_t = NTC_ST_TR_MAPS[lower_index][0];
            double low_r = NTC_ST_TR_MAPS[lower_index][1] * ratio;
            double high_t = NTC_ST_TR_MAPS[higher_index][0];
            double high_r = NTC_ST_TR_MAPS[higher_index][1] * ratio;
            temp = (float) (low_t + (high_t - low_t) * (resistance - low_r) / (high_r - low_r));
        }
        return temp;
    }
}
