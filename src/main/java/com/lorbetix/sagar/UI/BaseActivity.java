/*
 * Base of the app's screens. Each creation gives the screen its own AppPrefs and hands the
 * application context to DownloadManager, so any screen can start downloads.
 */
package com.lorbetix.sagar.UI;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.lorbetix.sagar.Download.DownloadManager;
import com.lorbetix.sagar.utility.AppPrefs;

/**
 * The screens that list, play and download videos.
 */
public class BaseActivity extends AppCompatActivity {
    protected AppPrefs sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new AppPrefs(this);
        // The application context is passed, so the static field in DownloadManager never holds a
        // screen that has closed.
        DownloadManager.init(getApplicationContext());
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
