package com.calrilin.imagesharing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.calrilin.unity3d.UnityInterface;

/**
 * Wrapper between ImageSharing plugin and Unity player
 */
public class UnityPlugin extends UnityInterface
{
    /**
     * Log tag
     */
    public static final String TAG = "MFImageSharing";
	
    /**
     * Set only by Init and cleared by Close. Every wrapper below that uses it throws
     * NullPointerException if Init has not run or Close was called.
     */
    private static ImageSharing m_ImageSharing = null;

    /**
     * Initializes the instance for using ImageSharing from Unity
     * @return true if Imagesharing instance has been created successfully
     */
    public static boolean Init()
    {
    	// Replaces any previous instance, so calling Init again discards earlier state.
    	m_ImageSharing = new ImageSharing(activity());
    	return m_ImageSharing != null;
    }

    /**
     * Closes and deletes the instance
     */
    public static void Close()
    {
    	m_ImageSharing = null;
    }

    /**
     * Shows native intent for sharing the specified image
     * @param fileName name of image file to be shared
     * @param message to be sent
     * @param subject of message
     * @param chooserTitle title of native chooser
     */
    public static void NativeIntent(String fileName, String message, String subject, String chooserTitle)
    {
    	m_ImageSharing.NativeIntent(fileName, message, subject, chooserTitle);
    }
    
    /**
     * Shows native intent without used apps for sharing the specified image
     * @param fileName name of image file to be shared
     * @param message to be sent
     * @param subject of message
     * @param chooserTitle title of native chooser
     */
    public static void NativeIntentWithoutUsedApps(String fileName, String message, String subject, String chooserTitle)
    {
    	m_ImageSharing.NativeIntentWithoutListedSocials(fileName, message, subject, chooserTitle);
    }
    
    /**
     * Tries to send an image with native intent to social app with specified name (assume just one app for each social)
     * @param appName name of application for performing an action (for example Facebook, Twitter)
     * @param fileName name of image file to be shared
     * @param message to be sent
     * @param subject of message
     * @param chooserTitle title of native chooser
     * @return true if succeeded
     */
    public static boolean NativeIntentSpecificApp(String appName, String fileName, String message, String subject, String chooserTitle)
    {
    	// Unknown names are logged and return false instead of throwing.
    	ImageSharing.E_ShareTarget target = ShareTargetFromString(appName);
		if (target != null)
		{
			return m_ImageSharing.NativeIntentSpecificApp(target, fileName, message, subject, chooserTitle);
		}
		return false;
    }
    
    /**
     * Shows native intent for sharing the specified image by e-mail
     * @param fileName name of image file to be shared
     * @param subject of mail
     * @param message to be sent
     * @param recipients of mail
     * @param chooserTitle title of native chooser
     */
    public static void NativeIntentEmail(String fileName, String subject, String message, String recipients, String chooserTitle)
    {
    	m_ImageSharing.NativeIntentEmail(recipients, subject, message, fileName, chooserTitle);
    }
    
    /**
     * Checks whether application for share intent for specific social app (assume just one app for each social) is installed
     * @param appName name of application (for example Facebook, Twitter)
     * @param packageName application package name (check the social app for specific package)
     * @return true if installed
     */
    public static boolean IsShareTargetAvailable(String appName, String packageName)
    {
    	ImageSharing.E_ShareTarget target = ShareTargetFromString(appName);
		if (target != null)
		{
			return m_ImageSharing.IsAppInstalled(target, packageName);
		}
		return false;
    }

    /**
     * Gets and creates the folder in default external storage
     * @param folderName name of created subfolder
     * @param fileName should be like "Image_.jpg"
     * @return full filename of image or just directory
     */
    public static String GetExternalStoragePicturesFilepath(String folderName, String fileName)
    {
    	// Returns whatever the instance returns. This wrapper adds no null or empty checks on the
    	// folder or file name.
    	return m_ImageSharing.GetExternalStoragePicturesFilepath(folderName, fileName);
    }

    /**
     * Scans the specified file on external storage
     * @param fileName full filename of stored image on external storage
     */
    public static void InvokeMediaScanner(String fileName)
    {
    	m_ImageSharing.InvokeMediaScanner(fileName);
    }

    /**
     * Inserts image to external storage
     * @param pngData data to be inserted
     * @param title title of image
     * @param description description of image to be handled by external storage
     */
    public static void InsertImage(byte[] pngData, String title, String description)
    {
    	// A null array throws NullPointerException here. Bytes that cannot be decoded give a null
    	// bitmap, which is still passed on.
    	Bitmap bitmap = BitmapFactory.decodeByteArray(pngData, 0, pngData.length);
        m_ImageSharing.InsertImage(bitmap, title, description);
    }
    
    /**
     * Shows default android image picker to pick image file (will return Unity callback with url of image)
     */
    public static void ShowImagePicker()
    {
    	// Needs only the activity, so it works without Init.
    	ImagePickerActivity.Show(activity());
    }

    /**
     * Creates a new instance of ImageSharing class
     * @return new instance of ImageSharing class
     */
    public static ImageSharing GetImageSharing()
    {
    	// Returns a separate instance each call. It is not the one held by Init and is unaffected
    	// by Close.
    	return new ImageSharing(activity());
    }
    
    /**
     * Enum.valueOf is case-sensitive and needs the exact constant name, for example "Facebook". A
     * null name throws NullPointerException, which is not caught here.
     */
    private static ImageSharing.E_ShareTarget ShareTargetFromString(String appName)
	{
		ImageSharing.E_ShareTarget result;
		try
		{
			result = ImageSharing.E_ShareTarget.valueOf(appName);
		}
		catch (IllegalArgumentException e)
		{
			result = null;
			Log.e(TAG, "Unknown share target: " + appName);
		}
		return result;
	}
}
