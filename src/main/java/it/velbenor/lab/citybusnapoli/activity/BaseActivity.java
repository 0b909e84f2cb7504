/*
 * Base for the app's activities: it wraps each incoming base context through LocaleContextWrapper
 * before attachment and keeps a public isActive flag that is true from onCreate until onDestroy.
 */
package it.velbenor.lab.citybusnapoli.activity;

import cmp.settings.LocaleContextWrapper;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Starts true, so the flag reads active even before onCreate runs.
     */
    public boolean isActive = true;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleContextWrapper.wrap(this);
        this.isActive = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.isActive = false;
    }
}
