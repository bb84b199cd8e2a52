/*
 * Shows the user's saved alerts in a RecyclerView and lets each one be opened or deleted. An empty
 * list is stored as a single null entry, which gets its own view type: a row with an add button
 * instead of alert data. A delete goes through a confirm dialog, then a server call with the
 * user's token. Only after the server confirms is the alert taken out of the list and passed to
 * Alert.deleteAlert. Progress and error dialogs are shown through the BaseActivity that owns the
 * inflater's context, so that context must be a BaseActivity.
 */
package ma.emploispublic.mobile.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.Utils;
import ma.emploispublic.mobile.activities.AlertDetailActivity;
import ma.emploispublic.mobile.activities.BaseActivity;
import ma.emploispublic.mobile.common.FontManager;
import ma.emploispublic.mobile.models.Alert;
import ma.emploispublic.mobile.models.Response;
import ma.emploispublic.mobile.models.User;
import ma.emploispublic.mobile.network.ApiService;
import ma.emploispublic.mobile.network.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;

import timber.log.Timber;

public class AlertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Either real alerts or exactly one null placeholder; after setData or a successful delete it
     * is never left empty.
     */
    private List<Alert> mDataset;
    /**
     * Created lazily in onCreateViewHolder, so it exists before any row can be clicked; every
     * dialog helper reads the activity from it.
     */
    private LayoutInflater mLayoutInflater;
    Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is built from the constructor's context, but the dialog helpers cast its
        // context to BaseActivity.
        if (mLayoutInflater == null) mLayoutInflater = LayoutInflater.from(context);
        return viewType == 0 ? inflateEmptyView(mLayoutInflater, parent) : inflateGroupView(mLayoutInflater, parent);
    }

    public AlertAdapter(Context context) {
        this.context = context;
        mDataset = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks the null placeholder row and type 1 a real alert; onCreateViewHolder and
        // onBindViewHolder both depend on this split.
        return mDataset.get(position) == null ? 0 : 1;
    }

    private RecyclerView.ViewHolder inflateGroupView(LayoutInflater inflater,
                                                     ViewGroup parent) {
        View view = inflater.inflate(R.layout.list_item_alertes, parent, false);
        return new GroupViewHolder(view);
    }

    private RecyclerView.ViewHolder inflateEmptyView(LayoutInflater inflater,
                                                     ViewGroup parent) {
        View view = inflater.inflate(R.layout.list_item_empty_alertes, parent, false);
        EmptyViewHolder holder = new EmptyViewHolder(view);
        // The add button starts AlertDetailActivity with no "item" extra, unlike an alert row,
        // which passes the alert.
        holder.addV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                context.startActivity(new Intent(context, AlertDetailActivity.class));
            }
        });
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        Alert alert = mDataset.get(i);
        // The placeholder row has nothing to bind.
        if (alert == null) return;
        setupGroupView((GroupViewHolder) holder, alert);
    }

    private void setupGroupView(final GroupViewHolder holder, final Alert alert) {

        // Only the two known type strings set the labels, compared without case. Any other type
        // leaves typeV and corpsTypeV as they were, which can be text from a recycled row.
        if (Utils.getString(alert.type).equalsIgnoreCase("Concours")) {
            holder.typeV.setText(context.getResources().getString(R.string.concours));
            holder.corpsTypeV.setText(R.string.corps);
        } else if (Utils.getString(alert.type).equalsIgnoreCase("EmploiSuperieur")) {
            holder.typeV.setText(context.getResources().getString(R.string.emploi_superieur));
            holder.corpsTypeV.setText(R.string.type_poste);
        }
        holder.corpsV.setText(alert.getCorps());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, not at bind time, because earlier deletes
                // shift rows without rebinding them.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                Alert item = mDataset.get(position);
                context.startActivity(new Intent(context, AlertDetailActivity.class).putExtra("item", item));
            }
        });
        holder.deleteButV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                // Captured for the confirm dialog. The list removal in doDeleteAlert looks this
                // object up at response time.
                final Alert theItem = mDataset.get(position);
                BaseActivity baseActivity = (BaseActivity) mLayoutInflater.getContext();
                // The dialog would fail on a finished activity, so the click is dropped instead.
                if (baseActivity == null || baseActivity.isDestroyed()) return;

                baseActivity.showOkNoDialog("", baseActivity.getString(R.string.supression_alert),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doDeleteAlert(theItem, holder);
                            }
                        });
            }
        });
    }


    private void doDeleteAlert(final Alert alert, final GroupViewHolder holder) {
        showProgress();
        User user = User.currentUser();
        ApiService service = ServiceGenerator.createService(ApiService.class);
        // The call is keyed by the server id and authorised with the current user's token.
        Call<Response<String>> call = service.deleteAlert(user.getToken(), alert.id);
        call.enqueue(new Callback<Response<String>>() {
            @Override
            public void onResponse(Call<Response<String>> call, retrofit2.Response<Response<String>> response) {
                hideProgress();
                Timber.d("Response %s", response);
                BaseActivity baseActivity = (BaseActivity) mLayoutInflater.getContext();
                if (baseActivity == null || baseActivity.isDestroyed()) return;
                // An error status has no body: the retry message is shown. Nothing is removed
                // locally unless the response header validates.
                if (response.body() == null) {
                    handleDeleteError();
                    return;
                }
                if (!BaseActivity.validateAPIResponse(response.body().getHeader(), mLayoutInflater.getContext())) {
                    return;
                }
                Toast.makeText(baseActivity, R.string.alerte_deleted, Toast.LENGTH_SHORT).show();
                // The deleted alert's position is looked up after the response arrives, because
                // rows may have moved and the holder may show another alert by then. If the list
                // no longer holds it, nothing is removed locally.
                int position = mDataset.indexOf(alert);
                if (position == -1) return;
                Alert item = mDataset.remove(position);
                // The local copy is removed only after the server accepted the delete and the row
                // was still found.
                Alert.deleteAlert(item.id);

                notifyItemRemoved(position);
                // Once the last alert is gone, the null placeholder is put back so the empty row
                // with its add button appears. For example, deleting the only alert removes
                // position 0, then the list becomes [null] and is fully refreshed.
                if (mDataset.isEmpty()) {
                    mDataset.add(null);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<Response<String>> call, Throwable t) {
                hideProgress();
                Timber.d("Error %s", t);
                handleDeleteError();
            }
        });
    }

    /**
     * Handles both a network failure and a response with no body. On a live activity it shows an
     * error dialog; otherwise it falls back to a toast when an activity object exists.
     */
    private void handleDeleteError() {
        BaseActivity baseActivity = (BaseActivity) mLayoutInflater.getContext();
        if (baseActivity == null || baseActivity.isDestroyed()) {
            if (baseActivity != null) {
                Toast.makeText(baseActivity, R.string.erreur_reessayer, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        baseActivity.showOkDialog(baseActivity.getString(R.string.erreur),
                baseActivity.getString(R.string.erreur_reessayer),
                null);
    }

    private void showProgress() {
        BaseActivity baseActivity = (BaseActivity) mLayoutInflater.getContext();
        if (baseActivity == null || baseActivity.isDestroyed()) return;
        baseActivity.showProgressDialog(baseActivity.getString(R.string.suppression_encours));

    }

    private void hideProgress() {
        BaseActivity baseActivity = (BaseActivity) mLayoutInflater.getContext();
        if (baseActivity == null || baseActivity.isDestroyed()) return;
        baseActivity.hideProgressDialog();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    /**
     * The data is not pushed to the view here, so callers must refresh the RecyclerView after
     * calling this. Null and empty input both produce the single placeholder, for example
     * setData(empty) gives a count of 1 and type 0 at position 0.
     */
    public void setData(List<Alert> data) {
        mDataset.clear();
        if (data == null || data.isEmpty()) {

            mDataset.add(null);
        } else {
            mDataset.addAll(data);
        }
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView typeV, corpsV, corpsTypeV;
        public ImageButton deleteButV;

        public GroupViewHolder(View view) {
            super(view);
            // The view IDs must exist in list_item_alertes, the layout inflated for type 1.
            typeV = view.findViewById(R.id.type_annonce);
            corpsV = view.findViewById(R.id.corps);
            corpsTypeV = view.findViewById(R.id.corps_lbl);
            deleteButV = view.findViewById(R.id.delete_but);
            setFont();
        }

        private void setFont() {
            FontManager fontManager = FontManager.getInstance();
            fontManager.setRobotoNormalFont(typeV);
            fontManager.setRobotoNormalFont(corpsV);
        }
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public ImageButton addV;
        public TextView msgV;

        public EmptyViewHolder(View view) {
            super(view);
            // The view IDs must exist in list_item_empty_alertes, the layout inflated for type 0.
            addV = view.findViewById(R.id.add_alert_butV);
            msgV = view.findViewById(R.id.add_alert_msgV);
            setFont();
        }

        private void setFont() {
            FontManager fontManager = FontManager.getInstance();
            fontManager.setRobotoNormalFont(msgV);
        }
    }

}
