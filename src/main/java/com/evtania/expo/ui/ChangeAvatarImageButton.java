package com.evtania.expo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The round button beside the avatar that offers a new photo.
 */
public class ChangeAvatarImageButton extends ImageButton {

    public ChangeAvatarImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
