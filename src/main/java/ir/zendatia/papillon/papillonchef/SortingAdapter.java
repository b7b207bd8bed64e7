package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The sort-order spinner of the old food lists: the titles in the app typeface, in the closed
 * spinner and in its drop-down.
 */
public class SortingAdapter extends ArrayAdapter<String> {

    private final Typeface typeface;

    public SortingAdapter(Context context, Activity activity, int resource, String[] titles, String[] dropDownTitles, Typeface typeface) {
        super(context, resource, titles);
        this.typeface = typeface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(typeface);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTypeface(typeface);
        return view;
    }
}
