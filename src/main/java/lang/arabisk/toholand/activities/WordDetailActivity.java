/*
 * Reads the two string extras once in onCreate and puts them in the two text views. A missing
 * extra arrives as null, which TextView shows as empty text, so the screen still opens with one or
 * both fields blank.
 */
package lang.arabisk.toholand.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import lang.arabisk.toholand.R;

/**
 * Shows one dictionary word ("lang_word") with its translation ("translation").
 */
public class WordDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_detail);

        TextView langWordTextView = findViewById(R.id.langWordTextView);
        TextView translationTextView = findViewById(R.id.translationTextView);
        langWordTextView.setText(getIntent().getStringExtra("lang_word"));
        translationTextView.setText(getIntent().getStringExtra("translation"));
    }
}
