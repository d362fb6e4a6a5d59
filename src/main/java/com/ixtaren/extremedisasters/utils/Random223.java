/*
 * Random helpers over one shared Random: pick a collection element, draw from a range, or roll a
 * chance.
 */
package com.ixtaren.extremedisasters.utils;

import java.util.Collection;
import java.util.Random;

public class Random223 {
    public static final Random RANDOM = new Random();
    public static <E> E randomItem(Collection<E> collection){
        // An empty collection makes nextInt throw; otherwise the element at the drawn iteration
        // index is returned.
        int i = RANDOM.nextInt(collection.size());
        int c = 0;
        for (E e : collection){
            if (c == i) return e;
            c++;
        }
        return null;
    }
    public static double range(double lower, double higher){ return lower + (RANDOM.nextDouble() * (higher - lower)); }
    public static float range(float lower, float higher){ return lower + (RANDOM.nextFloat() * (higher - lower)); }
    /**
     * The upper bound is exclusive; an empty or reversed range returns lower.
     */
    public static int range(int lower,int higher){ return lower >= higher ? lower : lower + RANDOM.nextInt(higher-lower); }
    public static boolean chance(double d){ return RANDOM.nextDouble() < d; }
}
