// Stand-in for the wheel picker widget: base of the text adapters (text colour).
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Color;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    protected final Context context;
    private int mTextColor = Color.BLACK;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    @Override
    public int getTextColor() {
        return mTextColor;
    }
}
