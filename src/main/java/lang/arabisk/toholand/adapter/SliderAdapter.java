/*
 * Shows a sliding row of images, each loaded from a URL with Glide, and opens a matching link when
 * an image is tapped. The image URL and link for a slide share the same index in two parallel
 * lists, and the item count comes from the image list alone.
 */
package lang.arabisk.toholand.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import lang.arabisk.toholand.R;

public class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.SliderViewHolder> {

    private List<String> imageUrls;
    /**
     * Read at the same index as imageUrls, so it needs at least as many entries, or binding
     * throws.
     */
    private List<String> links;
    private Context context;

    public SliderAdapter(Context context, List<String> imageUrls, List<String> links) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.links = links;
    }

    @NonNull
    @Override
    public SliderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_slider, parent, false);
        return new SliderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SliderViewHolder holder, int position) {
        String imageUrl = imageUrls.get(position);
        String link = links.get(position);
        // Glide is tied to the row view's context, so the load follows that view's lifecycle.
        Glide.with(holder.itemView.getContext())
                .load(imageUrl)
                .into(holder.imageView);

        holder.itemView.setOnClickListener(v -> {
            // The link is parsed as a URI and handed to whatever app handles ACTION_VIEW for it;
            // the stored context, not the view's, starts the activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            context.startActivity(intent);
        });
    }


    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    static class SliderViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public SliderViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }
}
