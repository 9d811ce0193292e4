/*
 * Base fragment for the setup screens, holding the title, description, back and next views that
 * each subclass finds in its own layout and wires up.
 */
package com.syrotro.ui.initialize;

import android.widget.Button;
import android.widget.TextView;

import com.syrotro.ui.base.DietFragment;

public class InitializeFragment extends DietFragment {

    private static final String TAG = InitializeFragment.class.getSimpleName();
    /**
     * These start out null; subclasses such as the Google account screen assign them while
     * inflating their views.
     */
    protected TextView mTvTitle;
    protected TextView mTvDescription;
    protected Button mBtnBack;
    protected Button mBtnNext;
    @SuppressWarnings("unused")
    private final InitializeFragment self = this;

}
