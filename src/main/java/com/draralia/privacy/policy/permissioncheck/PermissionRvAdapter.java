/*
 * Shows a map of permission titles to hints as RecyclerView rows. Each row is inflated from
 * permission_rv_item, and its two text views are filled by position from a list copied out of the
 * map.
 */
package com.draralia.privacy.policy.permissioncheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draralia.privacy.policy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 权限列表：每个权限名称一行，下面是说明
 */
public class PermissionRvAdapter extends RecyclerView.Adapter<PermissionRvAdapter.Holder> {
    private final Context mContext;
    private final List<Map.Entry<String, String>> mItems;

    public PermissionRvAdapter(Context context, Map<String, String> titleToHint) {
        mContext = context;
        // The entries are copied once. Row order is the map's iteration order at construction, and
        // later changes to the map are not shown.
        mItems = new ArrayList<>(titleToHint.entrySet());
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.permission_rv_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The entry's key is the row's title and its value is the hint below it.
        holder.title.setText(mItems.get(position).getKey());
        holder.hint.setText(mItems.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Holds a row's two text views so binding does not search the view tree again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView hint;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.permission_title);
            hint = itemView.findViewById(R.id.permission_hint);
        }
    }
}
