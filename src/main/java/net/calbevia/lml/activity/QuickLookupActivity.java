/*
 * Opens as a narrow window for text selected in another app, which arrives through
 * Intent.EXTRA_PROCESS_TEXT, and shows that text as the query being searched.
 */
package net.calbevia.lml.activity;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class QuickLookupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_quick_lookup);

        // Set window width to 90% of the screen
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The width is 90% of the screen width, truncated; for example, a 1080 px screen gives 972
        // px.
        layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        getWindow().setAttributes(layoutParams);

        // Read in the selected text
        CharSequence selectedText = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);

        // When the extra is missing, showQuery is skipped and the label keeps its layout text.
        if (selectedText != null) {
            showQuery(selectedText.toString());
        }
    }

    private void showQuery(String query) {
        TextView tv = findViewById(ViewIds.activity_quick_lookup_query);
        tv.setText("Searching for: " + query);
    }
}
