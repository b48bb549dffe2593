package com.elvino.ravity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Does Unity's part: asks for -Dpermission=... and, where Android asks the person at the device,
 * answers as -Danswer=grant or -Danswer=deny. What Unity receives is what the UnityPlayer stand-in prints.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
	{
	@Test
	public void run()
		{
		final String permission = System.getProperty("permission");
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		
		RavensburgerPermissionRequester.grantPermission(activity, permission, 1);
		shadowOf(Looper.getMainLooper()).idle();
		
		final ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		
		if(request != null)
			{
			final int result = "grant".equals(System.getProperty("answer")) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
			
			shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, RavensburgerPermissionRequesterTest.result(permission, result));
			shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}
