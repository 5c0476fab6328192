/*
 * Forwards the activity's lifecycle, key, intent, result, configuration, focus and permission
 * callbacks to public static methods on helper classes named in the app manifest's metadata. On
 * creation it scans the metadata for entries whose string value matches the proxy marker, and it
 * loads the class named by each such key. Afterwards each callback looks up a method with the same
 * name and a matching parameter list on every loaded class and calls it by reflection. Classes
 * lacking that method are silently skipped, and exceptions thrown inside a proxy are logged as
 * warnings instead of being passed on.
 */
package com.calrilin.unityplayer;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Enables receiving various Android callbacks in Unity API
 * (for example activity lifecycle, keys pressing ...)
 */
public class MFUnityPlayerActivity extends UnityPlayerActivity
{
	/**
	 * Metadata value, compared ignoring case, that marks an entry whose key is a fully qualified
	 * proxy class name; for example, key pkg.MyProxy with value mfunityplayeractivityproxy
	 * registers pkg.MyProxy.
	 */
	private static final String METADATA_ACTIVITY_KEY = "MFUnityPlayerActivityProxy";

	/**
	 * Filled in onCreate and only read afterwards. Proxies are called in the order the metadata
	 * key set yielded them.
	 */
	private List<Class<?>> m_ProxyActivities;
	
	public MFUnityPlayerActivity()
	{
		m_ProxyActivities = new ArrayList<Class<?>>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Must run first, because the proxy list stays empty until it does and onPreCreate below
		// already needs it.
		RegisterAllProxyActivities();
		
		// onPreCreate runs before the base activity and its Unity player are set up, and onCreate
		// runs after.
		InvokeWithBundleInstance("onPreCreate", savedInstanceState);
		
		super.onCreate(savedInstanceState);
		InvokeWithBundleInstance("onCreate", savedInstanceState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Invoke("onStart");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Invoke("onStop");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Invoke("onPause");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Invoke("onResume");
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
		Invoke("onRestart");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Invoke("onDestroy");
	}

	@Override
	public void onBackPressed()
	{
		// Proxies are told only after the base handling, which may already have finished the
		// activity.
		super.onBackPressed();
		Invoke("onBackPressed");
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		for (Class<?> proxyClass : m_ProxyActivities)
		{
			try
			{
				// Invoking with a null target only works for static methods. An instance method
				// throws NullPointerException, which the generic catch below swallows just like a
				// missing method.
				proxyClass.getMethod("onKeyDown", int.class, KeyEvent.class).invoke(null, keyCode, event);
			}
			catch (InvocationTargetException exc)
			{
				// The exception wraps whatever the proxy itself threw, so the cause is what gets
				// logged.
				LogW("onKeyDown exception", exc.getCause());
			}			
			catch (Exception exc)
			{
				// could not invoke the method simply ignore it ...
			}
		}
		
		// Any values the proxies return are discarded, and the result always comes from the base
		// class.
		return super.onKeyDown(keyCode, event);
    }
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
		for (Class<?> proxyClass : m_ProxyActivities)
		{
			try
			{
				proxyClass.getMethod("onKeyUp", int.class, KeyEvent.class).invoke(null, keyCode, event);
			}
			catch (InvocationTargetException exc)
			{
				LogW("onKeyUp exception", exc.getCause());
			}			
			catch (Exception exc)
			{
				// could not invoke the method simply ignore it ...
			}
		}
		
		return super.onKeyUp(keyCode, event);
    }
	
	@Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls, including those made from proxies,
        // see it instead of the launch intent.
        setIntent(intent);
        
        for (Class<?> proxyClass : m_ProxyActivities)
		{
			try
			{
				proxyClass.getMethod("onNewIntent", Intent.class).invoke(null, intent);
			}
			catch (InvocationTargetException exc)
			{
				LogW("onNewIntent exception", exc.getCause());
			}
			catch (Exception exc)
			{
				// could not invoke the method simply ignore it ...
			}
		}
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		for (Class<?> proxyClass : m_ProxyActivities)
		{
			try
			{
				proxyClass.getMethod("onActivityResult", int.class, int.class, Intent.class).invoke(null, requestCode, resultCode, data);
			}
			catch (InvocationTargetException exc)
			{
				LogW("onActivityResult exception", exc.getCause());
			}
			catch (Exception exc)
			{
				// could not invoke the method simply ignore it ...
			}
		}
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState)
    {
		// Proxies write their state before super saves the bundle. On restore the order is
		// reversed, so proxies read only after the base class has restored.
		InvokeWithBundleInstance("onSaveInstanceState", outState);
		
        super.onSaveInstanceState(outState);
    }
	
	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
		super.onRestoreInstanceState(savedInstanceState);
		
		InvokeWithBundleInstance("onRestoreInstanceState", savedInstanceState);
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig)
    {
		super.onConfigurationChanged(newConfig);
		
		for (Class<?> proxyClass : m_ProxyActivities)
		{
			try
			{
				proxyClass.getMethod("onConfigurationChanged", Configuration.class).invoke(null, newConfig);
			}
			catch (InvocationTargetException exc)
			{
				LogW("onConfigurationChanged exception", exc.getCause());
			}
			catch (Exception exc)
			{
				// could not invoke the method simply ignore it ...
			}
		}
    }
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
		super.onWindowFocusChanged(hasFocus);
		
		for (Class<?> proxyClass : m_ProxyActivities)
		{
			try
			{
				proxyClass.getMethod("onWindowFocusChanged", boolean.class).invoke(null, hasFocus);
			}
			catch (InvocationTargetException exc)
			{
				LogW("onWindowFocusChanged exception", exc.getCause());
			}
			catch (Exception exc)
			{
				// could not invoke the method simply ignore it ...
			}
		}
    }
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		for (Class<?> proxyClass : m_ProxyActivities)
		{
			try
			{
				proxyClass.getMethod("onRequestPermissionsResult", int.class, String[].class, int[].class).invoke(null, requestCode, permissions, grantResults);
			}
			catch (InvocationTargetException exc)
			{
				LogW("onRequestPermissionsResult exception", exc.getCause());
			}
			catch (Exception exc)
			{
				// could not invoke the method simply ignore it ...
			}
		}
	}

	private void RegisterAllProxyActivities()
	{
		try
		{
			PackageManager pm = getPackageManager();
			// GET_META_DATA is required for metaData to be filled. With no meta-data in the
			// manifest it is null, and keySet then throws the NullPointerException handled below.
			ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);			
			Bundle bundle = ai.metaData;
			Set<String> keys = bundle.keySet();
			for (String key : keys)
			{
				Object value = bundle.get(key);
				if (value instanceof String)
				{
					// The marker sits in the value, because the key carries the class name.
					if (((String)value).equalsIgnoreCase(METADATA_ACTIVITY_KEY))
					{					
						try
						{
							// register proxy activity class							
							Class<?> clazz = Class.forName(key);
							m_ProxyActivities.add(clazz);
							
							Log("Class found - " + key);
						}
						catch (ClassNotFoundException exc)
						{
							// A missing class is only logged, and the remaining entries are still
							// scanned.
							Log("Class NOT found - " + key);
						}
					}
				}
			}
		}
		catch (PackageManager.NameNotFoundException exc)
		{
			Log("Register proxy activities failed, NameNotFoundException - " + exc.getMessage());
		}
		catch (NullPointerException exc)
		{
			Log("Register proxy activities failed, NullPointerException - " + exc.getMessage());
		}
	}
	
	/**
	 * Looks up a public no-argument method with this name on each proxy. A missing method raises
	 * NoSuchMethodException, which is caught and ignored.
	 */
	private void Invoke(String functionName)
	{
        for (Class<?> proxyClass : m_ProxyActivities)
        {
            try
            {
                proxyClass.getMethod(functionName).invoke(null);
            }
            catch (InvocationTargetException exc)
            {
                LogW("Invoke exception in: " + functionName, exc.getCause());
            }
            catch (Exception exc)
            {
                // could not invoke the method simply ignore it ...
            }
        }
	}
	
	/**
	 * Works like Invoke but matches a method taking one Bundle. A null Bundle, as on a first
	 * onCreate, is passed through unchanged.
	 */
	private void InvokeWithBundleInstance(String functionName, Bundle param)
	{
        for (Class<?> proxyClass : m_ProxyActivities)
        {
            try
            {
                proxyClass.getMethod(functionName, Bundle.class).invoke(null, param);
            }
            catch (InvocationTargetException exc)
            {
                LogW("Invoke exception in: " + functionName, exc.getCause());
            }
            catch (Exception exc)
            {
                // could not invoke the method simply ignore it ...
            }
        }
	}
	
	/**
	 * Both helpers log under the Unity tag with a shared prefix, at info level for registration
	 * and at warning level for proxy failures.
	 */
	private static void Log(String msg)
	{
        Log.i("Unity", "PLUGIN MFUnityPlayer: " + msg);
	}
	
	private static void LogW(String msg, Throwable t)
	{
        Log.w("Unity", "PLUGIN MFUnityPlayer: " + msg, t);
	}
}
