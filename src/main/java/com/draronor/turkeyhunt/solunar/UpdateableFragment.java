package com.draronor.turkeyhunt.solunar;

/**
 * An UpdateableFragment is a Fragment which has a
 * single update() method
 *
 */
public interface UpdateableFragment {
    /**
     * Called to make the fragment reload its data.
     */
    public void update();

}
