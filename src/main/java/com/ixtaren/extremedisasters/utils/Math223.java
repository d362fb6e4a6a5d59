/*
 * Static numeric helpers: a sampled and scaled normal curve, a per-tick chance, a saturating
 * curve, an nth root and an even test.
 */
package com.ixtaren.extremedisasters.utils;

import java.util.ArrayList;

public class Math223 {
    private static double normalDistributionForX(double x,double peak,double stdDev){
        return peak * Math.exp(-1 * (x*x) / (2 * stdDev*stdDev));
    }

    /**
     * Fits a curve to a normal distribution and returns the curve as an ArrayList of points
     * */
    public static ArrayList<Point2D> normalDistributionCurve(int heightScale,double stdDev){
        // peak is the normal density at zero, and widthScale maps it to heightScale. Example:
        // heightScale 10 and stdDev 1 give a peak near 0.399, widthScale near 25.07 and dx 0.1.
        // Sampling stops near x 1.66, where the density drops to 0.1, which yields 16 points, the
        // first being (3, 10).
        double peak = 1/Math.sqrt(2 * Math.PI * stdDev * stdDev);
        double widthScale = heightScale/peak;
        double dx = 1d/heightScale;
        ArrayList<Point2D> points = new ArrayList<>();
        double x = dx;
        while (normalDistributionForX(x,peak,stdDev) > dx){
            double y = normalDistributionForX(x,peak,stdDev);
            points.add(new Point2D((int) Math.ceil(x * widthScale),(int) Math.ceil(y * widthScale)));
            x += dx;
        }
        return points;
    }
    public static double calculateChancePerTick(int ticksToHappenOnAverage){
        if (ticksToHappenOnAverage<=0) return 1d;
        // The chance of no event within half the given ticks is exactly one half. An input of 100
        // gives about 0.0138, and zero or less gives 1.
        return 1d-Math.pow(0.5,2/((double)ticksToHappenOnAverage));
    }
    public static double curvePoint(int number, double softness){
        // Rises from 0 toward 1; a number equal to softness gives 0.5.
        return number / (softness + number);
    }
    public static double root(double x,double rootx){
        // Computes x to the power 1/rootx; an x of zero gives 0 and a negative x gives NaN.
        return Math.exp(Math.log(x)/rootx);
    }
    public static boolean even(int i){
        return i % 2 == 0;
    }
}
