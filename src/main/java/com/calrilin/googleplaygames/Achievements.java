/*
 * Forwards Play Games achievement requests from Unity to the Games achievements client and reports
 * the results through UnityCallbacks. Each operation first checks API.isConnected(), then gets a
 * client for the current activity and the account from API.getSignedAccount(). All updates pass
 * through onUpdateAchievement, which reports success once, whether the task has already finished
 * or completes later. showUI opens the achievements screen under REQUEST_CODE_UI, and the host
 * activity's results must be forwarded to onMainActivityResult for sign-in loss on that screen to
 * be handled.
 */
package com.calrilin.googleplaygames;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

public class Achievements
{
	/**
	 * onMainActivityResult uses this code to recognise the result of the achievements screen.
	 */
	private final static int REQUEST_CODE_UI = 26875;
	
	/**
	 * Reports null when not connected, when the task fails or when the call throws. Otherwise it
	 * reports an array holding ID, State, XP and Type for each achievement, plus CurrentSteps and
	 * TotalSteps for incremental ones.
	 */
	public static void load()
	{
		if (!API.isConnected())
		{
			UnityCallbacks.onLoadAchievements(null);
	      return;
	    }

	    try 
	    {
	    	AchievementsClient client = Games.getAchievementsClient(UnityPlayer.currentActivity, API.getSignedAccount());
	    	// Passing false asks for cached data instead of a forced reload.
	    	client.load(false).addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>()
			{
				@Override
				public void onComplete(@NonNull Task<AnnotatedData<AchievementBuffer>> task)
				{
					if(!task.isSuccessful())
					{
	        			UnityCallbacks.onLoadAchievements(null);
						return;
					}

	        		AchievementBuffer data = task.getResult().get();
		    	
			    	JSONArray array = new JSONArray();

	        		for(Achievement a : data)
	        		{
	        			// A failing entry is logged and skipped, so the array can hold fewer items
	        			// than the buffer.
	        			try
	        			{
		        			JSONObject json = new JSONObject();
		        			json.put("ID", a.getAchievementId()).put("State", a.getState()).put("XP", a.getXpValue()).put("Type", a.getType());
		        			if(a.getType()==Achievement.TYPE_INCREMENTAL)
		        				json.put("CurrentSteps",a.getCurrentSteps()).put("TotalSteps", a.getTotalSteps());

		        			array.put(json);
	        			}
			    		catch(Exception ex)
			    		{
			    			LogE("Achievements serialization exception",ex);
			    		}
		        	}
	        		// Released only after the loop, because the Achievement objects read from the
	        		// buffer's data.
	        		data.release();

	        		UnityCallbacks.onLoadAchievements(array);
				}
			});
		} 
		catch (Exception ex) 
		{
			LogE("load achievement ex", ex);
			UnityCallbacks.onLoadAchievements(null);
		}
	}
	
	
 	public static void reveal(String achievementId)
 	{
		// Unlike unlock, set and increment, this returns with no callback when not connected.
		if (!API.isConnected())
			return;

		AchievementsClient client = Games.getAchievementsClient(UnityPlayer.currentActivity, API.getSignedAccount());
     	Task<Void> task = client.revealImmediate(achievementId);
     	onUpdateAchievement(achievementId, task);
 	}
 	
 	public static void unlock(String achievementId)
  	{
		if (!API.isConnected())
		{
		 	UnityCallbacks.onUpdateAchievement(achievementId, false);
			return;
		}

		AchievementsClient client = Games.getAchievementsClient(UnityPlayer.currentActivity, API.getSignedAccount());
		Task<Void> task = client.unlockImmediate(achievementId);
     	onUpdateAchievement(achievementId, task);
  	}
 	
  	public static void set(String achievementId, int steps)
  	{
		// Zero or negative steps are reported as false before any call is made.
		if (!API.isConnected() || steps<=0)
		{
		 	UnityCallbacks.onUpdateAchievement(achievementId, false);
			return;
		}

		AchievementsClient client = Games.getAchievementsClient(UnityPlayer.currentActivity, API.getSignedAccount());
		Task<Boolean> task = client.setStepsImmediate(achievementId, steps);
     	onUpdateAchievement(achievementId, task);
  	}

  	public static void increment(String achievementId, int amount)
  	{
		if (!API.isConnected() || amount<=0)
		{
		 	UnityCallbacks.onUpdateAchievement(achievementId, false);
			return;
		}

		// Exceptions thrown while creating the client or the task are reported as a failure
		// instead of propagating.
		try
		{
			AchievementsClient client = Games.getAchievementsClient(UnityPlayer.currentActivity, API.getSignedAccount());
			Task<Boolean> task = client.incrementImmediate(achievementId, amount);
	     	onUpdateAchievement(achievementId, task);
		}
		catch(Exception ex)
		{
			LogE("increment achievement ex", ex);
		 	UnityCallbacks.onUpdateAchievement(achievementId, false);
		}
  	}
 	
 	public static void showUI()
 	{
	    // Does nothing when disconnected or when the intent task fails.
	    if (!API.isConnected())
	      return;
	    
	    AchievementsClient client = Games.getAchievementsClient(UnityPlayer.currentActivity, API.getSignedAccount());
	    Task<Intent> task = client.getAchievementsIntent();
	    task.addOnCompleteListener(new OnCompleteListener<Intent>() {
	      @Override
	      public void onComplete(@NonNull Task<Intent> task) {
	        if (!task.isSuccessful()) {
	          return;
	        }
	        UnityPlayer.currentActivity.startActivityForResult(task.getResult(), REQUEST_CODE_UI);
	      }
	    });	
	  }

	  static void onMainActivityResult(int requestCode, int responseCode, Intent data)
	  {
	    if (requestCode != REQUEST_CODE_UI) 
	    	return;

	    // Either code means the session is unusable, so Unity is told about the sign-out before
	    // the connection is dropped.
	    if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED || responseCode == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED)
	    {
	      UnityCallbacks.onSignedOut();
	      API.disconnect();
	    }
	  }
	  
	  /**
	   * An already finished task is reported at once, and otherwise a listener reports on
	   * completion. Either path reports once with task.isSuccessful().
	   */
	  private static <T> void onUpdateAchievement(final String achievementID, Task<T> task)
	  {
		  if(task.isComplete())
		  {
			  UnityCallbacks.onUpdateAchievement(achievementID, task.isSuccessful());
		  }
		  else
		  {
			  task.addOnCompleteListener(new OnCompleteListener<T>()
			  {
				  @Override
				  public void onComplete(@NonNull Task<T> task)
				  {
					  UnityCallbacks.onUpdateAchievement(achievementID, task.isSuccessful());
				  }
			  });
		  }
	  }
	  
	  private static void LogE(String msg, Throwable ex)
	  {
	    // Logs at warning level with the exception attached.
	    Log.w("GooglePlayGames", "Achievements: "+msg, ex);
	  }
	
	  private static void Log(String msg)
	  {
		  Log.d("GooglePlayGames", "Achievements: "+msg);
	  }
}
