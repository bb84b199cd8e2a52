/*
 * Backs a filterable list, such as an autocomplete dropdown, whose rows show a label that
 * subclasses compute for each item. The constructor keeps a private copy of all items in mData.
 * The filter searches that copy and refills the adapter's visible list with matches, or with
 * everything when the query is empty. Label text comes only from getLabel, so filtering, row
 * display and the text put back into the field all agree.
 */
package ma.emploispublic.mobile.adapters;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ma.emploispublic.mobile.common.PreferencesHelper;

public abstract class BaseSearchAdapter<T> extends ArrayAdapter<T> {

    /**
     * The unfiltered master list, filled once in the constructor. Filtering and reset read from it
     * and never change it.
     */
    protected final List<T> mData = new ArrayList<>();
    private final int layoutId;
    private final LayoutInflater layoutInflater;

    /**
     * Restores the full list after a filter has narrowed it.
     */
    public void resetData() {
        clear();
        updateList(mData);
    }

    public BaseSearchAdapter(Context context, int textViewId, List<T> l) {
        super(context, textViewId, l);
        mData.addAll(l);
        layoutId = textViewId;
        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(layoutId, parent, false);
        }
        final T item = getItem(position);//we assume there will be a label.
        // The layout passed as textViewId must have a TextView as its root, or this cast fails.
        final TextView tv = (TextView) convertView;
        tv.setText(getLabel(item));
        return convertView;
    }

    protected boolean isFrench() {
        return "fr".equals(PreferencesHelper.getCurrentLanguage());
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private Filter mFilter = new Filter() {

        @Override
        public String convertResultToString(Object resultValue) {
            //noinspection unchecked
            return getLabel((T) resultValue);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // A null constraint leaves values null and count 0; publishResults never reads them
            // because TextUtils.isEmpty(null) is true.
            if (constraint != null) {
                final List<T> set = new ArrayList<T>();
                final String refLabel = constraint.toString().toLowerCase();
                for (T item : mData) {
                    //use the label to perform filtering
                    final String label = getLabel(item);
                    // Matching is a case-insensitive substring test. For example, the query "AB"
                    // keeps "Rabat" and "Casablanca" but drops "Fes".
                    if (label.toLowerCase().contains(refLabel)) {
                        set.add(item);
                    }
                }
                results.values = set;
                results.count = set.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The visible list is cleared first and then refilled, so results from earlier queries
            // do not pile up.
            clear();
            if (TextUtils.isEmpty(constraint)) {
                updateList(mData);
            } else {
                @SuppressWarnings("unchecked") List<T> s = (List<T>) results.values;
                updateList(s);
            }
            notifyDataSetChanged();
        }
    };

    void updateList(List<T> list) {
        // On API 11 and above, addAll adds the whole list in one call. Older versions add items
        // one by one with change notifications off, and publishResults notifies once at the end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            addAll(list);
        else {
            setNotifyOnChange(false);
            for (T item : list) {
                add(item);
            }
        }
    }

    public abstract String getItemLabel(String key);

    public abstract String getLabel(T t);
}
