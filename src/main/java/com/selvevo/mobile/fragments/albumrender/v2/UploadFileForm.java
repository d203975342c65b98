/*
 * Collects a short and a long description for one media item whose URI arrives as the "mediaUri"
 * string extra, then hands all three back to the calling activity. onCreate parses the URI, binds
 * the views, tints the buttons from the stored toolbar colour and wires the listeners. After that,
 * the shared textWatcher refreshes both remaining-character labels on every edit. Pressing upload
 * returns RESULT_OK with the extras "shortDescription", "longDescription" and "mediaUri". Pressing
 * cancel finishes without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.selvevo.mobile.fragments.albumrender.v2;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.R;

public class UploadFileForm extends AppCompatActivity {

    private Button btnUploadFile;
    private Button btnCancelUploadFile;
    private EditText editShortDescription;
    private EditText editLongDescription;
    private TextView shortDescCount;
    private TextView longDescCount;
    private  Uri mediaUri;
    /**
     * These budgets feed only the remaining-character labels; nothing in this class cuts or blocks
     * text longer than them.
     */
    private int MAX_SHORT_DESC = 60;
    private int MAX_LONG_DESC = 100;
    private String TAG = "UploadFileForm";

    /**
     * Suffix appended to each count, so a fresh form shows "60 characters remaining" and "100
     * characters remaining".
     */
    String outputString = " characters remaining";

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_upload_file_form);

        // The URI travels as a string extra and is parsed back here; on upload it is returned as a
        // string again via toString().
        String mediaUriString = getIntent().getStringExtra("mediaUri");
        if (mediaUriString != null) {
            mediaUri = Uri.parse(mediaUriString);
        } else {
            finish(); // Close the activity if the URI is null
        }

        btnUploadFile = (Button) findViewById(R.id.btn_upload_file);
        btnCancelUploadFile = (Button) findViewById(R.id.btn_cancel_upload_file);
        editShortDescription = (EditText) findViewById(R.id.et_short_description);
        editLongDescription = (EditText) findViewById(R.id.et_long_description);
        shortDescCount = (TextView) findViewById(R.id.short_chars);
        longDescCount = (TextView) findViewById(R.id.long_chars);

        // change color of buttons according to app theme
        if (AppController.getInstance().getPrefManager().contains("toolbar_hex_color")) {
            String hexColor = AppController.getInstance().getPrefManager().getString("toolbar_hex_color");
            // An empty stored value keeps the layout's default colours; a non-empty value must be
            // a format Color.parseColor accepts, such as "#RRGGBB", or the call throws.
            if (!hexColor.equals("")) {
                int appColor = Color.parseColor(hexColor);

                // The primary button takes the colour as its background, while cancel only takes
                // it as its text colour.
                btnUploadFile.setBackgroundColor(appColor);
                btnCancelUploadFile.setTextColor(appColor);
            }
        }

        // update the remaining character counts as the user types
        editShortDescription.addTextChangedListener(textWatcher);
        // One watcher serves both fields, so an edit in either one recomputes both labels.
        editLongDescription.addTextChangedListener(textWatcher);

        btnCancelUploadFile.setOnClickListener(view -> {
            // close the current activity
            finish();
        });

        // Seeds the labels before any typing, since the watcher only fires when the text changes.
        shortDescCount.setText( MAX_SHORT_DESC + outputString);
        longDescCount.setText(MAX_LONG_DESC + outputString);

        btnUploadFile.setOnClickListener(view -> {
            // Retrieve data from EditText fields
            String shortDescription = editShortDescription.getText().toString();
            String longDescription = editLongDescription.getText().toString();

            // Create an Intent to send the data back to the previous activity
            Intent intent = new Intent();
            intent.putExtra("shortDescription", shortDescription);
            intent.putExtra("longDescription", longDescription);
            intent.putExtra("mediaUri", mediaUri.toString());

            // Set the result of the Intent
            setResult(RESULT_OK, intent);

            // Finish the activity
            finish();
        });
    }

    /**
     * Created as a field initializer, but it only reads the views inside its callbacks, which run
     * after onCreate has assigned them.
     */
    TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
            // ignore this method
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // extract current text that's in the editText field
            int number = editShortDescription.getText().length();
            int longNumber = editLongDescription.getText().length();
            int remaining_short = MAX_SHORT_DESC - number;
            int remaining_long = MAX_LONG_DESC - longNumber;

            shortDescCount.setText( remaining_short + outputString);
            longDescCount.setText(remaining_long + outputString);

        }

        public void afterTextChanged(Editable s) {
            // ignore this method
        }
    };
}
