/*
 * Shows a list of items where removing an item's favourite mark also drops its row, so the list
 * shrinks as the user unmarks entries. Each row shows the Du text in Text and, in Body, the
 * translation picked by the language saved through FragmentSettings. The like button writes the
 * flag to the database through DatabaseHelper.UpdateFav, mirrors it on the Item, and on unlike
 * calls removeItem. Copy and Share pass the Du text to sFunction. Row taps go to the listener set
 * with setOnItemClickListener, if one is set.
 */
package lang.arabisk.toholand.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.like.LikeButton;
import com.like.OnLikeListener;

import es.dmoral.toasty.Toasty;

import java.util.List;

import lang.arabisk.toholand.R;
import lang.arabisk.toholand.data.DatabaseHelper;
import lang.arabisk.toholand.fragment.FragmentSettings;
import lang.arabisk.toholand.model.Item;
import lang.arabisk.toholand.utils.sFunction;

public class FavAdapter extends RecyclerView.Adapter<FavAdapter.ViewHolder> {

    /**
     * The caller's list, held by reference, so removeItem also shrinks the list the caller passed
     * in.
     */
    private List<Item> data;
    private int rowLayout;
    private Context mContext;
    /**
     * Replaced with a new helper on every like or unlike, so no instance is kept between taps.
     */
    private DatabaseHelper db;

    public FavAdapter(Context context, int rowLayout, List<Item> data) {
        this.mContext = context;
        this.data = data;
        this.rowLayout = rowLayout;
    }

    /**
     * Listeners are attached once per holder, so they read the row through getAdapterPosition at
     * tap time rather than a position captured when the holder was created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView Text, Body, Category;
        LikeButton Fav;
        ImageView Copy, Share;
        View lyt_parent;

        public ViewHolder(View v) {
            super(v);
            lyt_parent = v.findViewById(R.id.lyt_parent);
            Text = (TextView) v.findViewById(R.id.Text);
            Body = (TextView) v.findViewById(R.id.Body);
            Category = (TextView) v.findViewById(R.id.Category);
            Fav = (LikeButton) v.findViewById(R.id.Fav);
            Copy = (ImageView) v.findViewById(R.id.Copy);
            Share = (ImageView) v.findViewById(R.id.Share);

            Fav.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // If the holder has no current position, getAdapterPosition gives -1 and
                    // data.get throws; the catch below logs that and any database error, and no
                    // toast is shown.
                    try {
                        db = new DatabaseHelper(mContext);
                        // The database is written before the Item, so a failed write leaves the
                        // in-memory flag unchanged.
                        db.UpdateFav(1, data.get(getAdapterPosition()).getId());
                        data.get(getAdapterPosition()).setFav("1");
                        Toasty.success(mContext, mContext.getResources().getString(R.string.addFav), Toast.LENGTH_LONG, true).show();
                    } catch (Exception e) {
                        Log.e("Memory exceptions", "exceptions" + e);
                    }
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    try {
                        db = new DatabaseHelper(mContext);
                        db.UpdateFav(0, data.get(getAdapterPosition()).getId());
                        data.get(getAdapterPosition()).setFav("0");
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.removeFav), Toast.LENGTH_LONG).show();
                        // The row is removed only after the database and the Item are updated;
                        // this reads the position again, which still matches because nothing has
                        // moved it yet.
                        removeItem(getAdapterPosition());
                    } catch (Exception e) {
                        Log.e("Memory exceptions", "exceptions" + e);
                    }
                }
            });

            Copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the Du text, the word that Share below sends.
                    sFunction.Copy(mContext, data.get(getAdapterPosition()).getDu());
                    Toasty.success(mContext, "Copied", Toast.LENGTH_LONG, true).show();
                }
            });
            Share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sFunction.Share(mContext, data.get(getAdapterPosition()).getDu());
                }
            });
        }
    }

    /**
     * With five rows, removing position 1 leaves four, and the range call rebinds positions 1 to 3
     * (4 minus 1 rows). That rebind refreshes the position captured by each row's click listener
     * in onBindViewHolder, so later taps report the shifted index.
     */
    public void removeItem(int position) {
        data.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.Text.setText(data.get(position).getDu());
        // The saved choice is compared as exact strings; any other value, including one with
        // different case, falls to the English default.
        switch (FragmentSettings.GetSaveChoice(mContext)) {
            case "Arabic":
                holder.Body.setText(data.get(position).getAr());
                // Only the Arabic case sets a typeface, loading the bundled notokufi font.
                Typeface font1 = ResourcesCompat.getFont(mContext, R.font.notokufi);
                holder.Body.setTypeface(font1);
                break;
            case "Russian":
                holder.Body.setText(data.get(position).getRus());
                break;
            case "Swedish":
                holder.Body.setText(data.get(position).getDef());
                break;
            case "English":
                holder.Body.setText(data.get(position).getEn());
                break;
            case "German":
                holder.Body.setText(data.get(position).getDe());
                break;
            case "Spanish":
                holder.Body.setText(data.get(position).getEs());
                break;
            case "French":
                holder.Body.setText(data.get(position).getFr());
                break;
            case "Italian":
                holder.Body.setText(data.get(position).getIt());
                break;
            case "Turkish":
                holder.Body.setText(data.get(position).getTur());
                break;
            case "Persian":
                holder.Body.setText(data.get(position).getFri());
                break;
            case "Ukrainian":
                holder.Body.setText(data.get(position).getUkr());
                break;
            case "Chinese":
                holder.Body.setText(data.get(position).getChi());
                break;
            case "Portuguese":
                holder.Body.setText(data.get(position).getPl());
                break;

            default:
                holder.Body.setText(data.get(position).getEn());
        }
        // Any value other than "0", not just "1", shows the button as liked.
        if (data.get(position).getFav().equals("0")) {
            holder.Fav.setLiked(false);
        } else
            holder.Fav.setLiked(true);

        // The position is fixed at bind time; it stays correct only because removeItem rebinds the
        // rows after the removed one.
        holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, data.get(position), position);
                }
            }
        });

    }

    public interface OnItemClickListener {
        void onItemClick(View view, Item obj, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * Only one listener is kept; a second call replaces the first, and null turns row taps off.
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
