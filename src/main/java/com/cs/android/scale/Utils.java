/*
 * Static helpers for screen-unit conversion, rounding and number formatting, unit naming, and
 * shape drawables. Sizes are scaled by powers of ten, with the unit int used directly as the
 * exponent. convertUnitToInt and convertIntToUnit map between a unit's localized display string
 * and that int. Every method is stateless, and the pixel and dp conversions read the system
 * display metrics rather than a context.
 */
package com.cs.android.scale;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.cs.android.scale.data.ObjectContract.ObjectEntry;
import com.cs.android.scale.data.ObjectContract.SizeUnits;

import java.text.DecimalFormat;

/**
 * Utility methods used for unit conversions.
 */
public class Utils {

    public static float convertPixelsToDp(float px){
        // densityDpi / 160 is the density factor, and the result is rounded to a whole number; at
        // 480 dpi the factor is 3, so 90 px gives 30 dp.
        return Math.round(px / (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
    }

    public static float convertDpToPixel(float dp){
        // Inverse of convertPixelsToDp: at 480 dpi, 30 dp gives 90 px, again rounded to a whole
        // value.
        return Math.round (dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
    }

    public static double roundToSignificantFigures(double num, int n) {
        // Zero is returned directly because log10(0) is negative infinity and would break the
        // exponent arithmetic.
        if (num == 0) {
            return 0;
        }
        // d is the number of digits before the decimal point, taken from the absolute value so
        // negative inputs work too; for 0.012345 this is ceil(-1.908) = -1.
        double d = Math.ceil(Math.log10(num < 0 ? -num: num));
        // The number is shifted so that n digits sit before the decimal point; with n = 3 and d =
        // -1, power is 4, 0.012345 becomes 123.45, rounds to 123 and divides back to 0.0123.
        int power = n - (int) d;
        double magnitude = Math.pow(10, power);
        long shifted = Math.round(num * magnitude);
        return shifted / magnitude;
    }

    public static String NumFormat(double input) {
        DecimalFormat myFormatter;
        // for a magnitude &gt;10^+7, or &lt;10^-7 but not zero, use scientific notation
        if (Math.abs(input) > 10000000) {
            myFormatter = new DecimalFormat("0.###E0");
        } else if (input != 0 && Math.abs(input) < 10E-8){
            myFormatter = new DecimalFormat("0.###E0");
        } else {
            // Up to seven decimals are shown and trailing zeros are dropped, so 2.50 prints as
            // 2.5.
            myFormatter = new DecimalFormat("0.#######");
        }
        return myFormatter.format(input);
    }

    public static String NumFormatEditor(double input) {
        DecimalFormat myFormatter;
        myFormatter = new DecimalFormat("0.#######");
        String out = myFormatter.format(input);
        // With no grouping in the pattern, a comma can only be the locale's decimal separator, so
        // the text always uses a period, as in 3,5 becoming 3.5.
        return out.replace(",", ".");
    }


    /* UNITS
    identify units via ints:
        decimeter = -1
        centimeter = -2
        millimeter = -3
        micrometer = -6
        nanometer  = -9
        picometer = -12
        femtometer = -15
        meter = 0
        kilometer = 3
    */

    public static int convertUnitToInt(String unitName, Context context) {
        int unitOfMeasurement;
        // Each unit name is compared with the localized string resources, so the input must come
        // from the same resources; any unmatched name, including the meter string, falls through
        // to METER.
        if (unitName.equals(context.getString(R.string.unit_kilometer))) {
            unitOfMeasurement = SizeUnits.KILOMETER;
        } else if (unitName.equals(context.getString(R.string.unit_decimeter))) {
            unitOfMeasurement = SizeUnits.DECIMETER;
        } else if (unitName.equals(context.getString(R.string.unit_centimeter))) {
            unitOfMeasurement = SizeUnits.CENTIMETER;
        } else if (unitName.equals(context.getString(R.string.unit_millimeter))) {
            unitOfMeasurement = SizeUnits.MILLIMETER;
        } else if (unitName.equals(context.getString(R.string.unit_micrometer))) {
            unitOfMeasurement = SizeUnits.MICROMETER;
        } else if (unitName.equals(context.getString(R.string.unit_nanometer))) {
            unitOfMeasurement = SizeUnits.NANOMETER;
        } else if (unitName.equals(context.getString(R.string.unit_picometer))) {
            unitOfMeasurement = SizeUnits.PICOMETER;
        } else if (unitName.equals(context.getString(R.string.unit_femtometer))) {
            unitOfMeasurement = SizeUnits.FEMTOMETER;
        } else {
            unitOfMeasurement = SizeUnits.METER;
        }
        return unitOfMeasurement;
    }

    public static String convertIntToUnit(int unit, Context context) {
        String unitOfMeasurement;
        // Any int that matches no listed unit is shown with the meter string.
        if (unit == SizeUnits.KILOMETER) {
            unitOfMeasurement = context.getString(R.string.unit_kilometer);
        } else if (unit == SizeUnits.DECIMETER) {
            unitOfMeasurement = context.getString(R.string.unit_decimeter);
        } else if (unit == SizeUnits.CENTIMETER) {
            unitOfMeasurement = context.getString(R.string.unit_centimeter);
        } else if (unit == SizeUnits.MILLIMETER) {
            unitOfMeasurement = context.getString(R.string.unit_millimeter);
        } else if (unit == SizeUnits.MICROMETER) {
            unitOfMeasurement = context.getString(R.string.unit_micrometer);
        } else if (unit == SizeUnits.NANOMETER) {
            unitOfMeasurement = context.getString(R.string.unit_nanometer);
        } else if (unit == SizeUnits.PICOMETER) {
            unitOfMeasurement = context.getString(R.string.unit_picometer);
        } else if (unit == SizeUnits.FEMTOMETER) {
            unitOfMeasurement = context.getString(R.string.unit_femtometer);
        } else {
            unitOfMeasurement = context.getString(R.string.unit_meter);
        }
        return unitOfMeasurement;
    }

    public static double convertSizeInMeter(double dataSize, int unit) {
        // unit is used as a power of ten, so a size of 5 with unit -2 becomes 0.05 m.
        return (dataSize * Math.pow(10, unit));
    }

    public static double convertSizeInOrigUnit(double dataSize, int unit) {
        // Exact inverse of convertSizeInMeter: 0.05 m with unit -2 gives 5 again.
        return (dataSize / Math.pow(10, unit));
    }

    // shape 1 is drawn as a ring, shapes 2 and 3 as rectangles, all others as circles
    public static Drawable getShapeDrawable(Context context, int shape) {

        Drawable drawable;
        switch (shape) {
            case ObjectEntry.SHAPE_RING:
                drawable = ContextCompat.getDrawable(context, R.drawable.object_ring);
                break;
            case ObjectEntry.SHAPE_LENGTH:
                drawable = ContextCompat.getDrawable(context, R.drawable.object_rectangle);
                break;
            case ObjectEntry.SHAPE_HEIGHT:
                drawable = ContextCompat.getDrawable(context, R.drawable.object_rectangle);
                break;
            default:
                drawable = ContextCompat.getDrawable(context, R.drawable.object_circle);
                break;

        }
        return drawable;
    }

    public static float getMinDim(float width,  float height) {
        // On a tie the width is returned; SelectionFragment uses this to get the shorter screen
        // side.
        if (width <= height) {
            return width;
        } else {
            return height;
        }
    }

}
