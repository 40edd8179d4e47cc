package zalrofen.b12.zalrofen.main.views.Spinner;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * A field that shows its hint (android:hint in the layout) until an item is picked. A tap opens a
 * list of the adapter's items; the picked item's text then replaces the hint.
 */
public class AwesomeSpinner<T> extends TextView {

    public interface OnSpinnerItemClickListener<T> {
        void onItemSelected(int position, T itemAtPosition);
    }

    private ArrayAdapter<T> adapter;
    private T selectedObject;
    private OnSpinnerItemClickListener<T> listener;

    public AwesomeSpinner(Context context) {
        super(context);
        setOnClickListener(v -> showItems());
    }

    public AwesomeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> showItems());
    }

    /**
     * Replaces the items and clears the selection, so the hint shows again. Picked items are shown
     * in textColor.
     */
    public void setAdapter(ArrayAdapter<T> adapter, int textColor) {
        this.adapter = adapter;
        setTextColor(textColor);
        selectedObject = null;
        setText("");
    }

    /** In sp, for the hint and the picked item alike. */
    public void setHintSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setHintColor(int color) {
        setHintTextColor(color);
    }

    /** Called when the user picks an item from the list. */
    public void setOnSpinnerItemClickListener(OnSpinnerItemClickListener<T> listener) {
        this.listener = listener;
    }

    /** Null until an item is picked or set. */
    public T getSelectedObject() {
        return selectedObject;
    }

    public void setSelection(int position) {
        selectedObject = adapter.getItem(position);
        setText(String.valueOf(selectedObject));
    }

    private void showItems() {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        CharSequence[] labels = new CharSequence[adapter.getCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(adapter.getItem(i));
        }
        new AlertDialog.Builder(getContext())
                .setItems(labels, (dialog, which) -> {
                    setSelection(which);
                    if (listener != null) {
                        listener.onItemSelected(which, selectedObject);
                    }
                })
                .show();
    }
}
