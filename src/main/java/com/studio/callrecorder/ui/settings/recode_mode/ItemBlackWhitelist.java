/*
 * RecyclerView adapter that draws one row per ContactInfo and reports taps on a row's delete icon
 * to a listener. It reads the list passed to its constructor directly, without copying it. The
 * item count and rows therefore follow whatever the owner puts in that list before calling
 * notifyDataSetChanged. Each row's holder looks up its own entry by position.
 */
package com.studio.callrecorder.ui.settings.recode_mode;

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
import com.studio.callrecorder.common.AppUtils;
import com.studio.callrecorder.data.models.ContactInfo;
import com.studio.callrecorder.ui.base.BaseViewHolder;
import com.studio.callrecorder.ui.custom.CircleImageView;

import java.util.List;

public class ItemBlackWhitelist extends RecyclerView.Adapter<BaseViewHolder> {
	private Context context;
	/**
	 * The same list object the fragment refills, and changes appear only after the owner notifies
	 * the adapter.
	 */
	private List<ContactInfo> contacts;
	private OnItemDeleteListener listener;

	public ItemBlackWhitelist(Context context, List<ContactInfo> contacts,
	                          OnItemDeleteListener listener) {
		this.context = context;
		this.contacts = contacts;
		this.listener = listener;
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context)
		                          .inflate(R.layout.item_black_whitelist, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		// Delegates to the holder, which reads its own entry from contacts by position.
		holder.bind(position);
	}

	@Override
	public int getItemCount() {
		return contacts.size();
	}

	public interface OnItemDeleteListener {
		void onDelete(ContactInfo contact);
	}

	public class ViewHolder extends BaseViewHolder {
		@BindView(R.id.iv_contact_viewer)
		CircleImageView ivContactViewer;
		@BindView(R.id.tv_name)
		TextView tvName;
		@BindView(R.id.tv_phone_number)
		TextView tvPhoneNumber;
		@BindView(R.id.iv_delete_item)
		AppCompatImageView ivDeleteItem;

		ViewHolder(View view) {
			super(view);
			ButterKnife.bind(this, view);
		}

		// Resets the row to its empty state
		@Override
		protected void onBind() {
			tvName.setText("");
			tvPhoneNumber.setText("");
			tvPhoneNumber.setVisibility(View.GONE);

			// The default contact drawable is used both as the image and as its fallback.
			AppUtils.loadImage(context, R.drawable.ic_contact, R.drawable.ic_contact,
					ivContactViewer);
		}

		@Override
		public void bind(int position) {
			super.bind(position);
			// position must be within contacts.size().
			ContactInfo contact = contacts.get(position);

			// getPhoneNumber() must not be null; only the empty case is handled. When it is set (a
			// matched contact's name, see BlackWhitelistPresenter), it takes the main line and
			// getName() (the stored number) the second line. Otherwise only getName() shows.
			if (!contact.getPhoneNumber()
			            .isEmpty()) {
				tvName.setText(contact.getPhoneNumber());
				tvPhoneNumber.setText(contact.getName());
				tvPhoneNumber.setVisibility(View.VISIBLE);
			} else {
				tvName.setText(contact.getName());
			}

			// The thumbnail may be empty for an unmatched number, and the default contact drawable
			// is passed as the fallback.
			AppUtils.loadImage(context, contact.getThumbUri(), R.drawable.ic_contact,
					ivContactViewer);

			// A new listener replaces the old one on each bind, so a recycled row reports the
			// contact it is showing now, not the one it showed before.
			ivDeleteItem.setOnClickListener(view -> {
				if (listener != null) {
					listener.onDelete(contact);
				}
			});
		}
	}
}
