package com.evtania.expo.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.evtania.expo.providers.Exposition;

/**
 * The round "new meeting" button of the bottom bar. A new meeting is made by scanning a visitor's
 * badge at an exhibitor's stand, so the button is disabled where the user manages no exhibitor of
 * the exposition.
 */
public class GradientImageButton extends AppCompatImageButton {

    private boolean mDisabled;

    public GradientImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Disables the button unless the user is a manager of an exhibitor of the exposition.
     */
    public void setDisabled(Exposition exposition) {
        mDisabled = exposition == null || !exposition.isAvailableAsForManager();
        setEnabled(!mDisabled);
    }

    public boolean isDisabled() {
        return mDisabled;
    }
}
