package com.welrevex.equimera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.welrevex.equimera.database.DatabaseHelper;

/**
 * Base for every screen: fixes portrait, keeps the keyboard hidden and panning instead of
 * resizing, drops the title bar, then lets the subclass build its views in injectViews.
 */
public abstract class BaseActivity extends Activity {

    private DatabaseHelper databaseHelper = null;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Requested before injectViews because subclasses call setContentView there, and window
        // features must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        injectViews();

    }

    @Override
    protected void onDestroy() {
        cancelCustomProgress();
        super.onDestroy();
        // Released only if this activity acquired the helper, so each getHelper acquisition is
        // matched by one release.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    public abstract void injectViews();

    public DatabaseHelper getHelper() {
        // Acquired lazily on first use and reused until onDestroy.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    public void showCustomProgress() {
        cancelCustomProgress();

        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        // Set after show() because ProgressDialog installs its own layout when first shown, which
        // would replace a view set earlier.
        progressDialog.setContentView(R.layout.custom_progress_dialog);
    }

    public void cancelCustomProgress() {

        // Does nothing if no dialog has been shown yet.
        if (progressDialog != null)
            progressDialog.cancel();
    }

    public Typeface getFontRegular() {
        // Every call loads a new Typeface from assets, and none are cached.
        return Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
    }

    public Typeface getFontBold() {
        return Typeface.createFromAsset(getAssets(), "roboto_bold.ttf");
    }


    public Typeface getFontItalic() {
        return Typeface.createFromAsset(getAssets(), "roboto_italic.ttf");
    }

    public Typeface getFontBoldItalic() {
        return Typeface.createFromAsset(getAssets(), "roboto_bold_italic.ttf");
    }

    public Typeface getFontLight() {
        return Typeface.createFromAsset(getAssets(), "roboto_italic.ttf");
    }
}
