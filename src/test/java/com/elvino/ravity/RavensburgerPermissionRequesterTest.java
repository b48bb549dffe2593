/*
 * Robolectric tests that a permission request made through RavensburgerPermissionRequester ends
 * with exactly one message to Unity. The message is read back from standard output, where
 * UnityPlayer.UnitySendMessage prints it. Each test builds a resumed Activity, routes System.out
 * into a buffer and restores it afterwards. The request helper clears the buffer, asks and drains
 * the main looper, and the answer helper feeds a permission result back as an activity result. The
 * tests cover which answers reach Unity, when Android is never asked, and that the helper fragment
 * is gone once answered.
 */
package com.elvino.ravity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RavensburgerPermissionRequesterTest
	{
	private static final String CAMERA = "android.permission.CAMERA";
	/**
	 * Prefix of each expected line: the result follows in parentheses, then the newline from
	 * println.
	 */
	private static final String TO_UNITY = "UnitySendMessage RavensburgerPermissionRequester.PermissionRequestCallbackInternal";

	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream out;
	private ActivityController<Activity> controller;
	private Activity activity;

	@Before
	public void setUp()
		{
		out = System.out;
		// Autoflush puts the text in the buffer before any assertion reads it.
		System.setOut(new PrintStream(printed, true));
		controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
		}

	@After
	public void tearDown()
		{
		System.setOut(out);
		}

	private String request(String permission)
		{
		// Clearing first makes the returned text only what this request printed.
		printed.reset();
		RavensburgerPermissionRequester.grantPermission(activity, permission, 1);
		// Idling runs posted work such as fragment transactions, so their output and fragments
		// exist before this returns.
		shadowOf(Looper.getMainLooper()).idle();
		return printed.toString();
		}

	private String answer(ShadowActivity.IntentForResult request, Intent data)
		{
		// receiveResult matches the earlier request by its intent, and RESULT_OK with the name and
		// result arrays mirrors what a permission prompt returns.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
		shadowOf(Looper.getMainLooper()).idle();
		return printed.toString();
		}

	/**
	 * Package-visible so UnityHostExample can build the same result data.
	 */
	static Intent result(String permission, int result)
		{
		return new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {permission})
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result});
		}

	@Test
	public void theUsersAnswerReachesUnityAndTheFragmentGoes()
		{
		assertEquals("", request(CAMERA));
		// Cycling through pause and resume, followed by the null check, shows that only one
		// request was started.
		controller.pause().stop().restart().start().resume();
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(TO_UNITY + "(PERMISSION_GRANTED)\n", answer(asked, result(CAMERA, PackageManager.PERMISSION_GRANTED)));
		assertTrue(activity.getFragmentManager().getFragments().isEmpty());

		request(CAMERA);
		asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(TO_UNITY + "(PERMISSION_DENIED)\n", answer(asked, result(CAMERA, PackageManager.PERMISSION_DENIED)));
		assertTrue(activity.getFragmentManager().getFragments().isEmpty());
		}

	@Test
	public void grantedWithoutAskingWhenHeldOrBelowAndroid6()
		{
		shadowOf(activity.getApplication()).grantPermissions(CAMERA);
		assertEquals(TO_UNITY + "(PERMISSION_GRANTED)\n", request(CAMERA));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT 22 is below Android 6, where there is no runtime prompt, and the finally block
		// restores the real level for later tests.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
		try
			{
			assertEquals(TO_UNITY + "(PERMISSION_GRANTED)\n", request("android.permission.RECORD_AUDIO"));
			assertNull(shadowOf(activity).getNextStartedActivityForResult());
			}
		finally
			{
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
			}
		}

	@Test
	public void failuresOtherCodesAndEmptyResults()
		{
		request(CAMERA);
		Fragment fragment = activity.getFragmentManager().getFragments().get(0);
		// Code 2 differs from the 1 passed to grantPermission, so this result is ignored: nothing
		// is printed and the fragment stays.
		fragment.onRequestPermissionsResult(2, new String[] {CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals("", printed.toString());
		assertEquals(1, activity.getFragmentManager().getFragments().size());

		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		// Null result data is reported as denied.
		assertEquals(TO_UNITY + "(PERMISSION_DENIED)\n", answer(asked, null));

		// With no activity nothing can be asked, and the reply is denied at once.
		activity = null;
		assertEquals(TO_UNITY + "(PERMISSION_DENIED)\n", request(CAMERA));
		}

	@Test
	public void bothC2dMessagePermissionsAreTheSame()
		{
		// Asserts the two C2D_MESSAGE constants are equal.
		assertEquals(net.ixsafen.plugins.googlecloudmessaging.Manifest.permission.C2D_MESSAGE, net.ixsafen.plugins.playgameservices.Manifest.permission.C2D_MESSAGE);
		}
	}
