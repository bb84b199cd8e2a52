/*
 * Displays competitions as a RecyclerView list that mixes date headers, standalone entries, and
 * collapsible groups whose children are spliced into the same flat list when a group is opened.
 * Rows are picked by Item.type, and a null entry stands for the loading row. The adapter is built
 * around a RecyclerView that already has a LinearLayoutManager. Its scroll listener calls
 * OnLoadMoreListener once and then waits until setLoaded(false) before it can call again.
 * setLanguage must come before holders are created, because each child or normal holder copies the
 * language key when it is built. Tapping a child or normal row opens the detail screen with the
 * Item bound to that row.
 */
package ma.emploispublic.mobile.adapters;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ma.emploispublic.mobile.MFPApplication;
import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.Utils;
import ma.emploispublic.mobile.activities.ConcoursDetailActivity;
import ma.emploispublic.mobile.common.FontManager;
import ma.emploispublic.mobile.common.PreferencesHelper;
import ma.emploispublic.mobile.models.Concours;
import ma.emploispublic.mobile.models.Item;

/**
 * Adapter for the concours list, keyed on Item.type: HEADER, NORMAL, GROUP (closed), GROUP_OPEN,
 * CHILD, CHILD_LAST and VIEW_TYPE_LOADING. A null entry in the dataset is shown as the loading
 * row. Scrolling near the end asks the listener for more items.
 */
public class ConcoursAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The RecyclerView this adapter is attached to; the constructor adds its scroll listener here.
     */
    private final RecyclerView mRecyclerView;
    /**
     * Flat list backing every position, and group children live in it only while their group is
     * open. getDataset hands out this same list, so outside changes take effect without any notify
     * call.
     */
    private List<Item> mDataset = new ArrayList<>();
    /**
     * Language key passed to each holder at creation and used in setupGroupView to pick the
     * administration text.
     */
    private String mLanguageKey;

    public List<Item> getDataset() {
        return mDataset;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * While true, scrolling triggers no further load-more calls; only setLoaded changes it back.
     */
    private boolean isLoading;
    /**
     * How many rows before the end the user may scroll before more items are requested.
     */
    private int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount;

    private LayoutInflater mLayoutInflater;

    /**
     * The layout manager is cast to LinearLayoutManager, so the RecyclerView must already have one
     * set before this constructor runs.
     */
    public ConcoursAdapter(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // With 20 items, the last visible position 19 and a threshold of 1, 20 <= 19 + 1
                // holds and a load is requested. The flag is then set, so further scrolling is
                // ignored until setLoaded(false).
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created from the first parent seen and reused for all later view types.
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }

        RecyclerView.ViewHolder holder = null;

        // These cases must match the values returned by getItemViewType, including
        // VIEW_TYPE_LOADING for null entries.
        switch (viewType) {
            case Item.HEADER:
                holder = inflateHeaderView(mLayoutInflater, parent);
                break;

            case Item.GROUP:
                holder = inflateGroupView(mLayoutInflater, parent);
                break;

            case Item.GROUP_OPEN:
                holder = inflateGroupOpenView(mLayoutInflater, parent);
                break;

            case Item.CHILD:
                holder = inflateChildView(mLayoutInflater, parent);
                break;

            case Item.CHILD_LAST:
                holder = inflateChildLastView(mLayoutInflater, parent);
                break;

            case Item.NORMAL:
                holder = inflateNormalView(mLayoutInflater, parent);
                break;

            case Item.VIEW_TYPE_LOADING:
                View loadView = mLayoutInflater.inflate(R.layout.layout_loading_item, parent, false);
                holder = new LoadingViewHolder(loadView);
                break;
        }

        return holder;
    }

    private RecyclerView.ViewHolder inflateChildView(LayoutInflater layoutInflater, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.list_item_concours_child, parent, false);
        // The holder keeps the language key as it is now, so a later setLanguage call does not
        // affect holders that already exist.
        ChildViewHolder childViewHolder = new ChildViewHolder(view, mLanguageKey);
        childViewHolder.setupCompoundDrawable();
        return childViewHolder;
    }

    private RecyclerView.ViewHolder inflateChildLastView(LayoutInflater layoutInflater, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.list_item_concours_child_last, parent, false);
        ChildViewHolder childViewHolder = new ChildViewHolder(view, mLanguageKey);
        childViewHolder.setupCompoundDrawable();
        return childViewHolder;
    }

    private RecyclerView.ViewHolder inflateGroupView(LayoutInflater layoutInflater, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.list_item_concours_group, parent, false);
        GroupViewHolder groupViewHolder = new GroupViewHolder(view);
        return groupViewHolder;
    }

    private RecyclerView.ViewHolder inflateGroupOpenView(LayoutInflater layoutInflater, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.list_item_concours_group_open, parent, false);
        GroupViewHolder groupViewHolder = new GroupViewHolder(view);
        return groupViewHolder;
    }

    private RecyclerView.ViewHolder inflateNormalView(LayoutInflater layoutInflater, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.list_item_concours, parent, false);
        NormalViewHolder normalViewHolder = new NormalViewHolder(view, mLanguageKey);
        normalViewHolder.setupCompoundDrawable();
        return normalViewHolder;
    }

    private RecyclerView.ViewHolder inflateHeaderView(LayoutInflater layoutInflater, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.list_item_header, parent, false);
        HeaderViewHolder headerViewHolder = new HeaderViewHolder(view);
        return headerViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Item data = mDataset.get(position);

        // A null entry is treated as the loading row here, the same way getItemViewType does, so
        // that the cast below matches the holder that was created.
        int type = data != null ? data.type : Item.VIEW_TYPE_LOADING;

        switch (type) {
            case Item.HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.dateV.setText(data.date);
                break;

            case Item.GROUP:
            case Item.GROUP_OPEN:
                GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
                setupGroupView(groupViewHolder, data);
                break;

            case Item.CHILD:
            case Item.CHILD_LAST:
                ChildViewHolder childViewHolder = (ChildViewHolder) holder;
                setupChildView(childViewHolder, data);
                break;

            case Item.NORMAL:
                NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
                setupNormalView(normalViewHolder, data);
                break;

            case Item.VIEW_TYPE_LOADING:
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                loadingViewHolder.progressBar.setIndeterminate(true);
                break;

        }
    }

    private void setupChildView(final ChildViewHolder holder, Item data) {
        holder.setValues(data);
    }

    private void setupGroupView(final GroupViewHolder holder, final Item data) {
        holder.adminV.setText(Utils.getString(data.getAdministration(mLanguageKey)));
        // The count shown is the number of children the group owns, whether they are currently
        // shown or not.
        holder.numberV.setText(data.invisibleChildren.size() + "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens rather than captured at bind time,
                // because the rows above may have been expanded or collapsed since then.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;

                Item data = mDataset.get(position);

                // Collapsing removes the children from the flat list, switches the row back to the
                // closed layout, and reports the removed range that directly follows the group.
                if (data.isChildrenShown) {
                    mDataset.removeAll(data.invisibleChildren);
                    data.type = Item.GROUP;
                    holder.rotateDown();
                    // Changing the type makes RecyclerView rebind this row with the other group
                    // layout.
                    notifyItemChanged(position);
                    notifyItemRangeRemoved(position + 1, data.invisibleChildren.size());
                } else {
                    // For a group at position 3 with 4 children, the children land at positions 4
                    // to 7 and the inserted range is (4, 4). The group's children list must not be
                    // empty, or the get below fails.
                    mDataset.addAll(position + 1, data.invisibleChildren);
                    Item lastItem = data.invisibleChildren.get(data.invisibleChildren.size() - 1);

                    //mark the last child so it uses the last-child layout
                    lastItem.type = Item.CHILD_LAST;

                    data.type = Item.GROUP_OPEN;
                    holder.rotateUp();
                    notifyItemChanged(position);
                    notifyItemRangeInserted(position + 1, data.invisibleChildren.size());
                }
                //reverse state for next click
                data.isChildrenShown = !data.isChildrenShown;
            }
        });
    }

    private void setupNormalView(NormalViewHolder holder, Item data) {
        holder.setValues(data);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * True when the dataset holds no rows, not even a loading placeholder.
     */
    public boolean isEmpty() {
        return (getItemCount() == 0);
    }

    @Override
    public int getItemViewType(int position) {
        Item data = mDataset.get(position);
        // A null entry maps to VIEW_TYPE_LOADING, the loading row, matching onBindViewHolder.
        return data != null ? data.type : Item.VIEW_TYPE_LOADING;
    }


    /**
     * Replaces the contents of the same list object. No notify call is made, so the caller has to
     * refresh the RecyclerView afterwards.
     */
    public void setData(List<Item> data) {
        mDataset.clear();
        mDataset.addAll(data);
    }

    public void setLanguage(String mLanguage) {
        mLanguageKey = mLanguage;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Passing false lets the scroll listener request more items again, and passing true blocks it.
     */
    public void setLoaded(boolean loaded) {
        isLoading = loaded;
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Holder for a date header row; its font is set once when it is created.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView dateV;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            dateV = itemView.findViewById(R.id.list_item_date);
            setFont();
        }

        private void setFont() {
            FontManager.getInstance().setRobotoNormalFont(dateV);
        }
    }

    /**
     * Holder shared by the closed and open group layouts. The administration icon goes on the
     * right for Arabic and on the left otherwise.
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

            //set compound drawable
            Drawable administrationDrawable = itemView.getResources().getDrawable(R.drawable.admin);
            // setCompoundDrawables draws using the drawable's bounds, so the bounds are set to the
            // intrinsic size first.
            administrationDrawable.setBounds(0, 0, administrationDrawable.getIntrinsicWidth(), administrationDrawable.getIntrinsicHeight());
            if (PreferencesHelper.getCurrentLanguage().equalsIgnoreCase("ar")) {
                adminV.setCompoundDrawables(null, null, administrationDrawable, null);
            } else {
                adminV.setCompoundDrawables(administrationDrawable, null, null, null);
            }
            setFont();
        }

        private void setFont() {
            FontManager.getInstance().setRobotoNormalFont(adminV);
            FontManager.getInstance().setRobotoNormalFont(numberV);
        }

        /**
         * Turns the arrow 180 degrees over 2000 ms around the default pivot (0,0). Fill-after
         * keeps the end angle once it finishes.
         */
        public void rotateDown() {
            RotateAnimation animation = new RotateAnimation(0, 180f);
            animation.setDuration(2000);
            animation.setFillAfter(true);
            animation.setFillBefore(true);
            animation.setFillEnabled(true);
            arrowV.startAnimation(animation);
        }

        public void rotateUp() {
            // Turns the arrow -180 degrees around the horizontal middle of the arrow view, which
            // uses its current width. The end angle is kept after the animation ends.
            RotateAnimation animation = new RotateAnimation(0, -180, arrowV.getWidth() / 2, 0);
            animation.setDuration(2000);
            animation.setFillAfter(true);
            animation.setFillBefore(true);
            animation.setFillEnabled(true);
            arrowV.startAnimation(animation);
        }
    }

    /**
     * Used for standalone items (type NORMAL). It adds the administration line above the child
     * fields.
     */
    public static class NormalViewHolder extends ChildViewHolder {
        public TextView adminV;

        public NormalViewHolder(View itemView, String mLanguage) {
            super(itemView, mLanguage);
            adminV = itemView.findViewById(R.id.list_item_concours_administration);
            setFont();
        }

        /**
         * Private, so it sets only the administration font, while the parent constructor has
         * already set the fonts for the other fields.
         */
        private void setFont() {
            FontManager.getInstance().setRobotoNormalFont(adminV);
        }

        @Override
        public void setupCompoundDrawable() {
            super.setupCompoundDrawable();
            //set compound drawable to administration
            Drawable administrationDrawable = itemView.getResources().getDrawable(R.drawable.admin);
            administrationDrawable.setBounds(0, 0, administrationDrawable.getIntrinsicWidth(), administrationDrawable.getIntrinsicHeight());
            if (PreferencesHelper.getCurrentLanguage().equalsIgnoreCase("ar")) {
                adminV.setCompoundDrawables(null, null, administrationDrawable, null);
            } else {
                adminV.setCompoundDrawables(administrationDrawable, null, null, null);
            }
        }

        @Override
        public void setValues(Item data) {
            super.setValues(data);
            adminV.setText(Utils.getString(data.getAdministration(mLanguageKey)));
        }
    }

    /**
     * Holder for a child row, also used as the base for standalone rows. It shows grade and scale,
     * status, and post count, and each field is hidden when its text is empty.
     */
    public static class ChildViewHolder extends RecyclerView.ViewHolder {

        public TextView gradeV;
        public TextView typeV;
        public TextView nbPosteV;
        protected final String mLanguageKey;

        public ChildViewHolder(View itemView, String mLanguage) {
            super(itemView);
            mLanguageKey = mLanguage;
            gradeV = itemView.findViewById(R.id.list_item_concours_grade);
            typeV = itemView.findViewById(R.id.list_item_concours_etat);
            nbPosteV = itemView.findViewById(R.id.list_item_concours_nbPoste);
            setFont();

            //handle item click
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Item item = (Item) view.getTag();
                    Intent intent = new Intent(view.getContext(), ConcoursDetailActivity.class)
                            .putExtra("item", item);
                    view.getContext().startActivity(intent);
                }
            });
        }

        private void setFont() {
            FontManager.getInstance().setRobotoNormalFont(gradeV);
            FontManager.getInstance().setRobotoNormalFont(typeV);
            FontManager.getInstance().setRobotoNormalFont(nbPosteV);
        }

        /**
         * Both icons are sized to their intrinsic bounds. They go on the right when the current
         * language is Arabic and on the left otherwise.
         */
        public void setupCompoundDrawable() {
            Resources resources = itemView.getResources();
            //set compound drawable to grade
            Drawable gradeDrawable = resources.getDrawable(R.drawable.job);
            gradeDrawable.setBounds(0, 0, gradeDrawable.getIntrinsicWidth(), gradeDrawable.getIntrinsicHeight());

            Drawable posteDrawable = resources.getDrawable(R.drawable.poste);
            posteDrawable.setBounds(0, 0, posteDrawable.getIntrinsicWidth(), posteDrawable.getIntrinsicHeight());

            if (PreferencesHelper.getCurrentLanguage().equalsIgnoreCase("ar")) {
                gradeV.setCompoundDrawables(null, null, gradeDrawable, null);
                nbPosteV.setCompoundDrawables(null, null, posteDrawable, null);

            } else {
                gradeV.setCompoundDrawables(gradeDrawable, null, null, null);
                nbPosteV.setCompoundDrawables(posteDrawable, null, null, null);
            }
        }

        /**
         * Holders are recycled, so a field hidden for one item must be made visible again before
         * it shows another item's text. Null or empty text hides the field.
         */
        void showOrHideField(CharSequence value, TextView view) {
            if (TextUtils.isEmpty(value)) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                view.setText(value);
            }
        }

        public void setValues(Item data) {
            //grade, echelle
            CharSequence gradeEchelle = Utils.join(" ~ ", (Utils.getString(data.getGrade(mLanguageKey))),(Utils.getString(data.getEchelle(mLanguageKey))));
            showOrHideField(gradeEchelle, gradeV);

            //etat
            CharSequence etat = Concours.getConcoursStatus(Utils.getString(data.etat));
            showOrHideField(etat, typeV);

            //nbposte
            CharSequence nbPostes = data.nbPostes == 0 ? "" : getPoste(data.nbPostes);
            showOrHideField(nbPostes, nbPosteV);

            //set status drawable beside 'typeV'
            Drawable typeDrawable = itemView.getResources().getDrawable(Concours.getConcoursDrawableStatusId(data.etat));
            typeDrawable.setBounds(0, 0, typeDrawable.getIntrinsicWidth(), typeDrawable.getIntrinsicHeight());
            if (PreferencesHelper.getCurrentLanguage().equalsIgnoreCase("ar")) {
                typeV.setCompoundDrawables(null, null, typeDrawable, null);
            } else {
                typeV.setCompoundDrawables(typeDrawable, null, null, null);
            }
            typeV.setTextColor(itemView.getResources().getColor(R.color.gray));
            // Stores the bound Item for the click listener that was set up in the constructor.
            itemView.setTag(data);
        }

        /**
         * Uses the singular label only when there is exactly one post. For 12 posts the text
         * starts with "12", and the red span covers only those 2 digits, not the label.
         */
        private SpannableString getPoste(int nbPostes) {
            String postes = nbPostes == 1
                    ? " " + MFPApplication.getInstance().getString(R.string.poste)
                    : " " + MFPApplication.getInstance().getString(R.string.postes);
            SpannableString spannableString = new SpannableString(nbPostes + " " + postes);
            spannableString.setSpan(new ForegroundColorSpan(itemView.getResources().getColor(R.color.app_red)), 0, (nbPostes + "").length(), 0);
            return spannableString;
        }

    }
}
