/*
 * An image view that acts as a two-state check box. It shows one of two shared drawables for its
 * state, and a click flips the state unless the view is disabled. After each flip it redraws and
 * notifies an optional listener, passing null as the button. switchCheck behaves like a click,
 * while setChecked changes the state and image without notifying.
 */
package com.lanvedex.outdoornavigation.track;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.lanvedex.outdoornavigation.R;

public class GTCheckBox  extends ImageView
{
    /**
     * Static fields, so the first instance loads both drawables and every later instance reuses
     * them.
     */
    private static Drawable mUnceckedImg = null;
    private static Drawable mCheckedImg = null;

    private boolean mChecked = false;
    private boolean mEnabled = true;
    private CompoundButton.OnCheckedChangeListener mCheckListener = null;

    public GTCheckBox(Context context)
    {
        super(context);
        init();
    }

    public GTCheckBox(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public GTCheckBox(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        if (mUnceckedImg == null) mUnceckedImg = getResources().getDrawable(R.drawable.check_unchecked);
        if (mCheckedImg == null) mCheckedImg = getResources().getDrawable(R.drawable.check_checked);

        if (mChecked) setImageDrawable(mCheckedImg);
        else setImageDrawable(mUnceckedImg);

        this.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Disabling only blocks toggling; the image stays as it is.
                if (!mEnabled) return;
                mChecked = !mChecked;
                preDraw();
                // The listener gets null as the button, so it can rely only on the boolean.
                if (mCheckListener != null) mCheckListener.onCheckedChanged(null, mChecked);
            }
        });
    }

    private void preDraw()
    {
        if (mChecked) setImageDrawable(mCheckedImg);
        else setImageDrawable(mUnceckedImg);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener aListener)
    {
        mCheckListener = aListener;
    }

    public void switchCheck()
    {
        if (mEnabled)
        {
            mChecked = !mChecked;
            preDraw();
            if (mCheckListener != null) mCheckListener.onCheckedChanged(null, mChecked);
        }
    }

    public boolean isChecked()
    {
        return mChecked;
    }

    public void setChecked(boolean aValue)
    {
        // No listener call here, so setting the state in code does not trigger a change callback.
        mChecked = aValue;
        preDraw();
    }

    public void setEnable(boolean aValue)
    {
        mEnabled = aValue;
    }
}
