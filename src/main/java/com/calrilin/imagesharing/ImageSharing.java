/*
 * Shares image files through Android send intents, either with a general chooser, with one known
 * social app, or with every app except the known social ones. Installed targets come from querying
 * ACTION_SEND activities for the image's MIME type, wrapped as ShareApp entries. These are matched
 * against a map, built on first use, from each E_ShareTarget to its known entries. A match needs
 * the same package and either the same class or no class on the entry. Other helpers save images
 * to public Pictures storage, run a media scan and open a store page.
 */
package com.calrilin.imagesharing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ImageSharing 
{    
    // Externals
    public enum E_ShareTarget
    {
        Facebook,
        Instagram,
        Twitter,
        GooglePlus,
        Tumblr,
        Pinterest
    };
    
    // Private fields
    private Activity m_Activity = null;
    /**
     * Built on first use by SharePlatforms and kept for the life of the instance.
     */
    private Map<E_ShareTarget, List<ShareApp>> m_SharePlatforms = null;
    
    // Construction
    public ImageSharing(Activity activity)
    {
        m_Activity = activity;
        // The shares hand file:// URIs to other apps, which Android refuses from API 24 on.
        SetPolicy();
    }
    
    // Public methods
    public boolean IsAppInstalled(E_ShareTarget e, String type)
    {
        // True when at least one installed app for this MIME type matches the target.
        List<ShareApp> installedApps = GetInstalledApps(type, false);
        List<ShareApp> suitableApps = FilterAppsSuitable(installedApps, e);
        return suitableApps.size()>0;
    }
        
    /**
     * Keeps only the first suitable app, in the order of the target's entries, by clearing the
     * rest. Returns false without showing anything when no app matches.
     */
    public boolean NativeIntentSpecificApp(E_ShareTarget e, String imageFilepath, String text, String subject, String title)
    {
        String type = GetMime(imageFilepath);
        List<ShareApp> installedApps = GetInstalledApps(type, false);
        List<ShareApp> suitableApps = FilterAppsSuitable(installedApps, e);
        if(suitableApps.size()>0)
        {
            suitableApps.subList(1, suitableApps.size()).clear();
            ShowCustomNativeIntent(suitableApps,imageFilepath,text,subject,title);

            return true;
        }
        else
            return false;
    }
    
    /**
     * Uses the first installed app of each known platform as a blacklist, so the chooser lists
     * every other send target.
     */
    public void NativeIntentWithoutListedSocials(String imageFilepath, String text, String subject, String title)
    {
        String type = GetMime(imageFilepath);
        List<ShareApp> listedApps = AllMostSuitableApps(type);
        NativeIntentBlacklisted(imageFilepath,text,subject,title,listedApps);
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to email apps, and the image travels as a
     * file URI in EXTRA_STREAM.
     */
    public void NativeIntentEmail(String recipient, String subject, String text, String imageFilepath, String title)
    {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", recipient, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, GetUri(imageFilepath));
        m_Activity.startActivity(Intent.createChooser(intent, title));
    }

    public void NativeIntent(String imageFilepath, String text, String subject, String title)
    {
        Uri uri = GetUri(imageFilepath);
        String mime = GetMime(imageFilepath);
        Intent intent = CreateShareImageIntent(uri, mime, text, subject);
        m_Activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * A null folder uses the Pictures directory itself, and a null filename returns the folder
     * path. mkdirs creates only the folders, never the file. For example, folder Game and file
     * a.png give the path Pictures/Game/a.png.
     */
    public String GetExternalStoragePicturesFilepath(String folder, String filename)
    {
        File imgFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        if(folder != null)
            imgFolder = new File(imgFolder, folder);

        imgFolder.mkdirs();

        File file = imgFolder;
        if(filename != null)
            file = new File(imgFolder, filename);

        return file.toString();
    }   

    public void InvokeMediaScanner(String path)
    {
        // The MIME argument is null, so the scanner infers the type, and the result is only
        // logged.
        MediaScannerConnection.scanFile(
            m_Activity,
            new String[] { path },
            null,
            new MediaScannerConnection.OnScanCompletedListener() 
            {
                @Override
                public void onScanCompleted(String path, Uri uri) 
                {
                    Log.i("MediaScanner", "Scanned: "+path+", ("+uri+")");
                }
            });
    }
   
    public void InsertImage(Bitmap bitmap, String title, String description)
    {
        ContentResolver cr = m_Activity.getContentResolver();
        MediaStore.Images.Media.insertImage(cr, bitmap, title, description);
    }

    /**
     * Tries the market scheme first and falls back to the web store page when no activity handles
     * that scheme.
     */
    public void OpenStoreForApp(String packageName)
    {
        try
        {
            m_Activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        }
        catch (ActivityNotFoundException anfe) 
        {
            m_Activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
    
    // Private methods
    private Map<E_ShareTarget, List<ShareApp>> SharePlatforms()
    {
        // Returns the cached map, so the builder runs once for each instance.
        if(m_SharePlatforms!=null)
            return m_SharePlatforms;
    
        ShareAppBuilder builder = new ShareAppBuilder();
        
        m_SharePlatforms = builder
            .AddApp(E_ShareTarget.Facebook)
            .AddApp(E_ShareTarget.Instagram)
            .AddApp(E_ShareTarget.Twitter)
            .AddApp(E_ShareTarget.GooglePlus)
            
            .AddApp(E_ShareTarget.Tumblr)
            .AddApp(E_ShareTarget.Pinterest)
            
            .Build();
        
        return m_SharePlatforms;
        
    }
    
    private void NativeIntentBlacklisted(String imageFilepath, String text, String subject, String title, List<ShareApp> blacklist)
    {
        String type = GetMime(imageFilepath);
        List<ShareApp> allApps = GetInstalledApps(type, true);
        List<ShareApp> listedApps = FilterAppsBlacklist(allApps, blacklist);
    
        ShowCustomNativeIntent(listedApps,imageFilepath,text,subject,title);
    }
        
    /**
     * Takes the first installed match for each platform, so the list holds at most one app per
     * target.
     */
    private List<ShareApp> AllMostSuitableApps(String type)
    {
        List<ShareApp> allApps = new ArrayList<ShareApp>();
        List<ShareApp> installedApps = GetInstalledApps(type, false);
        
        for(Map.Entry<E_ShareTarget,List<ShareApp>> entry : SharePlatforms().entrySet())
        {
            List<ShareApp> suitableApps = FilterAppsSuitable(installedApps, entry.getKey());
            if(suitableApps.size()>0)
                allApps.add(suitableApps.get(0));
        }
        
        return allApps;
    }

    private List<ShareApp> GetInstalledApps(String type, boolean sort)
    {        
        List<ResolveInfo> resolveInfo = GetResolveInfo(type);
    
        List<ShareApp> appList = new ArrayList<ShareApp>();
        for(ResolveInfo r : resolveInfo)
        {
            ShareApp app = new ShareApp(r.activityInfo.packageName, r.activityInfo.name, r.loadLabel(m_Activity.getPackageManager()).toString());
            appList.add(app);
        }
        
        // Sorting uses ShareApp.compareTo, which orders by label.
        if(sort)
            Collections.sort(appList);
    
        return appList;
    }

    private List<ShareApp> FilterAppsBlacklist(List<ShareApp> allApps, List<ShareApp> blacklist)
    {
        List<ShareApp> appList = new ArrayList<ShareApp>();

        for(ShareApp app : allApps)
        {
            boolean blacklisted = false;

            for(ShareApp blackApp : blacklist)
            {
                if(app.packageName.equals(blackApp.packageName))
                {
                    // An entry with no class excludes every activity of its package, and an entry
                    // with a class excludes only that activity.
                    if(blackApp.className==null || blackApp.className.equals(app.className))
                    {
                        blacklisted = true;
                        break;
                    }
                }
            }

            if(!blacklisted)
            {
                appList.add(app);
            }
        }
        
        return appList;
    }
    
    private List<ShareApp> FilterAppsSuitable(List<ShareApp> allApps, E_ShareTarget target)
    {
        
        // The result follows the target's entry order first and the installed order second, so
        // element 0 is the preferred match. An app can appear twice if two entries match it.
        List<ShareApp> suitableApps = SharePlatforms().get(target);
        List<ShareApp> filteredList = new ArrayList<ShareApp>();
        for(ShareApp suitable : suitableApps)
        {
            for(ShareApp app : allApps)
            {
                if(app.packageName.equals(suitable.packageName))
                {
                    if(suitable.className==null || suitable.className.equals(app.className))
                    {
                        filteredList.add(app);
                    }
                }
            }
        }
        
        return filteredList;
    }
    
    private void ShowCustomNativeIntent(List<ShareApp> listedApps, String imageFilepath, String text, String subject, String title)
    {
        String type = GetMime(imageFilepath);
        List<Intent> filteredIntents = new ArrayList<Intent>();
        for(ShareApp app : listedApps)
        {
            final Intent intent = CreateShareImageIntent(GetUri(imageFilepath), type, text, subject);
            intent.setPackage(app.packageName);
            intent.setClassName(app.packageName, app.className);
            filteredIntents.add(intent);
        }

        if (filteredIntents.size() > 0) 
        {
            // The last intent becomes the chooser's main intent and the rest go into
            // EXTRA_INITIAL_INTENTS, so every listed app is offered. An empty list shows nothing.
            final Intent shareIntent = filteredIntents.remove(filteredIntents.size() - 1);

            final Intent chooser = Intent.createChooser(shareIntent, title);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, filteredIntents.toArray(new Parcelable[] {}));

            m_Activity.startActivity(chooser);
        }

    }
    
    
    private List<ResolveInfo> GetResolveInfo(String type)
    {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType(type);
    
        // Returns one ResolveInfo for each activity that accepts a send of this MIME type.
        return m_Activity.getPackageManager().queryIntentActivities(sendIntent, 0);
    }
    
    private static Intent CreateShareImageIntent(Uri uri, String type, String text, String subject)
    {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        return intent;
    }
    
    private static void SetPolicy()
    {
        // An empty VmPolicy replaces any VM policy already set for the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
    
    private static Uri GetUri(String imageFilepath)
    {
        return Uri.parse("file:///"+imageFilepath);
    }
    
    /**
     * Only a png extension gives image/png, and the comparison is case-sensitive. Everything else,
     * including a path with no dot or with a dot only at index 0, gives image/jpeg. For example,
     * shot.png gives image/png, while shot.PNG gives image/jpeg.
     */
    private static String GetMime(String imageFilepath)
    {
        String ext = "jpeg";
        int i = imageFilepath.lastIndexOf('.');
        if(i>0)
            ext = imageFilepath.substring(i+1);

        String type = "image/jpeg";
        if(ext.equals("png"))
            type = "image/png";
        
        return type;
    }
    
}
