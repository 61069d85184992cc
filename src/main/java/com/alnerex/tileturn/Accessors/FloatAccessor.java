/*
 * Lets the Universal Tween Engine animate the one float in a TweenFloat: the engine reads the
 * start value through getValues and writes each interpolated step back through setValues, both
 * only for tween type FLOAT.
 */
package com.alnerex.tileturn.Accessors;

import aurelienribon.tweenengine.TweenAccessor;

public class FloatAccessor implements TweenAccessor<TweenFloat> {
    public static final int FLOAT = 1;

    @Override
    public int getValues(TweenFloat target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case FLOAT:
                returnValues[0] = target.f;
                return 1;
            default:
                return -1;
        }
    }

    @Override
    public void setValues(TweenFloat target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case FLOAT:
                target.f = newValues[0];
                break;
            default:
                break;
        }
    }
}
