/*
 * Inflates the chat layout and installs its toolbar as the action bar with the chat title. The
 * title can be set only after setSupportActionBar has made the toolbar the action bar.
 */
package lang.arabisk.toholand.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import lang.arabisk.toholand.R;

/**
 * The chat screen that push messages with page "chat" open.
 */
public class ChatViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.chat);
    }
}
