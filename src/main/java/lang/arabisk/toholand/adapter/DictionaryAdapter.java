/*
 * Lists dictionary entries in a RecyclerView, each row showing the word and its translation into
 * the language given at construction. Tapping a row opens WordDetailActivity with both texts.
 * Filtering matches a lowercased search text against the word and that translation, always
 * starting from a copy of the entries taken in the constructor. publishResults then writes the
 * matches back into the displayed list, which is the same object the caller passed in, so
 * filtering changes the caller's list too.
 */
package lang.arabisk.toholand.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import lang.arabisk.toholand.R;
import lang.arabisk.toholand.activities.WordDetailActivity;
import lang.arabisk.toholand.model.DictionaryItem;

public class DictionaryAdapter extends RecyclerView.Adapter<DictionaryAdapter.ViewHolder> implements Filterable {

    private Context context;
    private List<DictionaryItem> dictionaryItems;
    /**
     * Snapshot taken once in the constructor. Every search, including clearing it, starts from
     * this copy, so entries added to the caller's list later are never searched.
     */
    private List<DictionaryItem> dictionaryItemsFull; // قائمة نسخة كاملة للبيانات الأصلية
    /**
     * Must not be null, because switching on a null String throws. Names outside the seven handled
     * languages show the word itself as its translation.
     */
    private String selectedLanguage;

    // Constructor مع إضافة اللغة المختارة
    public DictionaryAdapter(Context context, List<DictionaryItem> dictionaryItems, String selectedLanguage) {
        this.context = context;
        this.dictionaryItems = dictionaryItems;
        this.dictionaryItemsFull = new ArrayList<>(dictionaryItems); // نسخ القائمة الأصلية
        this.selectedLanguage = selectedLanguage; // تعيين اللغة المختارة
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dictionary_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DictionaryItem currentItem = dictionaryItems.get(position);

        // عرض الكلمة الأصلية
        holder.langText.setText(currentItem.getLangWord());

        // عرض الترجمة بناءً على اللغة المختارة
        String translation = getTranslation(currentItem);
        // The translation comes from selectedLanguage, which is fixed at construction and not from
        // the saved settings.
        holder.translationText.setText(translation);

        // إضافة حدث النقر لفتح صفحة جديدة وعرض الكلمة والترجمة
        holder.itemView.setOnClickListener(v -> {
            // Sends the same translation text shown in the row, under the extras lang_word and
            // translation.
            Intent intent = new Intent(context, WordDetailActivity.class);
            intent.putExtra("lang_word", currentItem.getLangWord());
            intent.putExtra("translation", translation);
            context.startActivity(intent);
        });
    }

    // تحديد الترجمة بناءً على اللغة المختارة
    private String getTranslation(DictionaryItem item) {
        // English and any other unlisted name fall through to default, so translationText repeats
        // the word.
        switch (selectedLanguage) {
            case "Arabic":
                return item.getArabicTranslation();
            case "French":
                return item.getFrenchTranslation();
            case "Turkish":
                return item.getTurkishTranslation();
            case "German":
                return item.getGermanTranslation();
            case "Spanish":
                return item.getSpanishTranslation();
            case "Italian":
                return item.getItalianTranslation();
            case "Russian":
                return item.getRussianTranslation();
            default:
                return item.getLangWord(); // الكلمة الأصلية
        }
    }

    @Override
    public int getItemCount() {
        return dictionaryItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView langText;
        TextView translationText;

        public ViewHolder(View itemView) {
            super(itemView);
            langText = itemView.findViewById(R.id.langText);
            translationText = itemView.findViewById(R.id.translationText);
        }
    }


    // منطق البحث والتصفية بناءً على الكلمة المترجمة
    @Override
    public Filter getFilter() {
        // The same Filter instance is returned on every call.
        return dictionaryFilter;
    }

    private Filter dictionaryFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<DictionaryItem> filteredList = new ArrayList<>();

            // performFiltering runs on the filter's worker thread, so it builds a new list and
            // leaves the displayed one untouched until publishResults.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(dictionaryItemsFull); // إذا لم يكن هناك بحث، نعرض كل العناصر
            } else {
                // The pattern is lowercased with the default locale and trimmed, so "  Book " and
                // "book" match the same entries.
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (DictionaryItem item : dictionaryItemsFull) {
                    // البحث في الكلمة الأصلية ثم في الترجمة بناءً على اللغة المختارة
                    if (item.getLangWord().toLowerCase().contains(filterPattern)) {
                        // Matching is by substring, so "oo" finds "book". The else-if adds an item
                        // matching both the word and the translation only once.
                        filteredList.add(item);
                    } else if (getTranslation(item).toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. Clearing and refilling keeps the same list object, which is
            // also the caller's, and then every row is redrawn.
            dictionaryItems.clear();
            dictionaryItems.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };
}
