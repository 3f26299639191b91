/*
 * Shows a list of (Integer, Bitmap) pairs as image tiles in a RecyclerView. Long-pressing any
 * image toggles one delete mode shared by all rows, which shows or hides every row's delete button
 * and rebinds everything. Tapping delete reports the row's adapter position to the listener, and
 * tapping an image opens it in an ImageDialogFragment. The list is held by reference, so clear()
 * empties the caller's list and updatePictureList swaps in a new one.
 */
package si.garleno;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.ViewHolder> {

    private List<Pair<Integer, Bitmap>> pictureList;
    /**
     * Shared by all rows; only a long press flips it, through toggleDeleteMode.
     */
    private boolean isDeleteMode = false;
    private OnPictureDeleteListener onPictureDeleteListener;

    public PictureAdapter(List<Pair<Integer, Bitmap>> pictureList, OnPictureDeleteListener onPictureDeleteListener) {
        this.pictureList = pictureList;
        this.onPictureDeleteListener = onPictureDeleteListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_picture_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // An out-of-range position leaves the holder as it was, including any earlier image and
        // listeners.
        if (position >= 0 && position < pictureList.size()) {
            Pair<Integer, Bitmap> item = pictureList.get(position);
            Bitmap imageBitmap = item.second;

            if (isDeleteMode) {
                holder.btnDelete.setVisibility(View.VISIBLE);
            } else {
                holder.btnDelete.setVisibility(View.GONE);
            }

            if (imageBitmap != null) {
                holder.imageView.setImageBitmap(imageBitmap);
                // The listener captures the index at bind time, not the pair's Integer, so the
                // receiver must map the index back to its own list.
                holder.btnDelete.setOnClickListener(v -> {
                    if (onPictureDeleteListener != null) {
                        onPictureDeleteListener.onPictureDelete(position);
                    }
                });
                holder.imageView.setOnClickListener(v -> {
                    Context context = v.getContext();
                    // Unwraps the ContextWrapper chain until an AppCompatActivity is found; if
                    // none is found, the tap does nothing.
                    while (!(context instanceof AppCompatActivity) && context instanceof ContextWrapper) {
                        context = ((ContextWrapper) context).getBaseContext();
                    }

                    if (context instanceof AppCompatActivity) {
                        // commitAllowingStateLoss lets the dialog be added even after the
                        // activity's state is saved, at the cost of it not being restored.
                        ImageDialogFragment dialogFragment = ImageDialogFragment.newInstance(imageBitmap);
                        ((AppCompatActivity) context)
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .add(dialogFragment, "image_dialog")
                                .commitAllowingStateLoss();
                    }
                });
            } else {
                // A recycled holder with a null bitmap is cleared so it keeps no old image and no
                // old click handlers.
                holder.imageView.setImageDrawable(null);
                holder.btnDelete.setOnClickListener(null);
                holder.imageView.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return pictureList != null ? pictureList.size() : 0;
    }

    public void clear(){
        // Empties the list that was passed in, so the caller's list is cleared too.
        this.pictureList.clear();
        notifyDataSetChanged();
    }

    public void updatePictureList(List<Pair<Integer, Bitmap>> pictureList){
        // A null list is ignored and the current one is kept.
        if(pictureList != null) {
            this.pictureList = pictureList;
            notifyDataSetChanged();
        }
    }

    private void toggleDeleteMode() {
        isDeleteMode = !isDeleteMode;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageButton btnDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.picture_item_iv_image);
            btnDelete = itemView.findViewById(R.id.picture_item_btn_delete);

            // The long-press handler is set once per holder when it is created, not on each bind.
            imageView.setOnLongClickListener(v -> {
                toggleDeleteMode();
                return true;
            });
        }
    }

    public interface OnPictureDeleteListener {
        void onPictureDelete(int position);
    }
}
