package com.ixtaren.extremedisasters.utils;

/**
 * A point on a whole-number grid.
 * */
public class Point2D {
    public final int x;
    public final int y;

    public Point2D(int x, int y){
        this.x = x;
        this.y = y;
    }
}
