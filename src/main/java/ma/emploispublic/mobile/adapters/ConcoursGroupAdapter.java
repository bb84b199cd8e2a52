/*
 * Shows a flat list of group rows, each with a title and a count. Tapping a row opens a search
 * results screen. The layout, the search base name and the base query are set from outside before
 * the rows are created or tapped. Each click joins the base query with the tapped item's id to
 * build the search parameters.
 */
package ma.emploispublic.mobile.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.Utils;
import ma.emploispublic.mobile.activities.SearchResultActivity;
import ma.emploispublic.mobile.common.FontManager;

public class ConcoursGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Item> mDataset = new ArrayList<>();
    /**
     * Layout resource inflated for every row, so setItemLayoutId must be called before the first
     * onCreateViewHolder.
     */
    private int mLayoutId;
    /**
     * Passed to the results screen as "search_base_url".
     */
    private String mResourceName;
    /**
     * Prefix for the parameters; the tapped item's id is added directly after it.
     */
    private String mBaseSearchQuery;
    private LayoutInflater mLayoutInflater;

    public ConcoursGroupAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }

        // There is a single view type, so every row uses the layout from mLayoutId.
        return inflateGroupView(mLayoutInflater, parent);
    }

    private RecyclerView.ViewHolder inflateGroupView(LayoutInflater layoutInflater, ViewGroup parent) {
        View view = layoutInflater.inflate(mLayoutId, parent, false);
        GroupViewHolder groupViewHolder = new GroupViewHolder(view);
        return groupViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
        Item data = mDataset.get(position);
        setupGroupView(groupViewHolder, data);
    }

    private void setupGroupView(final GroupViewHolder holder, Item data) {
        holder.adminV.setText(Utils.getString(data.title));
        // number is already a String and is shown exactly as given.
        holder.numberV.setText(data.number + "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time and ignored once the row is no longer in the
                // adapter.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;

                Item data = mDataset.get(position);
                Context context = v.getContext();
                // Plain concatenation: a base query of "admin=" and an id of "12" give "admin=12".
                String query = mBaseSearchQuery + data.id;
                Intent resultIntent = new Intent(context, SearchResultActivity.class)
                        .putExtra("search_base_url", mResourceName)
                        .putExtra("parameters", query);

                context.startActivity(resultIntent);
            }
        });
    }

    public void setBaseSearchQuery(String mBaseSearchQuery) {
        this.mBaseSearchQuery = mBaseSearchQuery;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Copies the items into the existing list without notifying, so the caller must refresh the
     * RecyclerView afterwards.
     */
    public void setData(List<Item> items) {
        mDataset.clear();
        mDataset.addAll(items);
    }

    public void setItemLayoutId(int itemLayoutId) {
       this.mLayoutId = itemLayoutId;
    }

    public void setResourceName(String resourceName) {
        this.mResourceName = resourceName;
    }

    /**
     * A row model holding the id used for searching, the display title, and the count text.
     */
    public static class Item {

        public String id;
        public String title;
        public String number;
    }

    /**
     * Holds the title and count views of a row and applies the normal font to both.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView adminV;
        public TextView numberV;
        public ImageView arrowV;

        public GroupViewHolder(View itemView) {
            super(itemView);
            adminV = itemView.findViewById(R.id.list_item_concours_administration);
            numberV = itemView.findViewById(R.id.list_item_concours_nbr);
            arrowV = itemView.findViewById(R.id.list_item_concours_arrow);
            setFont();
        }

        private void setFont() {
            FontManager.getInstance().setRobotoNormalFont(adminV);
            FontManager.getInstance().setRobotoNormalFont(numberV);
        }
    }
}
