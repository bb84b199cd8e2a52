/*
 * Shows an expandable FAQ list from two string-array resources, with the ids passed as arguments.
 * For each title it builds a question row, and the message at the same index becomes that
 * question's answer row. Tapping a question inserts its answer directly below it or removes it.
 * The adapter keeps the question index of the last opened question, counting questions only. That
 * index is saved with the instance state, and on recreation only that question is reopened.
 */
package ma.emploispublic.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.common.FontManager;

public class FAQChildFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private FAQAdapter mAdapter;
    /**
     * Question index restored from saved state; -1 means none is open.
     */
    private int mPosition = -1;

    public static Fragment newInstance(int titlesStrArray, int messagesStrArray) {
        Fragment fragment = new FAQChildFragment();
        Bundle args = new Bundle();
        args.putInt("titles", titlesStrArray);
        args.putInt("messages", messagesStrArray);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_faq, container, false);

        // The saved index is only read when the fragment is recreated; a first launch keeps -1.
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt("position", -1);
        }


        mRecyclerView = rootView.findViewById(R.id.my_recycler_view);
        // Fixed size is declared because rows change by insert and remove notifications, not by
        // the list's own bounds.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(inflater.getContext());

        mRecyclerView.setLayoutManager(mLayoutManager);

        Bundle args = getArguments();

        int titlesStrArrayId = args.getInt("titles");
        int messagesStrArrayId = args.getInt("messages");

        String[] titles = getResources().getStringArray(titlesStrArrayId);
        // The messages array must be at least as long as titles, or messages[i] throws for the
        // extra titles.
        String[] messages = getResources().getStringArray(messagesStrArrayId);

        Item g, c;
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            g = new Item();
            items.add(g);

            g.titleStr = titles[i];

            c = new Item();

            c.type = Item.Type.CHILD_LAST;
            c.titleStr = messages[i];

            g.child = c;

            // Only the group saved as open shows its answer right away
            if (i == mPosition) {
                g.isChildrenShown = true;
                g.type = Item.Type.GROUP_OPENED;

                // The answer goes right after its question, as the adapter expects. For example,
                // with three titles and mPosition 1, the rows are Q0, Q1, A1, Q2.
                items.add(c);
            } else {
                g.type = Item.Type.GROUP;
            }

        }

        mAdapter = new FAQAdapter(items);
        // A restored open question stays saved through a further recreation.
        mAdapter.mCurrentPosition = mPosition;
        mRecyclerView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the index among the questions of the last question opened, or -1 when the last
        // tap closed a question or none was tapped.
        outState.putInt("position", mAdapter.getCurrentPosition());
        super.onSaveInstanceState(outState);
    }

    /**
     * The dataset is changed in place: an open question's answer sits at the next index, and a
     * closed question has none in the list. View types are the rows' type values.
     */
    static class FAQAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Item> mDataset;
        private LayoutInflater mLayoutInflater;
        /**
         * Stays -1 until a group is tapped.
         */
        private int mCurrentPosition = -1;

        public FAQAdapter(List<Item> dataset) {
            mDataset = dataset;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The inflater is created once from the first parent's context and reused for every
            // row.
            if (mLayoutInflater == null) {
                mLayoutInflater = LayoutInflater.from(parent.getContext());
            }

            RecyclerView.ViewHolder holder = null;

            // An unknown view type leaves the holder null, so every row type must be one of the
            // three handled here.
            switch (viewType) {
                case Item.Type.GROUP:
                    holder = inflateGroupView(mLayoutInflater, parent);
                    break;
                case Item.Type.CHILD_LAST:
                    holder = inflateChildLastView(mLayoutInflater, parent);
                    break;
                case Item.Type.GROUP_OPENED:
                    holder = inflateGroupOpenView(mLayoutInflater, parent);
                    break;
            }

            return holder;
        }

        private RecyclerView.ViewHolder inflateChildLastView(LayoutInflater inflater, ViewGroup parent) {
            View v = inflater.inflate(R.layout.list_item_faq_child, parent, false);

            ChildViewHolder viewHolder = new ChildViewHolder(v);

            return viewHolder;
        }

        private RecyclerView.ViewHolder inflateGroupView(LayoutInflater inflater, ViewGroup parent) {
            View v = inflater.inflate(R.layout.list_item_faq_group, parent, false);

            GroupViewHolder viewHolder = new GroupViewHolder(v);

            return viewHolder;
        }

        private RecyclerView.ViewHolder inflateGroupOpenView(LayoutInflater inflater, ViewGroup parent) {
            View v = inflater.inflate(R.layout.list_item_faq_group_open, parent, false);

            GroupViewHolder viewHolder = new GroupViewHolder(v);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Item item = mDataset.get(position);

            // The casts rely on getItemViewType returning the same type, so open and closed
            // questions both bind as GroupViewHolder.
            switch (item.type) {
                case Item.Type.GROUP_OPENED:
                case Item.Type.GROUP:
                    setupGroupView((GroupViewHolder) holder, item);
                    break;
                case Item.Type.CHILD_LAST:
                    setupChildView((ChildViewHolder) holder, item);
                    break;
            }
        }

        private void setupChildView(ChildViewHolder holder, Item item) {
            holder.setValues(item);
        }

        private void setupGroupView(final GroupViewHolder holder, Item item) {
            holder.titleV.setText(item.titleStr);

            // The listener is reset on every bind. The position is read at click time, because
            // rows shift as answers are inserted or removed.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    // NO_POSITION while an insert or removal is still pending for this row.
                    if (position == RecyclerView.NO_POSITION) return;

                    Item item = mDataset.get(position);
                    // The answers shown above this row are not questions, so they are not
                    // counted in the saved index.
                    int answersAbove = 0;
                    for (Item row : mDataset.subList(0, position)) {
                        if (row.type == Item.Type.CHILD_LAST) answersAbove++;
                    }
                    // Example: rows Q0, A0, Q1, Q2. Tapping Q2 at position 3 counts one answer
                    // above it, so 2 is saved. Tapping an open question saves -1.
                    mCurrentPosition = item.isChildrenShown ? -1 : position - answersAbove;

                    // The saved index is computed before toggling, because the toggle flips
                    // isChildrenShown.
                    toggleRowAtPosition(position, item, holder);
                }
            });
        }

        private void toggleRowAtPosition(int position, Item item, GroupViewHolder holder) {
            if (item.isChildrenShown) {
                closeGroup(position, item, holder);
            } else {
                openGroup(position, item, holder);
            }

            // The flag flips only after open or close has run, since they branch on the old state.
            item.isChildrenShown = !item.isChildrenShown;
        }

        private void closeGroup(int position, Item item, GroupViewHolder holder) {
            // The answer is removed by reference. The removal notice assumes it sat right after
            // its question, at position + 1.
            mDataset.remove(item.child);

            item.type = Item.Type.GROUP;

            holder.rotateDown();
            // Rebinding the question after its type changes switches it to the closed layout.
            notifyItemChanged(position);
            notifyItemRangeRemoved(position + 1, 1);
        }

        private void openGroup(int position, Item item, GroupViewHolder holder) {
            // Inserting at position + 1 keeps each answer directly below its question, which
            // closeGroup depends on.
            mDataset.add(position + 1, item.child);

            item.type = Item.Type.GROUP_OPENED;

            holder.rotateUp();
            notifyItemChanged(position);
            notifyItemRangeInserted(position + 1, 1);
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The row's type field serves directly as the view type, so changing it and notifying
            // a change swaps the layout.
            return mDataset.get(position).type;
        }

        public static class GroupViewHolder extends RecyclerView.ViewHolder {
            public TextView titleV;
            public ImageView arrowV;

            public GroupViewHolder(View v) {
                super(v);
                titleV = v.findViewById(R.id.title);
                arrowV = v.findViewById(R.id.list_item_concours_arrow);

                setFont();
            }

            private void setFont() {
                FontManager.getInstance().setRobotoNormalFont(titleV);
            }

            public void rotateDown() {
                // The rotation turns 180 degrees over 2000 ms around the view's top-left corner.
                // The fill flags keep the arrow at its end angle after the animation stops.
                RotateAnimation rotate = new RotateAnimation(0, 180);
                rotate.setDuration(2000);
                rotate.setFillAfter(true);
                rotate.setFillBefore(true);
                rotate.setFillEnabled(true);

                arrowV.startAnimation(rotate);
            }

            public void rotateUp() {
                // This rotation pivots on the horizontal middle of the arrow's top edge, using its
                // width at call time, and turns the other way.
                RotateAnimation rotate = new RotateAnimation(0, -180, arrowV.getWidth() / 2, 0);
                rotate.setDuration(2000);
                rotate.setFillAfter(true);
                rotate.setFillBefore(true);
                rotate.setFillEnabled(true);

                arrowV.startAnimation(rotate);
            }


        }

        public static class ChildViewHolder extends RecyclerView.ViewHolder {
            public TextView gradeV;

            public ChildViewHolder(View v) {
                super(v);
                gradeV = v.findViewById(R.id.list_item_concours_grade);

                setFont();
            }

            private void setFont() {
                FontManager.getInstance().setRobotoNormalFont(gradeV);
            }

            public void setValues(Item item) {
                gradeV.setText(item.titleStr);
            }
        }

        /**
         * onSaveInstanceState reads this value to persist the open question.
         */
        public int getCurrentPosition() {
            return mCurrentPosition;
        }

    }

    /**
     * A row is either a question, whose child holds its answer row, or an answer row with no
     * child.
     */
    static class Item {
        public String titleStr;
        public boolean isChildrenShown;
        public int type;
        public Item child;

        // View types used by the adapter
        interface Type {
            /**
             * The three values only need to be distinct, since they double as RecyclerView view
             * types.
             */
            int GROUP = 2;
            int CHILD_LAST = 4;
            int GROUP_OPENED = 5;
        }
    }
}
