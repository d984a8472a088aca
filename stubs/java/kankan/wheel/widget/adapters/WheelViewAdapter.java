// Stand-in for the wheel picker widget: what a WheelView draws.
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);

    int getTextColor();
}
