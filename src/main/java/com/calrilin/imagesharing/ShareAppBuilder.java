/*
 * Collects, per share target, the app packages known to take a shared image. AddApp looks up a
 * fixed list for the target through CreateApps and stores it in an enum-keyed map, which Build
 * hands back. AddApp returns the builder, so calls can be chained. Build returns null if AddApp
 * was never called.
 */
package com.calrilin.imagesharing;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Builder of default social platform apps
 */
public class ShareAppBuilder
{
    /**
     * Created lazily on the first AddApp. Build returns this same instance, so AddApp calls made
     * after Build still change the map the caller holds.
     */
    private Map<ImageSharing.E_ShareTarget, List<ShareApp>> m_ShareApps = null;

    /**
     * Adds app to specific target
     * @param target where to add the app
     * @return reference on builder
     */
    public ShareAppBuilder AddApp(ImageSharing.E_ShareTarget target)
    {
        if (m_ShareApps == null)
        {
            m_ShareApps = new EnumMap<ImageSharing.E_ShareTarget, List<ShareApp>>(ImageSharing.E_ShareTarget.class);
        }

        List<ShareApp> apps = CreateApps(target);
        if (apps != null)
        {
            // Adding the same target twice replaces its list with a freshly built one rather than
            // appending. A target with no list leaves the map unchanged, though the map itself has
            // already been created.
            m_ShareApps.put(target, apps);
        }

        return this;
    }

    /**
     * Builds resulting map of apps for targets
     * @return map of apps for targets
     */
    public Map<ImageSharing.E_ShareTarget, List<ShareApp>> Build()
    {
        return m_ShareApps;
    }

    /**
     * Builds a new list on each call. Each list comes from Arrays.asList, so it is fixed-size and
     * cannot have entries added or removed later.
     */
    private List<ShareApp> CreateApps(ImageSharing.E_ShareTarget target)
    {
        switch (target)
        {
            case Facebook:
            {
                return Facebook();
            }
            case Instagram:
            {
                return Instagram();
            }
            case Twitter:
            {
                return Twitter();
            }
            case GooglePlus:
            {
                return GooglePlus();
            }
            case Tumblr:
            {
                return Tumblr();                
            }
            case Pinterest:
            {
                return Pinterest();
            }
            default:
            {
                // unsupported target
                break;
            }
        }
        // Null tells AddApp to skip this target and keep any earlier list for it.
        return null;
    }
    
    private List<ShareApp> Facebook()
    {
        return Arrays.asList(
                new ShareApp("com.facebook.katana"),
                new ShareApp("app.fastfacebook.com"),
                new ShareApp("uk.co.senab.blueNotifyFree"));
    }
    
    private List<ShareApp> Instagram()
    {
        return Arrays.asList(new ShareApp("com.instagram.android"));
    }
    
    private List<ShareApp> Twitter()
    {
        return Arrays.asList(
                new ShareApp("com.twitter.android"),
                new ShareApp("com.handmark.tweetcaster"),
                new ShareApp("jp.r246.twicca"),
                new ShareApp("com.levelup.touiteur"),
                new ShareApp("com.hootsuite.droid.full"));
    }
    
    /**
     * The only entry built with a second string alongside the package name.
     */
    private List<ShareApp> GooglePlus()
    {
        return Arrays.asList(
                new ShareApp(
                    "com.google.android.apps.plus",
                    "com.google.android.libraries.social.gateway.GatewayActivity"));
    }
    
    private List<ShareApp> Tumblr()
    {
        return Arrays.asList(new ShareApp("com.tumblr"));
    }
    
    private List<ShareApp> Pinterest()
    {
        return Arrays.asList(new ShareApp("com.pinterest"));
    }
}
