package com.draronor.turkeyhunt.weather;

/**
 * Maps weather icon codes (1 to 44) to drawable ids by array position: code n is at index n - 1.
 */
public final class AW_WeatherIconLookup {
    // Drawable resource ids indexed by weather icon code - 1; -1 marks codes without an image (9, 10, 27, 28)
    public static int[] IMAGE_LOOKUP = new int[] {
        2130837631,
        2130837632,
        2130837633,
        2130837634,
        2130837635,
        2130837636,
        2130837637,
        2130837638,
        -1, -1,
        2130837639,
        2130837640,
        2130837641,
        2130837642,
        2130837643,
        2130837644,
        2130837645,
        2130837646,
        2130837647,
        2130837648,
        2130837649,
        2130837650,
        2130837651,
        2130837652,
        2130837653,
        2130837654,
        -1, -1,
        2130837655,
        2130837656,
        2130837657,
        2130837658,
        2130837659,
        2130837660,
        2130837661,
        2130837662,
        2130837663,
        2130837664,
        2130837665,
        2130837666,
        2130837667,
        2130837668,
        2130837669,
        2130837670,
    };
}
