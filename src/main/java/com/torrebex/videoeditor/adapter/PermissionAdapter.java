/*
 * Binds a list of PermissionItem entries into rows showing each permission's title and
 * description. RecyclerView's onCreateViewHolder and onBindViewHolder delegate to
 * inflateViewHolder and bindPermission, which inflate recycler_permission_item and fill its two
 * text views.
 */
package com.torrebex.videoeditor.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.entity.PermissionItem;

import java.util.List;

public class PermissionAdapter extends RecyclerView.Adapter {

    private List<PermissionItem> permissions;

    public PermissionAdapter(List<PermissionItem> permissions) {
        this.permissions = permissions;
    }

    @NonNull
    public PermissionViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so the row takes the parent's layout params while
        // RecyclerView itself adds the view.
        return new PermissionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_permission_item, parent, false));
    }

    /**
     * Expects position to be within the list, which getItemCount guarantees for positions
     * RecyclerView binds.
     */
    public void bindPermission(@NonNull PermissionViewHolder permissionViewHolder, int position) {
        PermissionItem permission = permissions.get(position);
        permissionViewHolder.titleView.setText(permission.getPermissionTitle());
        permissionViewHolder.descriptionView.setText(permission.getPermissionDescription());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView requests no rows and bindPermission is
        // never reached with it.
        return permissions == null ? 0 : permissions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder returns only PermissionViewHolder instances.
        bindPermission((PermissionViewHolder) viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    /**
     * Caches the title and description views found once at creation, so each bind only sets text.
     */
    static class PermissionViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView, descriptionView;

        PermissionViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.permission_title);
            descriptionView = itemView.findViewById(R.id.permission_desc);
        }
    }


}
