/*
 * Provides number helpers: fixed-scale division as text, thousands grouping, in-place byte
 * inversion, and conversions of steps and power levels to percentages, angles and day counts.
 */
package cn.selretra.soundshowbar.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public final class NumUtils {
    public static final int ONE_THOUSAND = 1000;

    private NumUtils() {
    }

    /**
     * Divides with BigDecimal at scale digit using half-up rounding and returns the string form,
     * so divide(1235, 1000, 2) gives "1.24" and divide(1234, 1000, 2) gives "1.23". A zero divisor
     * throws IllegalArgumentException before BigDecimal is used.
     */
    public static String divide(long dividend, long divisor, int digit) {
        if (divisor == 0) {
            throw new IllegalArgumentException("被除数不能为0");
        }

        BigDecimal bigDividend = new BigDecimal(dividend);
        BigDecimal bigDivisor = new BigDecimal(divisor);
        BigDecimal bigResult = bigDividend.divide(bigDivisor, digit,
                BigDecimal.ROUND_HALF_UP);

        if (bigResult.equals(new BigDecimal(0)) && digit > 0) {
            StringBuffer valueBuffer = new StringBuffer("0.");
            for (int i = 0; i < digit; i++) {
                valueBuffer.append("0");
            }
            return valueBuffer.toString();
        }

        return bigResult.toString();
    }

    public static String divideThousand(int num, int digit) {
        return NumUtils.divide(num, ONE_THOUSAND, digit);
    }

    public static String formatThousand(int num) {
        // The ,### pattern groups digits by three, so 1234567 becomes 1,234,567 with the default
        // locale's separator.
        DecimalFormat decimalFormat = new DecimalFormat(",###");
        return decimalFormat.format(num);
    }

    /**
     * Replaces each byte with its bitwise complement in place, so 0x0F becomes 0xF0; applying it
     * twice restores the data.
     */
    public static void reverseClues(byte[] cluesData) {
        for (int i = 0; i < cluesData.length; i++) {
            final int temp = 0xFF & cluesData[i];
            byte finalTemp = (byte) (~temp & 0xFF);
            cluesData[i] = finalTemp;
        }
    }
    
    /**
     * Maps a power level to a day count through fixed bands, so 85 gives 14 and 70 gives 11.
     * Values of 10 or below, including negatives, and values above 100 all give 0.
     */
    public static int powerConvertDay(int power){
        int day = 0;
        if(power <= 100 && power >= 91){
            day =15;
        }else if(power <= 90 && power >= 81){
            day =14;
        }else if(power <= 80 && power >= 77){
            day =13;
        }else if(power <= 76 && power >= 73){
            day =12;
        }else if(power <= 72 && power >= 69){
            day =11;
        }else if(power <= 68 && power >= 65){
            day =10;
        }else if(power <= 64 && power >= 60){
            day =9;
        }else if(power <= 59 && power >= 55){
            day =8;
        }else if(power <= 54 && power >= 49){
            day =7;
        }else if(power <= 48 && power >= 44){
            day =6;
        }else if(power <= 43 && power >= 39){
            day =5;
        }else if(power <= 38 && power >= 33){
            day =4;
        }else if(power <= 32 && power >= 27){
            day =3;
        }else if(power <= 26 && power >= 21){
            day =2;
        }else if(power <= 20 && power >= 11){
            day =1;
        }else if(power <= 10){
            day =0;
        }
        return day;
    }
    
    
    /**
     * Returns the percentage of the goal reached, rounded up: 1234 of 5000 gives 24.68 and then
     * 25. A goal of 0 makes the ratio infinite or NaN, which the int cast turns into
     * Integer.MAX_VALUE or 0.
     */
    public static int stepGoalFinishPercent(float stepCount,float stepGoal) {
        float rate = 100 * (stepCount / stepGoal);   // 注意：rate是float类型（这里稍留意下）
        int result = (int) Math.ceil(rate);          // 注意：ceil(double x)，返回的仍是double类型
        return result;
    }
    
    /**
     * Converts a percentage to degrees using integer arithmetic before widening to float, so 50
     * gives 180.0 and 33 gives 118.0.
     */
    public static float stepGoalCirclePercent(int stepPercent) {
        return (stepPercent * 360) / 100;
    }
    
}
