/*
 * Feeds a RecyclerView with category rows and, when showAds is set, inserts a banner ad row after
 * every four categories. getItemViewType picks the row kind from the adapter position, and
 * getItemCount sizes the list by the same every-fifth-slot rule. onBindViewHolder maps an adapter
 * position back to a data index by subtracting the ad slots before it. Item rows show the
 * category's title, an asset image and a body text chosen by the language saved in settings. Ad
 * rows load an AdMob request that is non-personalized unless a stored consent flag is true, and
 * clicks on item rows go to the one listener set through setOnItemClickListener.
 */
package lang.arabisk.toholand.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.List;

import lang.arabisk.toholand.R;
import lang.arabisk.toholand.fragment.FragmentSettings;
import lang.arabisk.toholand.model.Category;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing categories, always read by data index; when ads are on, that index differs from the
     * adapter position.
     */
    private List<Category> data;
    /**
     * Layout resource inflated for ordinary rows; ad rows always use item_admob instead.
     */
    private int rowLayout;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Fixed at construction, it turns on both the ad slots in getItemViewType and the matching
     * position shift in onBindViewHolder, so the two always agree.
     */
    private boolean showAds;
    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_AD = 1;


    /**
     * Receives the clicked view, its category and that category's index in data, which is not the
     * adapter position when ads are shown.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, Category obj, int pos);
    }

    public void setOnItemClickListener(CategoryAdapter.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public CategoryAdapter(Context mContext, int rowLayout, List<Category> data, boolean showAds) {
        this.mContext = mContext;
        this.rowLayout = rowLayout;
        this.data = data;
        this.showAds = showAds;
    }

    @Override
    public int getItemViewType(int position) {
        // Every fifth slot is an ad, because position + 1 is then a multiple of 5, which gives
        // positions 4, 9, 14 and so on.
        if (showAds && (position + 1) % 5 == 0) {
            return VIEW_TYPE_AD;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_AD) {
            // توليد عنصر إعلان
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_admob, parent, false);
            return new AdViewHolder(view);
        } else {
            // توليد عنصر عادي
            View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // إذا كانت هناك إعلانات، يجب تعديل الـ position
            int adjustedPosition = showAds ? position - (position / 5) : position;


            // The shift subtracts one for each ad slot before this row: position 3 gives index 3,
            // position 5 gives 5 - 1 = 4, and position 10 gives 10 - 2 = 8. Item rows never sit on
            // an ad slot, so the result always points at a real category.
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            Category category = data.get(adjustedPosition);

            itemHolder.Text.setText(category.getCdu());

            // تحميل الصورة من الـ assets
            Picasso.get().load("file:///android_asset/" + category.getImg()).into(itemHolder.Image);
            // The language is read from FragmentSettings again on every bind. Only the Arabic
            // branch changes the typeface, and a choice that matches no case falls back to the
            // Arabic text without setting that font.
            switch (FragmentSettings.GetSaveChoice(mContext)) {
                case "Arabic": //Arabic
                    itemHolder.Body.setText(category.getCar());
                    Typeface font1 = ResourcesCompat.getFont(mContext, R.font.notokufi);
                    itemHolder.Body.setTypeface(font1);
                    break;
                case "English": //English
                    itemHolder.Body.setText(category.getCen());
                    break;
                case "French": //French
                    itemHolder.Body.setText(category.getCfr());
                    break;
                case "Turkish": //Turkish
                    itemHolder.Body.setText(category.getCtur());
                    break;
                case "German": //German
                    itemHolder.Body.setText(category.getCde());
                    break;
                case "Spanish": //Spanish
                    itemHolder.Body.setText(category.getCes());
                    break;
                case "Italian": //Italian
                    itemHolder.Body.setText(category.getCit());
                    break;
                case "Chinese": //Chinese
                    itemHolder.Body.setText(category.getCchi());
                    break;
                case "Russian": //Russian
                    itemHolder.Body.setText(category.getCrus());
                    break;
                case "Persian": //Persian
                    itemHolder.Body.setText(category.getCfri());
                    break;
                case "Ukrainian": //Ukrainian
                    itemHolder.Body.setText(category.getCukr());
                    break;
                case "Portuguese": //Portuguese
                    itemHolder.Body.setText(category.getCpl());
                    break;
                case "Swedish": //Swedish
                    itemHolder.Body.setText(category.getCdef());
                    break;
                default: //Default
                    itemHolder.Body.setText(category.getCar());
                    break;
            }


            // إبلاغ المستمع عند النقر على العنصر
            itemHolder.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is attached again on every bind, so a recycled row reports the
                    // category and data index it shows now. If no listener has been set, a click
                    // does nothing.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, category, adjustedPosition);
                    }
                }
            });

        } else if (holder instanceof AdViewHolder) {
            // إذا كان العنصر إعلانًا
            AdViewHolder adHolder = (AdViewHolder) holder;

            // التحقق من موافقة المستخدم على الإعلانات الشخصية
            boolean isConsentGiven = isConsentGiven(mContext);
            Log.d("CategoryAdapter", "Consent Given: " + isConsentGiven);

            AdRequest adRequest;


            // A missing consent entry reads as false, so requests stay non-personalized until the
            // flag is stored as true.
            if (!isConsentGiven) {
                // إذا لم تتم الموافقة (false)، نقوم بتحميل إعلانات غير شخصية
                Log.d("CategoryAdapter", "Loading non-personalized ads");

                Bundle extras = new Bundle();
                // The "npa" extra set to "1" is the AdMob network flag that asks for
                // non-personalized ads.
                extras.putString("npa", "1");  // "1" لتحديد أن الإعلان غير شخصي

                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                // إذا تمت الموافقة (true)، نقوم بتحميل إعلانات شخصية
                Log.d("CategoryAdapter", "Loading personalized ads");

                adRequest = new AdRequest.Builder()
                        .build();  // لا تحتاج إضافات إضافية للإعلانات الشخصية
            }

            // A new request is made on each bind of an ad row, including when a recycled ad row
            // scrolls back into view.
            adHolder.adView.loadAd(adRequest);

            // Log إضافي بعد تحميل الإعلان
            Log.d("CategoryAdapter", "Ad loaded for position: " + position);
        }
    }

    /**
     * Reads ConsentGiven from the private ConsentPrefs file, which this class only reads. An
     * absent value counts as no consent.
     */
    private boolean isConsentGiven(Context context) {
        // استرجاع حالة الموافقة مباشرة من SharedPreferences
        SharedPreferences sharedPreferences = context.getSharedPreferences("ConsentPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("ConsentGiven", false);
    }

    @Override
    public int getItemCount() {
        if (showAds) {
            // One ad after each full block of four data items that another item follows: 12 items
            // give 2 ads and 14 rows, 9 items give 2 ads and 11 rows. The count agrees with the
            // slot rule in getItemViewType and the index shift in onBindViewHolder.
            int adCount = (data.size() - 1) / 4;
            // With no data, (0 - 1) / 4 truncates to 0 in Java, so the list stays empty rather
            // than showing a lone ad.
            return data.size() + adCount;
        } else {
            return data.size();
        }
    }

    static class AdViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder from R.id.adView inside item_admob.
         */
        private AdView adView;

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.adView);  // ربط AdView بالواجهة
        }

    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView Image;
        private TextView Text;
        private TextView Body;

        /**
         * Root view of the row; it takes the clicks for the whole item.
         */
        private View lyt_parent;

        private ItemViewHolder(View v) {
            super(v);
            Image = (ImageView) v.findViewById(R.id.Image);
            Text = (TextView) v.findViewById(R.id.Text);
            Body = (TextView) v.findViewById(R.id.Body);
            lyt_parent = itemView.findViewById(R.id.lyt_parent);
        }
    }
}
