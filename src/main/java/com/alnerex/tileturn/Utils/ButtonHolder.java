/*
 * Pairs a scene2d Image with an ImageTextButton in two public fields.
 */
package com.alnerex.tileturn.Utils;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;

public class ButtonHolder {
    public Image image;
    public ImageTextButton button;
}
