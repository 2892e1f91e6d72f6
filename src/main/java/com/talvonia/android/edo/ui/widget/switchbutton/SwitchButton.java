package com.talvonia.android.edo.ui.widget.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.talvonia.android.edo.R;

/**
 * An on/off switch: a CompoundButton that flips its checked state on each tap. The look is the
 * state drawable switch_button_bg (green when on, gray when off).
 */
public class SwitchButton extends CompoundButton {

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.switch_button_bg);
        }
        setClickable(true);
    }
}
