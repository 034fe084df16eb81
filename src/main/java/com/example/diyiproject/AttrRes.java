package com.example.diyiproject;

/**
 * Attribute sets of the project's own views, as declared in res/values/attrs.xml.
 */
public final class AttrRes {

    public static final class Styleable {
        /**
         * smoothLine, fillArea and gradientFill at indices 0, 1 and 2.
         */
        public static final int[] LineChart = R.styleable.LineChart;
    }
}
