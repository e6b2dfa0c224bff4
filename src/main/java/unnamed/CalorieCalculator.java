/*
 * Works out walking distance, speed and calories from a step count and a duration, using a stride
 * and a weight read once through StepUtils and held in static fields. getInstance builds the
 * single instance, whose constructor converts inch and pound settings to centimetres and kilograms
 * and stores them with setConfig. calculate and toDistance then read those shared statics, so any
 * later setConfig call changes results for every caller.
 */
package unnamed;

import android.content.Context;

public final class CalorieCalculator {
    private static CalorieCalculator instance;
    private static float strideLength;
    private static float weightKg;
    private static float heightCm;

    /**
     * Stores the converted stride as strideLength, the getStepDuration value as heightCm and the
     * converted weight as weightKg, following setConfig's argument order. Dividing by 0.3937 turns
     * inches into centimetres, so 27.56 becomes about 70.
     */
    private CalorieCalculator(Context context) {
        float height = StepUtils.getStepDuration(context);
        float stride = StepUtils.getStride(context);
        float weight = StepUtils.getWeight(context);
        float heightInCm = stride;
        // inches to centimetres
        if (StepUtils.getUnitKind(context) != 0) {
            heightInCm = stride / 0.3937f;
        }
        float weightInKg = weight;
        // pounds to kilograms
        if (StepUtils.getUnit(context) != 0) {
            weightInKg = weight / 2.2046f;
        }
        setConfig(heightInCm, height, weightInKg);
    }

    /**
     * Math.round gives an int, which the cast and division turn back into one decimal: 3.14
     * becomes 31.4, rounds to 31, and gives 3.1.
     */
    public static float roundToTenth(float value) {
        return (float) Math.round(value * 10.0f) / 10.0f;
    }

    /**
     * With a stride in centimetres, dividing by 100000 gives kilometres: 1000 steps at 70 cm is
     * 0.7.
     */
    public static float toDistance(int steps) {
        return ((float) steps * strideLength) / 100000.0f;
    }

    /**
     * The instance is rebuilt while any stored value is zero, so settings saved later are picked
     * up on the next call.
     */
    public static CalorieCalculator getInstance(Context context) {
        if (instance == null || strideLength == 0.0f || heightCm == 0.0f || weightKg == 0.0f) {
            instance = new CalorieCalculator(context);
        }
        return instance;
    }

    public static void setConfig(float sL, float hCm, float wK) {
        strideLength = sL;
        weightKg = wK;
        heightCm = hCm;
    }

    public final class CalorieResult {
        public float distance;
        public float durationHours;
        public float speed;
        public double calories;
    }

    /**
     * With zero or negative steps the result keeps all fields at zero. Speed is km per hour, and
     * zero duration leaves speed and calories at zero. Hourly cost per kg is 0.0215v³ − 0.1765v² +
     * 0.871v + 1.4577. At 6 km/h this is 4.644 − 6.354 + 5.226 + 1.4577 ≈ 4.97, so 70 kg over one
     * hour gives about 348 kcal.
     */
    public final CalorieResult calculate(int steps, int durationSeconds) {
        float distance;
        CalorieResult result = new CalorieResult();
        if (steps > 0) {
            distance = ((float) steps * strideLength) / 100000.0f;
            float duration = ((float) durationSeconds) / 3600.0f;
            float average = 0.0f;
            if (durationSeconds > 0) {
                average = distance / duration;
            }
            double kcalPerHour = (Math.pow((double) average, 3.0d) * 0.0215d) - (Math.pow((double) average, 2.0d) * 0.1765d);
            double d = (double) average;
            double kcalPerHour2 = kcalPerHour + (d * 0.871d) + 1.4577d;
            double d2 = (double) weightKg;
            double calories = kcalPerHour2 * d2;
            double d3 = (double) duration;
            calories *= d3;
            result.distance = distance;
            result.durationHours = duration;
            result.speed = average;
            result.calories = calories;
        }
        return result;
    }
}
