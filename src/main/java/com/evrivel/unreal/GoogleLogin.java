/*
 * Signs a user in with Google and passes the outcome to native code as an ID token or a numeric
 * result code. Init stores the server client ID and creates a CredentialManager once. Login asks
 * Credential Manager for a Google ID token; when no credential exists it falls back to
 * LoginLegacy, which launches the Google Sign-In activity, whose result returns through
 * onActivityResult. Logout signs out the legacy client if one was created and clears Credential
 * Manager state, reporting each through nativeLogoutComplete. Init must succeed before Login does
 * anything, and the host activity must forward its onActivityResult calls here.
 */
package com.evrivel.unreal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialCustomException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialInterruptedException;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;
import androidx.credentials.exceptions.GetCredentialUnknownException;
import androidx.credentials.exceptions.GetCredentialUnsupportedException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GoogleLogin
{
	private final TaggedLogger log;
	/**
	 * Created by the first successful Init and used by both Login and Logout.
	 */
	private CredentialManager credentialManager;

	/**
	 * Built lazily by the first LoginLegacy call; signInClientReady records that this has
	 * happened.
	 */
	private GoogleSignInClient signInClient;
	/**
	 * Set by the first non-null Init; Login returns early and Logout skips the credential clear
	 * while it is false.
	 */
	boolean initialized = false;
	private boolean signInClientReady = false;

	private String serverClientId;

	/**
	 * Codes passed to nativeLoginFailed, chosen by exception subtype in Login or by status code in
	 * onActivityResult.
	 */
	public static final int SIGN_IN_RESULT_SUCCESS = 0;
	public static final int SIGN_IN_RESULT_CONFIGURATION_ERROR = 1;
	public static final int SIGN_IN_RESULT_CUSTOM_ERROR = 2;
	public static final int SIGN_IN_RESULT_INTERRUPTED_ERROR = 3;
	public static final int SIGN_IN_RESULT_UNSUPPORTED_ERROR = 4;
	public static final int SIGN_IN_RESULT_USER_CANCELED_ERROR = 5;
	public static final int SIGN_IN_RESULT_UNKNOWN_ERROR = 6;
	public static final int SIGN_IN_RESULT_EXCEPTION = 9;

	/**
	 * Codes passed to nativeLogoutComplete by both sign-out paths.
	 */
	public static final int SIGN_OUT_RESULT_SUCCESS = 0;
	public static final int SIGN_OUT_RESULT_EXCEPTION = 1;

	public static final int GOOGLE_RESPONSE_OK				= 0;
	public static final int GOOGLE_RESPONSE_CANCELED		= 1;
	public static final int GOOGLE_RESPONSE_ERROR			= 2;
	public static final int GOOGLE_RESPONSE_DEVELOPER_ERROR	= 3;

	/**
	 * The activity is used to create the CredentialManager and the sign-in client, as the context
	 * for requests, and to start the legacy sign-in screen.
	 */
	public GoogleLogin(Activity activity)
	{
		this.activity = activity;
		log = new TaggedLogger("UE", "NMSDK");
	}

    Activity activity;

    /**
     * Login and Logout pass Runnable::run as the executor, so their callbacks, and these native
     * calls, run on whatever thread delivers the result.
     */
    private native void nativeLoginSuccess(String idToken);
    private native void nativeLoginFailed(int code, String message);
    private native void nativeLogoutComplete(int success, String message);

	private void notifyLoginFailed(int code, String message)
	{
		log.debug("SignInFailed() - ErrorCode=" + code + ", Message=" + message);
		nativeLoginFailed(code, message);
	}

	private void notifyLoginSuccess(String idToken)
	{
		log.debug("SignInSucceeded()");
		nativeLoginSuccess(idToken);
	}


	/**
	 * Returns false only for a null ID. Calls after the first keep the original state: Init("a")
	 * then Init("b") leaves serverClientId as "a" and returns true.
	 */
	public boolean Init(String inServerClientId)
	{
		log.debug("GoogleLogin::Init()");
		if (null == inServerClientId)
		{
			log.warn("GoogleLogin::Init() - InServerClientId is null or empty");
			return false;
		}

		log.debug("GoogleLogin::Init() -  ClientId: " + serverClientId);
		if(!initialized) {
			serverClientId = inServerClientId;
			credentialManager = CredentialManager.create(this.activity);
			initialized = true;
		}
		return initialized;
	}

	/**
	 * Returns without calling either native callback if Init has not succeeded. Otherwise the
	 * outcome arrives later through the callback below.
	 */
	public void Login() throws PackageManager.NameNotFoundException {
		log.debug("GoogleLogin::Login()");
		if(!initialized) {
			log.warn("GoogleLogin::Login() - Need a Init().");
			return;
		}

		GetSignInWithGoogleOption googleIdOption = new GetSignInWithGoogleOption.Builder(serverClientId)
				.build();

		GetCredentialRequest request = new GetCredentialRequest.Builder()
				.addCredentialOption(googleIdOption)
				.build();

		log.debug("GoogleLogin::Login() - Create request " + request);
		credentialManager.getCredentialAsync(activity, request, null, Runnable::run,
				new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
					@Override
					public void onError(GetCredentialException e) {
						handleCredentialError(e);
					}
					@Override
					public void onResult(GetCredentialResponse result) {
						handleCredentialResult(result);
					}

					// Each listed Credential Manager exception maps to its own SIGN_IN_RESULT
					// code, and any other subtype maps to SIGN_IN_RESULT_EXCEPTION.
					public void handleCredentialError(GetCredentialException e) {
						if (e instanceof GetCredentialProviderConfigurationException) {
							notifyLoginFailed(SIGN_IN_RESULT_CONFIGURATION_ERROR, e.getMessage());
						} else if (e instanceof GetCredentialCustomException) {
							notifyLoginFailed(SIGN_IN_RESULT_CUSTOM_ERROR, e.getMessage());
						} else if (e instanceof GetCredentialInterruptedException) {
							notifyLoginFailed(SIGN_IN_RESULT_INTERRUPTED_ERROR, e.getMessage());
						} else if (e instanceof GetCredentialUnsupportedException) {
							notifyLoginFailed(SIGN_IN_RESULT_UNSUPPORTED_ERROR, e.getMessage());
						} else if (e instanceof GetCredentialCancellationException) {
							notifyLoginFailed(SIGN_IN_RESULT_USER_CANCELED_ERROR, e.getMessage());
						} else if (e instanceof GetCredentialUnknownException) {
							notifyLoginFailed(SIGN_IN_RESULT_UNKNOWN_ERROR, e.getMessage());
						} else if (e instanceof NoCredentialException) {
							// No failure is reported here; the legacy sign-in screen is launched
							// instead, and native code hears the result from onActivityResult.
							LoginLegacy();
						} else {
							notifyLoginFailed(SIGN_IN_RESULT_EXCEPTION, e.getMessage());
						}
					}

					// Only a CustomCredential of the Google ID token type is accepted. Its data
					// bundle is parsed into the token, and a parse failure is reported as
					// SIGN_IN_RESULT_EXCEPTION instead of being thrown.
					public void handleCredentialResult(GetCredentialResponse result) {
						log.debug("GoogleLogin::Login() - CredentialManagerCallback onResult");
						Credential credential = result.getCredential();
						if (credential instanceof CustomCredential) {
							CustomCredential googleIdCredential = (CustomCredential) credential;
							if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(googleIdCredential.getType())) {
								try {
									String idToken = GoogleIdTokenCredential.createFrom(googleIdCredential.getData()).getIdToken();
									notifyLoginSuccess(idToken);
								} catch (Exception e) {
									notifyLoginFailed(SIGN_IN_RESULT_EXCEPTION, "Received an invalid google id token response");
								}
							} else {
								log.warn("GoogleLogin::Login() - Unexpected type of credential");
								notifyLoginFailed(SIGN_IN_RESULT_EXCEPTION, "Unexpected type of credential");
							}
						} else {
							notifyLoginFailed(SIGN_IN_RESULT_EXCEPTION, "Unexpected type of credential");
						}
					}
				}
		);
	}

	/**
	 * The client requests an ID token for serverClientId along with profile and email. It is
	 * reused on later calls, so a client ID changed afterward would not reach it.
	 */
	public void LoginLegacy()
	{
		log.debug("GoogleLogin::LoginLegacy()");

		if (signInClientReady == false) {
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(serverClientId)
				.requestProfile()
				.requestEmail()
				.build();

			signInClient = GoogleSignIn.getClient(activity, gso);
			signInClientReady = true;
		}

		Intent intent = signInClient.getSignInIntent();
		if(null != intent) {
			log.debug("GoogleLogin::LoginLegacy() - login start activity:");
			// 9001 is the request code checked in onActivityResult
			activity.startActivityForResult(intent, 9001);
		} else {
			log.debug("GoogleLogin::LoginLegacy() - getSignInIntent failure:");
			// This path and onActivityResult call nativeLoginFailed directly, so they skip the log
			// line in notifyLoginFailed and send an empty message.
			nativeLoginFailed(SIGN_IN_RESULT_CUSTOM_ERROR, "");
		}
	}

	/**
	 * The two sign-outs run independently and each reports its own completion. When both the
	 * legacy client and Credential Manager are set up, native code receives two
	 * nativeLogoutComplete calls in no fixed order.
	 */
	public void Logout() throws PackageManager.NameNotFoundException {
		log.debug("Logout started");
		if (signInClientReady) {
			signInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener() {
					@Override
					public void onComplete(Task task) {
						boolean success = task.isSuccessful();
						log.debug("Logout success:" + success);
						nativeLogoutComplete(success ? SIGN_OUT_RESULT_SUCCESS : SIGN_OUT_RESULT_EXCEPTION, "");
						}
				});
		}

		if(initialized) {
			ClearCredentialStateRequest request = new ClearCredentialStateRequest();
			credentialManager.clearCredentialStateAsync(request, null, Runnable::run, new CredentialManagerCallback<Void, ClearCredentialException>() {
				@Override
				public void onError(ClearCredentialException e) {
					handleSignOutError(e);
				}
				@Override
				public void onResult(Void result) {
					handleSignOutSuccess(result);
				}

				public void handleSignOutError(ClearCredentialException e) {
					log.debug("Sign Out Failed" + e);
					nativeLogoutComplete(SIGN_OUT_RESULT_EXCEPTION, e.getMessage());
				}

				public void handleSignOutSuccess(Void result) {
					log.debug("Sign Out Success" + result);
					nativeLogoutComplete(SIGN_OUT_RESULT_SUCCESS, "");
				}
			});
		} else {
			log.warn("credentialManager is null. Please Call createConfiguration() method");
		}
	}

	/**
	 * Handles only request code 9001. The result code is only logged; success is decided by the
	 * task, whose getResult throws ApiException when sign-in failed or was cancelled.
	 */
	public void onActivityResult(int inRequestCode, int inResultCode, Intent inData)
	{
		log.debug("GoogleLogin::onActivityResult: " + inRequestCode + " result: " + inResultCode);
		if( inRequestCode == 9001 )
		{
			log.debug("onActivityResult REQUEST_SIGN_IN");
			log.debug("data: " + (inData != null ? inData.toString() : "null"));
			if (inResultCode == Activity.RESULT_OK)
				log.debug("signing in");
			Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(inData);
			try
			{
				GoogleSignInAccount account = signInTask.getResult(ApiException.class);
				log.debug("Sign in success");
				nativeLoginSuccess(account.getIdToken());
			}
			catch(ApiException e)
			{
				log.debug("Sign in failure:" + GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
				// DEVELOPER_ERROR maps to SIGN_IN_RESULT_CONFIGURATION_ERROR; any other status,
				// cancellation included, maps to SIGN_IN_RESULT_EXCEPTION.
				if(e.getStatusCode() == GoogleSignInStatusCodes.DEVELOPER_ERROR) {
					nativeLoginFailed(SIGN_IN_RESULT_CONFIGURATION_ERROR,"");
				}
				else {
					nativeLoginFailed(SIGN_IN_RESULT_EXCEPTION,"");
				}
			}
			log.debug("onActivityResult end");
		}
	}
}
