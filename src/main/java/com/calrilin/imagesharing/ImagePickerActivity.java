/*
 * Hosts the system image picker for Unity. Show starts this activity, onCreate launches a pick
 * intent once, and onActivityResult reads the chosen image through the content resolver,
 * Base64-encodes all of its bytes and sends them to the Unity object MFImageSharing through
 * OnImagePicked. A cancel sends an empty string. The static m_Shown flag stops a second picker
 * from opening while one is pending, and it is cleared when the activity finishes.
 */
package com.calrilin.imagesharing;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImagePickerActivity extends Activity
{
    
    private static final int RESULT_IMG = 75319;
    /**
     * Static, so the flag survives recreation of the activity, and a repeated onCreate during a
     * pending pick opens no second picker.
     */
    private static boolean m_Shown = false;
    private static Activity m_Activity;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        if(m_Shown)
            return;
        
        Intent imagePickerIntent = new Intent(Intent.ACTION_PICK, 
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
        
        startActivityForResult(imagePickerIntent, RESULT_IMG);  
        
        m_Shown = true;
    }
  
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Other request codes are ignored and leave the activity open with m_Shown still set.
        switch(requestCode) 
        { 
            case RESULT_IMG:
        
                if(resultCode == RESULT_OK)
                {  
                    // On a read failure Unity gets the empty string, as for a cancel.
                    try 
                    {  
                        Uri selectedImage = data.getData();  
                    
                        ContentResolver cr = getContentResolver();
                        InputStream in = cr.openInputStream(selectedImage);

                        byte[] allData = GetAllData(in);
                        // Base64.DEFAULT inserts line breaks, and these reach Unity as part of the
                        // string.
                        String encoded = Base64.encodeToString(allData, Base64.DEFAULT);

                        UnityPlayer.UnitySendMessage("MFImageSharing", "OnImagePicked", encoded);
                    } 
                    catch (Exception e) 
                    {
                        UnityPlayer.UnitySendMessage("MFImageSharing", "OnImagePicked", "");
                    }
                }
                else
                {
                	UnityPlayer.UnitySendMessage("MFImageSharing", "OnImagePicked", "");
                }

                finish();
                // Cleared only after a handled result, so the next Show opens a new picker.
                m_Shown = false;
        }
    }
    
    /**
     * Starts the picker from the given activity and keeps that activity in a static field.
     */
    public static void Show(Activity activity)
    {
        m_Activity = activity;
        Intent intent = new Intent(m_Activity, ImagePickerActivity.class);
        m_Activity.startActivity(intent);
    }
    
    // Private methods
    private static byte[] GetAllData(InputStream inputStream) throws IOException
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try 
        {
            // Reads in 1 KB chunks until end of stream. An error goes to the caller.
            byte[] buffer = new byte[1024];
            
            int len = 0;
            // read returns -1 only at the end of the stream, and each write copies just len bytes,
            // so a short final read adds no stale buffer data.
            while ( (len = inputStream.read(buffer)) != -1)
            {
                output.write(buffer, 0, len);
            }
        } 
        finally 
        {
            inputStream.close();
        }
        
        return output.toByteArray();
    }

    
}
