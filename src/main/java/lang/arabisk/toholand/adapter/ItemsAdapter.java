/*
 * Shows every item in a list where each row has the Du text, a translation chosen by the language
 * saved through FragmentSettings, and controls to mark it favourite, copy it or share it. Marking
 * and unmarking write the flag through DatabaseHelper.UpdateFav and set it on the Item, but the
 * row stays in the list either way. Copy sends only the Du text to sFunction, while Share adds two
 * string resources after it. Row taps go to an optional listener set with setOnItemClickListener.
 */
package lang.arabisk.toholand.adapter;

import android.content.Context;
import android.graphics.Typeface;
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

public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ViewHolder> {

    /**
     * The caller's list, held by reference; this adapter only reads it and changes the Fav field
     * of its items.
     */
    private List<Item> data;
    private int rowLayout;
    /**
     * Replaced with a new helper on each like or unlike.
     */
    private DatabaseHelper db;
    private Context mContext;

    public ItemsAdapter(Context context, int rowLayout, List<Item> data) {
        this.mContext = context;
        this.data = data;
        this.rowLayout = rowLayout;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView Text, Body;
        LikeButton Fav;
        ImageView Copy, Share;
        View lyt_parent;

        public ViewHolder(View v) {
            super(v);

            Text = (TextView) v.findViewById(R.id.Text);
            Body = (TextView) v.findViewById(R.id.Body);
            Fav = (LikeButton) v.findViewById(R.id.Fav);
            Copy = (ImageView) v.findViewById(R.id.Copy);
            Share = (ImageView) v.findViewById(R.id.Share);
            lyt_parent = v.findViewById(R.id.lyt_parent);

            // No try block guards these handlers, so a holder without a current position, where
            // getAdapterPosition returns -1, makes data.get throw out of the listener.
            Fav.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    db = new DatabaseHelper(mContext);
                    // The flag is stored as the int 1 in the database but as the string "1" on the
                    // Item, which onBindViewHolder later compares against "0".
                    db.UpdateFav(1, data.get(getAdapterPosition()).getId());
                    data.get(getAdapterPosition()).setFav("1");
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.addFav), Toast.LENGTH_LONG).show();
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    db = new DatabaseHelper(mContext);
                    db.UpdateFav(0, data.get(getAdapterPosition()).getId());
                    data.get(getAdapterPosition()).setFav("0");
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.removeFav), Toast.LENGTH_LONG).show();
                }
            });

            Copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the Du word shown in Text, whatever language is shown in Body.
                    sFunction.Copy(mContext, data.get(getAdapterPosition()).getDu());
                    Toasty.success(mContext, mContext.getResources().getString(R.string.copy), Toast.LENGTH_LONG, true).show();

                }
            });
            Share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    String additionalText = context.getString(R.string.share_additional_text);
                    String reminder = context.getString(R.string.share_reminder);
                    // The three strings are joined with nothing between them, so any spacing must
                    // come from the resources; for example "huis" plus "A" plus "B" gives
                    // "huisAB".
                    sFunction.Share(context, data.get(getAdapterPosition()).getDu() + additionalText + reminder);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.Text.setText(data.get(position).getDu());
        holder.Body.setText(data.get(position).getFr());
        switch (FragmentSettings.GetSaveChoice(mContext)) {
            case "Arabic":
                // Only the Arabic case sets a typeface, loading the bundled notokufi font.
                Typeface font1 = ResourcesCompat.getFont(mContext, R.font.notokufi);
                holder.Body.setText(data.get(position).getAr());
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


            // A saved choice that matches no case shows the Arabic text, but without the font the
            // Arabic case applies.
            default:
                holder.Body.setText(data.get(position).getAr());
        }
        // Any value other than "0" shows the button as liked.
        if (data.get(position).getFav().equals("0")) {
            holder.Fav.setLiked(false);
        } else
            holder.Fav.setLiked(true);

        // The tap reports the position captured at bind time; since this adapter never removes
        // rows, it matches the row as long as the caller's list is not changed.
        holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, data.get(position), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The id is just the row index, so it belongs to a position, not to an item.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every position is its own view type, so RecyclerView reuses a holder only for the same
     * position, and onCreateViewHolder runs once per distinct row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Item obj, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * Only one listener is kept; a later call replaces it and null turns row taps off.
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }
}
