/*
 * Opens with a photo decoded from the file path in the "filename" intent extra and shares it,
 * through ShareDialog when it can show photo content, or else through ShareApi when the current
 * token holds the publish permission. One CallbackManager receives both the login result and the
 * share result, and onActivityResult must forward every activity result to it. The pendingAction
 * field holds the single share that waits on a login; handlePendingAction clears it and runs it,
 * and a login success or profile change triggers that run. A share success sets RESULT_OK and
 * finishes; a cancel finishes, and an error shows an alert that finishes once dismissed.
 */
package com.facebook.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.pritara.P714CalendarHD.R;

import java.util.ArrayList;
import java.util.Arrays;

public class SharingActivity extends FragmentActivity {

    /**
     * Requested through logInWithPublishPermissions in postPhoto; hasPublishPermission checks for
     * the same text as a literal.
     */
    private static final String PERMISSION = "publish_actions";
    
    
    Bitmap image;
    /**
     * onSaveInstanceState stores pendingAction's name under this key, and onCreate reads it back
     * when the activity is recreated.
     */
    private final String PENDING_ACTION_BUNDLE_KEY = "com.example.hellofacebook:PendingAction";

    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;
    private ShareDialog shareDialog;
    /**
     * Both flags are set once in onCreate from ShareDialog.canShow. When true, performPublish runs
     * even with no token, and the post methods show the dialog rather than calling ShareApi.
     */
    private boolean canPresentShareDialog;
    private boolean canPresentShareDialogWithPhotos;

    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }
    /**
     * Set by performPublish, or by a post method that cannot share yet. Cleared by
     * handlePendingAction, by a login cancel, or by an authorization error.
     */
    private PendingAction pendingAction = PendingAction.NONE;

    /**
     * The same callback is registered on shareDialog and passed to each ShareApi.share call, so
     * both share paths end in the same place.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            Log.d("HelloFacebook", "Canceled");
            // A cancel finishes without setResult, so the caller gets the Activity default of
            // RESULT_CANCELED.
            finish();
        }

        @Override
        public void onError(FacebookException error) {
            Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
            showResult( "Error", error.getMessage());
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            Log.d("HelloFacebook", "Success!");
            setResult(RESULT_OK);
            finish();
        }

        private void showResult(String title, String alertMessage) {
            new AlertDialog.Builder(SharingActivity.this)
                    .setTitle(title)
                    .setMessage(alertMessage)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .show();
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the SDK before executing any other operations,
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Must exist before both registerCallback calls below, and before any result reaches
        // onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(
                callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // After login the token may now hold the permission, so the waiting share
                        // is retried.
                        handlePendingAction();
                    }

                    @Override
                    public void onCancel() {
                        // The alert appears only when a share was waiting. Resetting to NONE stops
                        // a later profile change from replaying it.
                        if (pendingAction != PendingAction.NONE) {
                            showAlert();
                            pendingAction = PendingAction.NONE;
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // Other exception types leave pendingAction set, so a later login success
                        // or profile change can still run the share.
                        if (pendingAction != PendingAction.NONE
                                && exception instanceof FacebookAuthorizationException) {
                            showAlert();
                            pendingAction = PendingAction.NONE;
                        }
                    }

                    private void showAlert() {
                        new AlertDialog.Builder(SharingActivity.this)
                                .setTitle(R.string.cancel)
                                .setMessage("permission_not_granted")
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                });

        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(
                callbackManager,
                shareCallback);

        // The name always comes from onSaveInstanceState, which always writes one;
        // PendingAction.valueOf throws on a missing or unknown name.
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            pendingAction = PendingAction.valueOf(name);
        }

        
        setContentView(R.layout.facebook_share);

        // The tracker calls back on every profile change until onDestroy stops it; each change
        // retries any waiting share.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(
                    Profile oldProfile,
                    Profile currentProfile) {
                handlePendingAction();
            }
        };
        // Can we present the share dialog for regular links?
        canPresentShareDialog = ShareDialog.canShow(
                ShareLinkContent.class);

        // Can we present the share dialog for photos?
        canPresentShareDialogWithPhotos = ShareDialog.canShow(
                SharePhotoContent.class);
        
        if(getIntent()!=null){
        	String filename = getIntent().getStringExtra("filename");
        	Log.d("", "SharingActivity __ filename = "+filename);
        	
        	// With no "filename" extra, image stays null and no share starts.
        	if(filename != null){
        		BitmapFactory.Options options = new BitmapFactory.Options();
	    		options.inPurgeable=true;
        		image = BitmapFactory.decodeFile( filename, options);
        		// The share is only started on first creation. After recreation, the restored
        		// pendingAction drives it instead, so no second dialog opens.
        		if (savedInstanceState == null) {
        			onClickPostPhoto();
        		}
        	}
        }
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // activateApp here and deactivateApp in onPause keep the app-event session in step with
        // the activity being in front.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this, neither the login callback nor the share dialog callback would ever fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        profileTracker.stopTracking();
    }

    private void handlePendingAction() {
        // Clearing before the switch lets a post method set pendingAction again. Example:
        // POST_PHOTO with no dialog and no permission is cleared to NONE; postPhoto then sets
        // POST_PHOTO and starts login, and the login success runs it once more.
        PendingAction previouslyPendingAction = pendingAction;
       
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case NONE:
                break;
            case POST_PHOTO:
                postPhoto();
                break;
            case POST_STATUS_UPDATE:
                postStatusUpdate();
                break;
        }
    }
    
    private void onClickPostStatusUpdate() {
        performPublish(PendingAction.POST_STATUS_UPDATE, canPresentShareDialog);
    }

    private void postStatusUpdate() {
        Profile profile = Profile.getCurrentProfile();
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentTitle("Hello Facebook")
                .setContentDescription(
                    "The 'Hello Facebook' sample  showcases simple Facebook integration")
                .setContentUrl(Uri.parse("http://developers.facebook.com/docs/android"))
                .build();
        // The dialog is preferred; ShareApi also needs a current profile. Otherwise the update is
        // only recorded, with no login started, so it waits for a login or profile change to
        // happen elsewhere.
        if (canPresentShareDialog) {
            shareDialog.show(linkContent);
        } else if (profile != null && hasPublishPermission()) {
            ShareApi.share(linkContent, shareCallback);
        } else {
            pendingAction = PendingAction.POST_STATUS_UPDATE;
        }
    }
    
    private void onClickPostPhoto() {
        performPublish(PendingAction.POST_PHOTO, canPresentShareDialogWithPhotos);
    }

    private void postPhoto() {
        // The decoded bitmap is wrapped as the single photo of the content.
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .build();
        ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>();
        photos.add(photo);
		SharePhotoContent photoContent = new SharePhotoContent.Builder()
		        .setPhotos(photos)
		        .build();
        // Unlike status updates, a missing permission here starts a publish-permission login at
        // once, and the login callback finishes the share.
        if (canPresentShareDialogWithPhotos) {
            shareDialog.show(photoContent);
        } else if (hasPublishPermission()) {
            ShareApi.share(photoContent, shareCallback);
        } else {
            pendingAction = PendingAction.POST_PHOTO;
            // We need to get new permissions, then complete the action when we get called back.
            LoginManager.getInstance().logInWithPublishPermissions(this,Arrays.asList(PERMISSION));
        }
    }

	private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A null token counts as no permission.
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    private void performPublish(PendingAction action, boolean allowNoToken) {
        // allowNoToken is the dialog-availability flag. With neither a token nor the dialog,
        // nothing runs and pendingAction is left unchanged.
        if (AccessToken.getCurrentAccessToken() != null || allowNoToken) {
            pendingAction = action;
            handlePendingAction();
        }
    }
	
}
