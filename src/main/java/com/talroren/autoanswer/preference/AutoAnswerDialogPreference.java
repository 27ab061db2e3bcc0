/*
 * A dialog-backed preference with no behaviour of its own; both constructors pass their arguments
 * straight to DialogPreference so it can be inflated from layout attributes.
 */
package com.talroren.autoanswer.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class AutoAnswerDialogPreference extends DialogPreference {

	public AutoAnswerDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoAnswerDialogPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
}
