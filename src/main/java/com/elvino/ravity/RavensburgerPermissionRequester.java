package com.elvino.ravity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Asks Android for one runtime permission and reports the outcome to Unity as a PERMISSION_GRANTED
 * or PERMISSION_DENIED message.
 */
public class RavensburgerPermissionRequester
	{
	private static final String TAG  = "RavensburgerPermissionRequester";
	
	/**
	 * These must match the GameObject and method names on the Unity side, or results are not
	 * delivered.
	 */
	private static final String UNITY_CALLBACK_GAMEOBJECT_NAME   = "RavensburgerPermissionRequester";
	private static final String UNITY_CALLBACK_METHOD_NAME       = "PermissionRequestCallbackInternal";

	private static final String PERMISSION_GRANTED = "PERMISSION_GRANTED";
	private static final String PERMISSION_DENIED  = "PERMISSION_DENIED";
	
	/**
	 * Unity receives only the result string. The permission name is only logged, so overlapping
	 * requests cannot be told apart there.
	 */
	private static void invokePermissionRequestGrantedCallback(final String permission, final boolean granted)
		{
		// Send a message to a method in the Unity world
		String permissionResult;
		
		if(granted)
			{
			permissionResult = PERMISSION_GRANTED;
			}
		else
			{
			permissionResult = PERMISSION_DENIED;
			}
		
		Log.i(TAG, "InvokePermissionRequestGranted: " + permission + " = " + permissionResult);
		
    	UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME, permissionResult);
		}
		
	public static void grantPermission(final Activity currentActivity, final String permission, final int permissionRequestCode)
		{
		Log.i(TAG, "grantPermission " + permission);
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			{
			// Permissions are granted automatically for Android versions below 6.0
			
			Log.i(TAG, "Build.VERSION.SDK_INT < 23 (" + Build.VERSION.SDK_INT + ")");
			
			invokePermissionRequestGrantedCallback(permission, true);
			}
		else
			{
			try
				{
				// Check whether the permission has already been granted.

	            if(currentActivity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
	        		{
	                Log.i(TAG, "already granted");

	        	    invokePermissionRequestGrantedCallback(permission, true);
	        		}
	            else 
	        		{
	        		// The permission has not been granted, request it.
	        		
	                final boolean shouldShowRationale = currentActivity.shouldShowRequestPermissionRationale(permission);
	                
					Log.i(TAG, "shouldShowRequestPermissionRationale = " + shouldShowRationale);
					
		    		final FragmentManager fragmentManager = currentActivity.getFragmentManager();
					
		            // This headless fragment exists only to receive onRequestPermissionsResult.
		            // The request is made in the first onStart, once the fragment is attached; a
		            // later onStart, as the user comes back to the app, leaves that request open.
		            final Fragment fragment = new Fragment()
		    			{
		    			private boolean requested;

		        	    @Override
		        	    public void onStart()
		        	        {
		        	        super.onStart();

		        	        if(requested)
		        	        	{
		        	        	return;
		        	        	}

		        	        requested = true;

		    				Log.i(TAG, "requesting permission ("+permission+")...");
		        	    	
		        	        requestPermissions(new String[] {permission}, permissionRequestCode);
		        	        }
		            	    
		        	    @Override
		    	    	public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults)
		    				{
		    	        	// Results for other request codes are ignored, and the fragment stays
		    	        	// attached.
		    	        	if(requestCode == permissionRequestCode)
		    	        		{
		                        // An empty result array, as when the request is interrupted,
		                        // counts as denied.
		                        final boolean permissionGranted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);

		                        invokePermissionRequestGrantedCallback(permission, permissionGranted);
		                        
		    	        		// Remove the fragment.
		                        
		            			final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		            			
		            			// Removed after reporting so that each request does not leave a
		            			// fragment behind.
		            			fragmentTransaction.remove(this);
		            			fragmentTransaction.commit();
		    	        		}
		    				}
		    			};

		    		// Add the fragment to the current activity.
		    		
		    		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		    		
		    		// Adding the fragment fires its onStart() action.

		    		fragmentTransaction.add(0, fragment);
		    		fragmentTransaction.commit();
	        		}
				}
			catch(Exception error)
				{
            	// Any failure still answers Unity with a denial, so the caller is never left
            	// without a reply.
            	Log.w(TAG, String.format("Unable to request permission: %s", error.getMessage()));

            	UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME, PERMISSION_DENIED);
				}
			}
		}
	}
