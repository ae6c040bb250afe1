/*
 * Connects a native game layer to the OpenFeint SDK. The game calls openFeintEvent with a numeric
 * event code plus an int and optional byte or char data, and results go back through
 * GluGServeCallback.javaToNativeOpenFeint with numeric codes. Static fields are shared by
 * game-thread calls, UI-thread runnables and SDK delegate callbacks: the settings, the login state
 * and the friend table. A GluOpenFeint must be constructed first, then the secret (22) and
 * initialization (7) events are sent; most other events are ignored until the UI thread has
 * finished initializeWithoutLoggingIn. Login results arrive later through the overridden delegate
 * methods.
 */
package com.nordanix.android;

import com.nordanix.android.iap.Debug;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.resource.User;
import com.openfeint.api.ui.Dashboard;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class GluOpenFeint extends OpenFeintDelegate {
	
	public static final int OPENFEINT_DIALOG_SUCCESS = 1;
	public static final int OPENFEINT_DIALOG_CANCELLED = 2;
	public static final int OPENFEINT_DIALOG_FAILURE = 3;
	
	// the user is logged in
	public static final int OPENFEINT_LOGIN_LOGGED_IN = 1;
	// the user was not logged in and the login event has been received -- this may or may
	// not succeed.  eventually a callback is fired with either logged in or login failed
	public static final int OPENFEINT_LOGIN_LOGGING_IN = 2;
	// the logout event has been received
	public static final int OPENFEINT_LOGIN_LOGGING_OUT = 3;
	// the user is not logged in and no login attempt is pending (e.g. after initialization)
	public static final int OPENFEINT_LOGIN_LOGGED_OUT = 4;
	// the user is not logged in and the last login attempt failed, e.g. the user left
	// the OF login UI without logging in
	public static final int OPENFEINT_LOGIN_LOGIN_FAILED = 5;

	/**
	 * Maps friend userID to name for event 20. Each non-empty friends load clears and refills it;
	 * an empty result leaves earlier entries in place. Hashtable's synchronized methods let
	 * UI-thread writes and game-thread reads share it.
	 */
	private static Hashtable<String, String> m_quickAccessFriendInfo = new Hashtable<String, String>();
	
	/**
	 * Starts with four empty strings from the constructor. Events 7 and 22 fill it, and
	 * initializeWithoutLoggingIn reads it on the UI thread.
	 */
	private static OpenFeintSettings settings;
	/**
	 * Holds one of the OPENFEINT_LOGIN_* values. It is read only in onDashboardDisappear, to tell
	 * a login that was started and then abandoned from other dashboard closings.
	 */
	private static int m_openFeintState;
	
	/**
	 * Set on the UI thread only after initializeWithoutLoggingIn returns. Until then checkRan() is
	 * false. Volatile, as the game's thread reads it through checkRan().
	 */
	private static volatile boolean isRunning = false;

	/**
	 * Set by the constructor and registered as the SDK delegate. openFeintEvent does nothing while
	 * it is null, and a second construction replaces it and resets settings and state.
	 */
	public static GluOpenFeint instance = null;
	
	// *******************************************************************************
	public GluOpenFeint()
	{
		instance = this;
		settings = new OpenFeintSettings("", "", "", "");
		m_openFeintState = OPENFEINT_LOGIN_LOGGED_OUT;
	}

	// ===================================================================================
	//                                         EVENT
	// ===================================================================================
	public static int openFeintEvent(
				int event, 
				int data,
				byte[] ascii8BitData,
				char[] utf16Data
		)
	{
		// Only event 23 sets a non-zero result; every other event returns 0 and reports through
		// callbacks.
		int result = 0;
		
		if (GluOpenFeint.instance != null)
		{
			switch (event)
			{
				// login
				case 1:
				{
					if (!checkRan())
					{
						break;
					}
					
					if (OpenFeint.isUserLoggedIn() == false)
					{
						// Set before posting so that onDashboardDisappear can tell the user closed
						// the login dashboard without logging in.
						m_openFeintState = OPENFEINT_LOGIN_LOGGING_IN;
						
						UnityPlayer.currentActivity.runOnUiThread(new Runnable(){public void run()
						{
							// this will surface a dashboard that the user can login to
							OpenFeint.customLogin();
							// Registers this instance again as delegate so that userLoggedIn
							// reaches it after a successful customLogin.
							OpenFeint.setDelegate(GluOpenFeint.instance);
						}});
					}
					else
					{
						// get the data about the current user and then send it back in the
						// login success callback.
						
						GluGServeCallback.javaToNativeOpenFeint(
								6, 
								0, 
								GluGServeUtil.stringToNativeByteArray(OpenFeint.getCurrentUser().userID()));
						
						// Replays the same three callbacks as userLoggedIn: code 6 with the id as
						// bytes, code 8 with the name in a one-element char array, and code 4 with
						// 1. Native code therefore sees one sequence whether login just happened
						// or already existed.
						char[][] cUserName = new char[1][];
						cUserName[0] = GluGServeUtil.stringToNativeCharArray(OpenFeint.getCurrentUser().name);
				        GluGServeCallback.javaToNativeOpenFeint(
				        		8, 
				        		0, null, cUserName);
						
				        // let them know they're logged in now
				        GluGServeCallback.javaToNativeOpenFeint(
				        		4, 
				        		1, null);
						
					}
					break;
				}
				// logout
				case 2:
				{
					if (!checkRan())
					{
						break;
					}
			    	
					// The SDK later calls userLoggedOut, which sends code 12.
					m_openFeintState = OPENFEINT_LOGIN_LOGGING_OUT;
			    	UnityPlayer.currentActivity.runOnUiThread(new Runnable(){public void run()
					{
						OpenFeint.logoutUser();
					}});
					break;
				}
				// is logged in
				case 23:
				{
					if (!checkRan())
					{
						result = 0;
					}
					else
					{
						// Returns 0 before initialization finishes even if the SDK holds a
						// session.
						result = (OpenFeint.isUserLoggedIn()) ? 1 : 0;
					}
					break;
				}
				// initialization with "key##id##name"
				case 7:
				{
					// Once isRunning is set, repeated init events are ignored, so settings cannot
					// change after startup.
					if (checkRan()) break;
					
					if (utf16Data == null)
					{
						// A null payload clears all three fields rather than keeping the
						// constructor's empty strings.
						GluOpenFeint.settings.key = null;
						GluOpenFeint.settings.name = null;
						GluOpenFeint.settings.id = null;
					}
					else
					{
						try
						{
							String tokenString = new String(utf16Data);
							// Example: "abc##42##Game" gives key "abc", id "42", name "Game". With
							// "abc##42", name keeps its earlier value, because only tokens that
							// are present overwrite fields.
							String[] tokens = tokenString.split("##");
							if (tokens.length > 0)
							{
								GluOpenFeint.settings.key = tokens[0];
							}
							if (tokens.length > 1)
							{
								GluOpenFeint.settings.id = tokens[1];
							}
							if (tokens.length > 2)
							{
								GluOpenFeint.settings.name = tokens[2];
							}
						}
						catch (Exception e)
						{
							Debug.log("Error openFeint key format");
						}
					}
					
					UnityPlayer.currentActivity.runOnUiThread(new Runnable(){public void run()
					{
						OpenFeint.initializeWithoutLoggingIn(
								UnityPlayer.currentActivity, 
								GluOpenFeint.settings, 
								GluOpenFeint.instance);
						// Set only after initializeWithoutLoggingIn returns, so game-thread events
						// that arrive while the runnable is queued are dropped by checkRan.
						GluOpenFeint.isRunning = true;
					}});
					
					break;
				}
				// secret
				case 22:
				{
					if (checkRan()) break;
					// Must arrive before event 7 starts initialization; after that checkRan is
					// true and this is ignored.
					GluOpenFeint.settings.secret = (utf16Data == null)
							? null : new String(utf16Data);
					break;
				}
				// load friends
				case 6:
				{
					if (!checkRan())
					{
						break;
					}
					
					if (OpenFeint.isUserLoggedIn() == false)
					{
						break;
					}

					// the friends' names are passed with their ids
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {public void run() {
                    	// getFriends is asynchronous. Its onSuccess runs later and always answers
                    	// with code 9, either the list or an empty result.
                    	OpenFeint.getCurrentUser().getFriends(
                    		new User.GetFriendsCB()
                    		{
                    			@Override
	                    		public void onSuccess(List<User> friends)
	            		        {
	            					int numFriends = (friends != null) ? friends.size() : 0;
	            					if (numFriends > 0)
	                				{
	                            		// Store an alphabetical list that can be accessed easily
	            						Collections.sort(
	                    					friends, 
	                    					new Comparator<User>()
	                    					{
	                    					    public int compare(User p1, User p2)
	                    					    {
	                    					        // Case-insensitive, so "bob" sorts before "Carl",
	                    					        // which a plain compareTo would reverse.
	                    					        return p1.name.compareToIgnoreCase(p2.name);
	                    					    }
	                    					});
	                    				
	                    				// Flat array of id/name pairs: for friends Ann (id "7")
	                    				// and Bo (id "9") it is ["7","Ann","9","Bo"]. Its length
	                    				// is twice numFriends, and numFriends is sent as the int
	                    				// argument.
	                    				char[][] cFriendInfos = new char[numFriends*2][];
	                    				m_quickAccessFriendInfo.clear();
	                    				
	                    				for (int i = 0; i < numFriends; i++)
	                    				{
	                    					User friendInfo = friends.get(i);
	                    					cFriendInfos[i*2 + 0] = 
	                    							GluGServeUtil.stringToNativeCharArray(friendInfo.userID());
	                    					cFriendInfos[i*2 + 1] = GluGServeUtil.stringToNativeCharArray(friendInfo.name);
	                    					
	                    					m_quickAccessFriendInfo.put(friendInfo.userID(), friendInfo.name);
	                    				}
	                    					
	                    				GluGServeCallback.javaToNativeOpenFeint(
	                    						9, 
	                    						numFriends,
	                    						null, 
	                    						cFriendInfos);
	                				}
	                				else
	                				{
	                					// A null or empty friend list is reported as count 0 with
	                					// a null array, so native code can tell the load finished.
	                					GluGServeCallback.javaToNativeOpenFeint(
	                							9, 
	                							0, 
	                							null, 
	                							(char[][])null);
	                				}
	            		        }
                    		});
                    }});
					break;
				}
				// lookup friend name
				case 20:
				{
					// Not gated by checkRan. It answers from whatever the last friends load
					// stored, and sends code 10 with null when the id is unknown.
					String s = m_quickAccessFriendInfo.get(new String(utf16Data));
			        GluGServeCallback.javaToNativeOpenFeint(
			        		10, 
			        		0, 
			        		(s != null) ? GluGServeUtil.utf16ToUtf8(s, true) : null);
			        break;
				}
				// achievements
				case 25:
				{
					if (!checkRan())
					{
						break;
					}
					// Achievements, leaderboards and dashboard events are silently dropped when no
					// user is logged in; no callback reports it.
					if (OpenFeint.isUserLoggedIn() == true)
					{
				    	UnityPlayer.currentActivity.runOnUiThread(new Runnable(){public void run()
						{
				    		Dashboard.openAchievements();
						}});
					}
					break;
				}
				// leaderboard dialog
				case 26:
				{
					if (!checkRan())
					{
						break;
					}
					if (OpenFeint.isUserLoggedIn() == true)
					{
				    	UnityPlayer.currentActivity.runOnUiThread(new Runnable(){public void run()
						{
					    	Dashboard.openLeaderboards();
						}});
					}
					break;
				}
				// dashboard
				case 29:
				{
					if (!checkRan())
					{
						break;
					}
					if (OpenFeint.isUserLoggedIn() == true)
					{
						UnityPlayer.currentActivity.runOnUiThread(new Runnable(){public void run()
						{
							Dashboard.open();
						}});
					}
					break;
				}
				// submit score
				case 27:
				{
					if (!checkRan())
					{
						break;
					}
			    	
			    	if (OpenFeint.isUserLoggedIn() == true)
					{
			    		// Unlike the dashboard events, submission runs on the calling thread. data
			    		// is the score and utf16Data the leaderboard id; code 13 carries 1 for a
			    		// new high score.
			    		Score newScore = new Score(data);
			    		newScore.submitTo(
			    			new Leaderboard(new String(utf16Data)),
			    			new Score.SubmitToCB()
			    			{
			    				public void onSuccess(boolean newHighScore)
		            	        {
			    					GluGServeCallback.javaToNativeOpenFeint(
				        					13, 
				        					(newHighScore == true ? 1 : 0),
				        					null);
		            	        }
			    			}); 
					}
					break;
				}
				// submit achievement
				case 28:
				{
					if (!checkRan())
					{
						break;
					}
			    	
			    	if (OpenFeint.isUserLoggedIn() == true)
					{
			    		// utf16Data names the achievement and data is the progression value; code
			    		// 14 carries 1 when the update completed it.
			    		Achievement a = new Achievement(new String(utf16Data));
						a.updateProgression(data, 
		    			new Achievement.UpdateProgressionCB()
						{
		    				public void onSuccess(boolean completed)
	            	        {
		    					GluGServeCallback.javaToNativeOpenFeint(
			        					14, 
			        					(completed == true ? 1 : 0), 
			        					null);
	            	        }
						});
					}
					break;
				}
			}
		}
		return result;
	}

	@Override
    public void onDashboardAppear()
    {
        Debug.log("dashboard appear");
    }

	@Override
    public void onDashboardDisappear()
	{
		Debug.log("dashboard dismissed");
        
        // Dashboard closings before initialization finishes are ignored.
        if (!GluOpenFeint.isRunning)
		{
			return;
		}
        if (!OpenFeint.isUserLoggedIn())
        {
        	// this means the user exited out of the dashboard without logging in...
        	if (m_openFeintState == OPENFEINT_LOGIN_LOGGING_IN)
        	{
        		Debug.log("user didn't login");
        		// Only a login started by event 1 counts as failed here. Code 4 with 2 reports it,
        		// where a successful login sends code 4 with 1.
        		m_openFeintState = OPENFEINT_LOGIN_LOGIN_FAILED;
        		GluGServeCallback.javaToNativeOpenFeint(
        				4,
        				2,
        				null);
        	}
        }
	}
	
	@Override
    public void userLoggedIn(CurrentUser user)
	{
		Debug.log("OF: User logged in...");
		// Fires both for logins started by event 1 and for logins the SDK restores on its own.
		m_openFeintState = OPENFEINT_LOGIN_LOGGED_IN;
		
		GluGServeCallback.javaToNativeOpenFeint(
				6, 
				0, 
				GluGServeUtil.stringToNativeByteArray(OpenFeint.getCurrentUser().userID()));
		
		char[][] cUserName = new char[1][];
		cUserName[0] = GluGServeUtil.stringToNativeCharArray(OpenFeint.getCurrentUser().name);
        GluGServeCallback.javaToNativeOpenFeint(8, 
        		0, null, cUserName);
		
        GluGServeCallback.javaToNativeOpenFeint(
        		4, 
        		1, null);
	}

	@Override
	public void userLoggedOut(User user) 
	{
		Debug.log("OF: User logged out...");
		GluGServeCallback.javaToNativeOpenFeint(
					12, 
					0, 
					null);
	}

	private static boolean conditionsNotInPlace()
	{
		// True when either no instance exists or initialization has not yet finished on the UI
		// thread.
		return (GluOpenFeint.instance == null) || GluOpenFeint.isRunning == false;
	}
	private static boolean checkRan()
	{
		if (conditionsNotInPlace())
		{
			return false;			
		}
		return true;
	}

	// *******************************************************************************
}
