/*
 * ViewHolder base in which bind stores the adapter position and then calls the subclass's onBind
 * to fill the row.
 */
package com.studio.callrecorder.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    private int position;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(int position)    {
        this.position = position;
        onBind();
    };

    protected abstract void onBind();
}
