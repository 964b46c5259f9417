/*
 * Lists cloud services for a picker, one row per item showing its icon and name. A click on a row
 * passes that row's item to the listener given at construction, which the settings screen uses to
 * start login.
 */
package com.studio.callrecorder.ui.cloud;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.storevn.callrecorderx.R;
import com.studio.callrecorder.data.models.CloudServiceItem;
import com.studio.callrecorder.ui.base.BaseViewHolder;

import java.util.List;

public class ItemCloudAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    /**
     * The caller's list itself, not a copy, so its size and order at bind time decide which rows
     * show.
     */
    private List<CloudServiceItem> providers;
    private ProviderSelectListener listener;

    public interface ProviderSelectListener {
        void onProviderSelected(CloudServiceItem provider);
    }

    public ItemCloudAdapter(Context context, List<CloudServiceItem> providers, ProviderSelectListener listener) {
        this.context = context;
        this.providers = providers;
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_cloud, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // Returns zero for an empty list, giving an empty picker; a null list would throw here.
        return providers.size();
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.iv_cloud)
        AppCompatImageView ivCloud;

        @BindView(R.id.tv_cloud_name)
        TextView tvCloudName;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void onBind() {
            tvCloudName.setText("");
        }

        @Override
        public void bind(final int position) {
            super.bind(position);
            // Captured on each bind, so a recycled row reports the item it now shows rather than
            // an earlier one.
            final CloudServiceItem provider = providers.get(position);
            ivCloud.setImageResource(provider.getIconRes());
            tvCloudName.setText(provider.getName());

            itemView.setOnClickListener(view -> {
                // A null listener leaves rows displayed but unresponsive to clicks.
                if (listener != null) {
                    listener.onProviderSelected(provider);
                }
            });
        }
    }
}
