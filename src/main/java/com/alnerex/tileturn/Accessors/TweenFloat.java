/*
 * Mutable holder for one float, tweened through FloatAccessor.
 */
package com.alnerex.tileturn.Accessors;

public class TweenFloat {
    public TweenFloat(float f) {
        this.f = f;
    }

    public float f;
}
