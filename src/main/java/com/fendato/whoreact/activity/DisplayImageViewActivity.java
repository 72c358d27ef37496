package com.fendato.whoreact.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.LocaleHelper;
import com.fendato.whoreact.model.TouchImageView;

/**
 * Shows the picture of the "imageURl" extra full screen; two fingers zoom it, one finger pans the zoomed picture.
 */
public class DisplayImageViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Global.setCurrentActivityName("DisplayImageView");
        setContentView(R.layout.activity_display_image_view);
        TouchImageView imageView = findViewById(R.id.image_preview);
        String imageURL = getIntent().getStringExtra("imageURl");
        Glide.with(this).load(imageURL).crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String language = AppController.getInstance().getPrefManager().getLanguage();
        if (!"".equals(language))
            super.attachBaseContext(LocaleHelper.setLocale(newBase, language));
        else
            super.attachBaseContext(newBase);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.setCurrentActivityName("DisplayImageView");
        if (!AppController.getInstance().getPrefManager().IsUserOnline()) {
            AppUtility.UpdateUserOnline("1");
            AppController.getInstance().getPrefManager().IsUserOnline(true);
        }
    }
}
