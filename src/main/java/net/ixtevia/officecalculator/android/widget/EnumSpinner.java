package net.ixtevia.officecalculator.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A spinner that selects one constant of an enum. Its entries, given with android:entries,
 * label the enum's constants in their order.
 */
public class EnumSpinner<T extends Enum<T>> extends Spinner {

	private T[] values;

	public EnumSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public T getValue() {
		return values[getSelectedItemPosition()];
	}

	public void setValue(T value) {
		values = value.getDeclaringClass().getEnumConstants();
		setSelection(value.ordinal());
	}
}
