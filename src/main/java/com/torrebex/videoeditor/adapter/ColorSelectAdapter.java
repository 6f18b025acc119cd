/*
 * Shows a fixed palette of fifteen colors as a single-choice list: tapping a swatch selects it,
 * and tapping it again clears the choice. Each ColorViewHolder click calls back into the adapter's
 * setSelectedPosition. That method refreshes the old and new rows and reports the chosen color, or
 * -1 when cleared, to the registered OnColorSelectListener. At bind time each row compares its
 * layout position with selectedPosition to decide whether to show its check icon.
 */
package com.torrebex.videoeditor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.util.ViewUtils;

public class ColorSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private OnColorSelectListener selectListener;
    /**
     * Index into colorPalette of the chosen swatch, or -1 while nothing is selected.
     */
    private int selectedPosition = -1;
    private static final int[] colorPalette = new int[]{
            Color.parseColor("#f66563"),
            Color.parseColor("#000000"),
            Color.parseColor("#9623de"),
            Color.parseColor("#2242de"),
            Color.parseColor("#1edfd7"),
            Color.parseColor("#62f763"),
            Color.parseColor("#fff200"),
            Color.parseColor("#f19fc2"),
            Color.parseColor("#a30100"),
            Color.parseColor("#f8b651"),
            Color.parseColor("#5a7f5e"),
            Color.parseColor("#d1c1a5"),
            Color.parseColor("#ffffff"),
            Color.parseColor("#ae5fa0"),
            Color.parseColor("#9c9c9c"),
    };

    public ColorSelectAdapter(Context context) {
        this.context = context;
    }

    public void setSelectListener(OnColorSelectListener listener) {
        this.selectListener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getSelectedColor() {
        if (selectedPosition == -1) {
            return -1;
        }
        return colorPalette[selectedPosition];
    }

    /**
     * Nothing happens when the position is already selected, so repeated calls neither redraw rows
     * nor fire the listener again. Otherwise the previous row is notified before selectedPosition
     * changes. When rows rebind they read the new value, so the old row hides its check and the
     * new one shows it. A non-negative position must be below the palette length, since
     * colorPalette[position] is read.
     */
    public void setSelectedPosition(int position) {
        if (position != selectedPosition) {
            notifyItemChanged(selectedPosition);
            selectedPosition = position;
            if (position >= 0) {
                notifyItemChanged(position);
                if (selectListener != null) {
                    selectListener.onSelectColor(colorPalette[position]);
                }
            } else {
                if (selectListener != null) {
                    selectListener.onSelectColor(-1);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_color_view, parent, false);
        return new ColorViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ColorViewHolder) holder).bindColor(colorPalette[position]);
    }

    @Override
    public int getItemCount() {
        return colorPalette.length;
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout background;
        private ImageView checkIcon;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.fl_bg);
            checkIcon = itemView.findViewById(R.id.iv_check);
            background.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View v) {
            // Tapping the row that is already selected clears the selection; for example, with row
            // 3 selected, tapping row 3 passes -1 and tapping row 5 passes 5.
            if (getSelectedPosition() == getLayoutPosition()) {
                setSelectedPosition(-1);
            } else {
                setSelectedPosition(getLayoutPosition());
            }
        }

        public void bindColor(int color) {
            background.setBackgroundColor(color);
            // Passes true for every row except the selected one, so at most one row shows its
            // check icon.
            ViewUtils.setViewInvisible(checkIcon, getLayoutPosition() != getSelectedPosition());
        }
    }

    public interface OnColorSelectListener {
        void onSelectColor(int color);
    }
}
