/*
 * Shows an image whose path arrives in the "imageVie" intent extra and offers to send it through
 * the system chooser. The same string is parsed as a Uri for the preview and wrapped as a file for
 * the shared stream, so sharing works only when it is a plain file path.
 */
package com.welbedex.beautyandbesticamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;

import com.welbedex.AdsIds;

import java.io.File;

public class ShareAcivity extends Activity {

    ImageView back;
    ImageView viewImage;
    String imagePath;
    public static Bitmap processedPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_acivity);

        // Installing a VM policy built with no settings replaces the one in effect, so no VM
        // checks apply when the file Uri below is handed to another app.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();

        StrictMode.setVmPolicy(builder.build());
        AdsIds.LoadBannerAll(ShareAcivity.this, AdsIds.banner);
        viewImage = findViewById(R.id.viewImage);
        imagePath = getIntent().getStringExtra("imageVie");

        viewImage.setImageURI(Uri.parse(imagePath));

        ImageView btnShare = findViewById(R.id.btShare);
        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                startActivity(Intent.createChooser(shareIntent, "Share Image"));


            }
        });



        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
