// Stand-in for the wheel picker widget: the numbers min..max.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    private final int mMin, mMax;

    public NumericWheelAdapter(Context context, int min, int max) {
        super(context);
        mMin = min;
        mMax = max;
    }

    @Override
    public int getItemsCount() {
        return mMax - mMin + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        // No range check here, unlike the library, which returns null outside 0..count-1.
        return Integer.toString(mMin + index);
    }
}
