/*
 * Starts the Play Games SDK with the given application context, logging under its own tag before
 * the call.
 */
package com.evrivel.unreal;

import android.content.Context;

import com.google.android.gms.games.PlayGamesSdk;

public abstract class GooglePlayGamesWrapper
{
	public static TaggedLogger log = new TaggedLogger("UE","GooglePlayGamesWrapper");
	public static void initialize(Context applicationContext)
	{
		log.debug("Initializing");
		PlayGamesSdk.initialize(applicationContext);
	}
}
