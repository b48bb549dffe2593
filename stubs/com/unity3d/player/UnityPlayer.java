/*
 * Stand-in for Unity's engine class com.unity3d.player.UnityPlayer, which is not rebuilt here.
 * It holds only the member the plug-in calls and prints each message as Unity would receive it.
 * The packaged jar leaves it out: Unity brings its own.
 */
package com.unity3d.player;

public class UnityPlayer
	{
	public static void UnitySendMessage(String gameObject, String method, String message)
		{
		System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
		}
	}
