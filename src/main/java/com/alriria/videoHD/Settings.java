/*
 * Screen that edits the download folder kept under the key "downloadpath" in the private
 * "settings" preferences. On create it fills the text field from that key, or from the external
 * storage's Downloads folder when nothing is saved. The save button trims the text and either
 * refuses an empty value with a toast or stores it.
 */
package com.alriria.videoHD;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

/**
 * Shows and saves the folder that videos are downloaded to (setting "downloadpath").
 */
public class Settings extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Downloads.showNativeAd(this);

        final SharedPreferences sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
        final EditText downloadPath = (EditText) findViewById(R.id.download_path);
        // The default folder is only displayed; nothing is written until save is pressed.
        downloadPath.setText(sharedPreferences.getString("downloadpath", new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()));

        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = downloadPath.getText().toString().trim();
                // Whitespace-only input trims to empty and is refused, so a previously saved
                // folder stays in place.
                if (path.isEmpty()) {
                    Toast.makeText(Settings.this, R.string.path_empty, Toast.LENGTH_LONG).show();
                } else {
                    // apply() writes to disk in the background, while the in-memory preferences
                    // already hold the new path for later reads.
                    sharedPreferences.edit().putString("downloadpath", path).apply();
                    Toast.makeText(Settings.this, R.string.path_saved, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
