package ch.torvitro.telepage.ui.filter;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import ch.std.logger.Logger;

/**
 * Input filter for a minimal and maximal value. Useful to prescribe a value range for an edit text field.
 * @param <T> Needs to be instance of Number
 */
public class MinMaxInputFilter<T extends Number> implements InputFilter {

	private T min;
	private T max;
	private EditText editText;
	
	public MinMaxInputFilter(T min, T max) {
		this.min = min;
		this.max = max;
		// Swaps the bounds so min never exceeds max by double value; (10, 1) is stored as min 1,
		// max 10.
		if (this.min.doubleValue() > this.max.doubleValue()) {
			this.min = max;
			this.max = min;
		}
		
	}
	
    public T getMin() {
		return min;
	}

	public T getMax() {
		return max;
	}

	public EditText getEditText() {
		return editText;
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}
	
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
        	// Builds the text the field would hold after the edit: dest without the replaced range
        	// [dstart, dend), then source's range [start, end) inserted at dstart. For example,
        	// dest "15", dstart 1, dend 2, source "3" gives "13".
        	String inputtedValue = dest.toString().substring(0, dstart) + dest.toString().substring(dend,dest.toString().length());
        	double input = Double.parseDouble(inputtedValue.substring(0, dstart)
                    + source.subSequence(start, end).toString()
                    + inputtedValue.substring(dstart, inputtedValue.length()));

            if (isInRange(min.doubleValue(), max.doubleValue(), input)){
                // Null keeps the edit as typed.
                return null;
            }
            if (editText != null) editText.setError("Out of range " + min + " - " + max);
        }
        catch (NumberFormatException e) {
			Logger.logException(e);
        	if (editText != null) editText.setError("Not a number");
        }
        // Returning "" rejects the edit. Text that does not parse, such as an empty field, is
        // rejected too.
        return "";
    }

    private boolean isInRange(double a, double b, double c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
