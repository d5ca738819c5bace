/*
 * Lets the user pick a photo for submission, either by taking one with the camera app or by
 * choosing one from the image library. A new camera photo is written to a timestamped file in a
 * public pictures album, whose path is kept across recreation because the camera result arrives
 * later. Either result is forwarded as an ACTION_SEND stream to the submission activity, and this
 * popup finishes after any camera or library result, whether the user completed or cancelled.
 */
package com.bradanor.mobilemet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bradanor.mobilemet.SybeMexApplication.TabType;
import com.lanvira.wx.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SubmitContentPopup extends Activity {
    private SybeMexApplication application;
    /**
     * Used only to build file-name prefixes; Locale.US keeps the digits ASCII regardless of device
     * language.
     */
    final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    
    // Store the path to the last photo captured in this intent so that it can be restored when the activity is recreated.
    File currentPhotoFile;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        application = SybeMexApplication.getInstance();
        super.onCreate(savedInstanceState);

        // Reset on every create; restored below only when the activity is being recreated.
        currentPhotoFile = null;
        
        setContentView(R.layout.submit_content_popup);

        if (savedInstanceState != null)
            currentPhotoFile = (File) savedInstanceState.getSerializable("currentPhotoPath");

        TextView ugcLabel = (TextView)findViewById(R.id.ugc_label);
        
        UgcTab ugcTab = (UgcTab)SybeMexApplication.getInstance().config.findPageByType(TabType.STD_UGC);
        // The label shows the UGC tab's id only when such a tab exists with a non-empty id;
        // otherwise it is removed from the layout.
        if ((ugcTab != null) && (ugcTab.ugcId != null) && !ugcTab.ugcId.isEmpty()) 
            ugcLabel.setText(ugcTab.ugcId);
        else
        	ugcLabel.setVisibility(View.GONE);

        View cameraButton = findViewById(R.id.submit_content_camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick (View v)   {
                try {
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // Timestamp the file name so that each photo gets a separate file.
                    String timeStamp = "mobilemet" + timestampFormat.format(new Date()) + "_";
                    File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    File albumDir = new File(storageDir, "Weather Images");
                    // mkdir's result is not checked; if the album cannot be made, createTempFile
                    // throws and the catch below reports it.
                    if (!albumDir.isDirectory())
                        albumDir.mkdir();

                    // createTempFile inserts random digits between prefix and suffix, giving names
                    // of the form mobilemet, the timestamp, an underscore, digits and .jpeg, so
                    // two shots in the same second still get separate files.
                    currentPhotoFile = File.createTempFile(timeStamp, ".jpeg", albumDir);

                    Uri photoFile = Uri.fromFile(currentPhotoFile);
                    // The camera app writes the full image to this file instead of returning a
                    // thumbnail in the result intent.
                    i.putExtra(MediaStore.EXTRA_OUTPUT, photoFile);
                    // Request code 101 marks the camera path in onActivityResult.
                    startActivityForResult(i, 101);
                } catch (IOException ex) {
                    // Only an IOException from creating the file is caught; the user gets a toast
                    // and no camera activity starts.
                    Log.e("BaronWx:UGC", "Failed to start camera app", ex);
                    Toast.makeText(SubmitContentPopup.this, "Failed to start camera app!", Toast.LENGTH_LONG).show();
                }
            }
        });
        
        View libraryButton = findViewById(R.id.submit_content_library);        
        libraryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK);
                i.setType("image/*");
                // Request code 102 marks the library path in onActivityResult.
                startActivityForResult(i, 102);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.logPageView(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent intent) {
        switch (reqCode) {
        case 101:
            // currentPhotoFile must still hold the file created before launching the camera, which
            // onSaveInstanceState makes possible after recreation.
            if (resCode == RESULT_OK) {
                // Add the file to the global media catalog.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.fromFile(currentPhotoFile));
                sendBroadcast(scanIntent);

                Intent i = new Intent(this, UserContentSubmissionActivity.class);
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(currentPhotoFile));
                startActivity(i);
            }

            // Finishing on any result, including cancel, closes the popup once the chosen path is
            // done.
            finish();
            break;

        case 102:
            if (resCode == RESULT_OK) {
                // The chosen image's content URI is passed on as-is, without copying the image.
                Uri selected = intent.getData();
                Intent i = new Intent(this, UserContentSubmissionActivity.class);
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_STREAM, selected);
                startActivity(i);
            }

            finish();
            break;
        }
        // Request codes other than 101 and 102 skip both branches and reach only the superclass.
        super.onActivityResult(reqCode, resCode, intent);
    }

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);

         // Save the path to the last photo captured so that it can be restored when the activity is recreated.
        outState.putSerializable("currentPhotoPath", currentPhotoFile);
   }
}
