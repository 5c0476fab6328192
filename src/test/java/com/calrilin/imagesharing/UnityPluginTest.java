/*
 * Tests the UnityPlugin image-sharing entry points against Robolectric's package manager, content
 * resolver and records of started activities. setUp starts the game's activity and calls Init.
 * Most tests then read the intent the plug-in started; share and email calls wrap it in a chooser,
 * which chosen unwraps. Share targets are registered as resolve entries for ACTION_SEND of
 * image/png. The picker test launches ImagePickerActivity twice, to see both its success answer
 * and its cancel answer.
 */
package com.calrilin.imagesharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Base64;

import com.calrilin.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginTest
{
    private Activity activity;

    @Before
    public void setUp()
    {
        activity = UnityHost.start();
        // Init has to succeed before any other entry point, and Close undoes it, as the first test
        // shows.
        assertTrue(UnityPlugin.Init());
    }

    /** Installs an app that takes ACTION_SEND of PNG images, as a device would list it. */
    private void installShareTarget(String packageName, String label)
    {
        // Each call appends another entry for the same intent, so installation order is the order
        // in which queries return the entries.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ShareActivity";
        info.nonLocalizedLabel = label;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), info);
    }

    /** The intent inside the chooser that was started last. */
    private Intent chosen()
    {
        // getNextStartedActivity removes the record it returns, so each chosen call consumes one
        // started intent. If nothing was started it returns null and the getAction check fails.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void initCloseAndGetImageSharing()
    {
        // GetImageSharing hands out a new object on each call, and after Close, NativeIntent
        // throws NullPointerException.
        ImageSharing own = UnityPlugin.GetImageSharing();
        assertNotNull(own);
        assertNotSame(own, UnityPlugin.GetImageSharing());
        UnityPlugin.Close();
        assertThrows(NullPointerException.class, () -> UnityPlugin.NativeIntent("shot.png", "text", "subject", "title"));
    }

    @Test
    public void nativeIntentSharesTheImageWithAnyApp()
    {
        UnityPlugin.NativeIntent("sdcard/shot.png", "My score", "Game", "Share via");
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals("My score", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Game", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.parse("file:///sdcard/shot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        UnityPlugin.NativeIntent("sdcard/shot.PNG", "My score", "Game", "Share via");
        assertEquals("image/jpeg", chosen().getType());
    }

    @Test
    public void specificAppIsTheFirstInstalledOfItsPlatformList()
    {
        // Two packages of one platform are installed, the second being the one the plug-in's list
        // puts first. That package wins, not the first installed.
        installShareTarget("com.levelup.touiteur", "Plume");
        installShareTarget("com.twitter.android", "Twitter");

        assertTrue(UnityPlugin.NativeIntentSpecificApp("Twitter", "shot.png", "My score", "Game", "Share via"));
        Intent send = chosen();
        assertEquals("com.twitter.android", send.getComponent().getPackageName());
        assertEquals("My score", send.getStringExtra(Intent.EXTRA_TEXT));

        // A platform with none of its packages installed reports unavailable and its specific
        // share returns false. An unknown platform name also returns false, and neither call
        // starts an activity.
        assertTrue(UnityPlugin.IsShareTargetAvailable("Twitter", "image/png"));
        assertFalse(UnityPlugin.IsShareTargetAvailable("Facebook", "image/png"));
        assertFalse(UnityPlugin.NativeIntentSpecificApp("Facebook", "shot.png", "My score", "Game", "Share via"));
        assertFalse(UnityPlugin.NativeIntentSpecificApp("MySpace", "shot.png", "My score", "Game", "Share via"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutUsedAppsLeavesTheFirstAppOfEachSocialOut()
    {
        installShareTarget("com.twitter.android", "Twitter");
        installShareTarget("com.levelup.touiteur", "Plume");
        installShareTarget("com.example.mail", "Mail");
        installShareTarget("com.instagram.android", "Instagram");
        installShareTarget("com.example.notes", "Notes");

        // Five targets go in and three come out, with the first-installed and fourth-installed
        // left out. The list is built as initial intents followed by the chooser's main intent, so
        // the second-installed package ends up as the main intent.
        UnityPlugin.NativeIntentWithoutUsedApps("shot.png", "My score", "Game", "Share via");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        List<String> packages = new ArrayList<>();
        for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))
            packages.add(((Intent) p).getComponent().getPackageName());
        packages.add(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getComponent().getPackageName());
        assertEquals(Arrays.asList("com.example.mail", "com.example.notes", "com.levelup.touiteur"), packages);
    }

    @Test
    public void emailGoesToTheRecipientWithTheImage()
    {
        UnityPlugin.NativeIntentEmail("sdcard/shot.jpg", "Game", "My score", "friend@example.com", "Mail via");
        Intent mail = chosen();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("friend@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Game", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("My score", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("file:///sdcard/shot.jpg"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void savesToPicturesScansAndInsertsIntoTheGallery()
    {
        // The path ends in Pictures, then the folder, then the file name, and the call itself
        // creates the folder.
        String path = UnityPlugin.GetExternalStoragePicturesFilepath("MyGame", "Image_1.jpg");
        File file = new File(path);
        assertTrue(path, path.endsWith("Pictures/MyGame/Image_1.jpg"));
        assertTrue(file.getParentFile().isDirectory());

        // The media scanner receives the exact path string that was returned.
        UnityPlugin.InvokeMediaScanner(path);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4 by 4 PNG is encoded so that InsertImage gets decodable bytes. The insert goes
        // to the external images table, with the title as display name.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        UnityPlugin.InsertImage(png.toByteArray(), "Score", "My best score");
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals("Score", inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
    }

    @Test
    public void pickedImageReachesUnityAsBase64AndACancelAsEmpty()
    {
        // 3000 bytes, each its index cast to byte, so the values wrap through the byte range.
        // Base64.DEFAULT breaks lines, so the expected text is built with the same flag.
        byte[] image = new byte[3000];
        for (int i = 0; i < image.length; i++)
            image[i] = (byte) i;
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));

        UnityPlugin.ShowImagePicker();
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), start.getComponent().getClassName());
        // ShowImagePicker only starts ImagePickerActivity. The test builds that activity from the
        // started intent, and the activity in turn starts ACTION_PICK for a result.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, start).setup().get();
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // An OK result with a content URI makes the picker read the bytes through the resolver,
        // send them Base64-encoded, and finish.
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(picker.isFinishing());

        // A second launch from the same intent is cancelled, which sends an empty OnImagePicked.
        picker = Robolectric.buildActivity(ImagePickerActivity.class, start).setup().get();
        gallery = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);

        assertEquals(Arrays.asList("MFImageSharing.OnImagePicked: " + Base64.encodeToString(image, Base64.DEFAULT),
            "MFImageSharing.OnImagePicked: "), UnityHost.messages());
    }

    @Test
    public void storePageOpensInTheStoreOrElseOnTheWeb()
    {
        // checkActivities makes startActivity throw for intents that nothing resolves, so which
        // URI resolves decides what gets opened.
        shadowOf(activity.getApplication()).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=com.example.game";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);

        // With only the web URL resolvable the web page opens; once the market URI resolves too,
        // that one is preferred.
        UnityPlugin.GetImageSharing().OpenStoreForApp("com.example.game");
        assertEquals(Uri.parse(web), shadowOf(activity).getNextStartedActivity().getData());

        String market = "market://details?id=com.example.game";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), browser);
        UnityPlugin.GetImageSharing().OpenStoreForApp("com.example.game");
        assertEquals(Uri.parse(market), shadowOf(activity).getNextStartedActivity().getData());
    }
}
