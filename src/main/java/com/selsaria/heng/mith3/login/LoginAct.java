/*
 * Two sign-in paths end in the same loginSuccess: a Facebook login reports through
 * mCallbackManager, while a Google login comes back through onActivityResult and then needs a
 * Firebase credential exchange. onActivityResult tells the two apart by request code, so both
 * flows share one result hook. A failure or a cancel only shows a toast and leaves the screen open
 * for another try.
 */
package com.selsaria.heng.mith3.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.dressing.MessageCenterAct;
import com.selsaria.heng.mith3.utils.AppUtils;

import java.util.Arrays;

/**
 * Member sign-in: Facebook, or Google through Firebase Auth. The signed-in id goes to the "fbid" or
 * "uid" preference, which DressingAct checks before it opens the member centre.
 */
public class LoginAct extends AppCompatActivity {

    /**
     * Marks the Google sign-in result in onActivityResult; any other request code is handed to
     * Facebook's CallbackManager.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;

    Button btnFacebook;
    Button btnGoogle;

    CallbackManager mCallbackManager;
    GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        mAuth = FirebaseAuth.getInstance();

        // The callback must be registered before the Facebook button can start a login, since the
        // login result reaches it only through this manager.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Facebook user id from the access token is what gets stored, under the FBID
                // key.
                loginSuccess(AppUtils.FBID, loginResult.getAccessToken().getUserId());
            }

            @Override
            public void onCancel() {
                Toast.makeText(LoginAct.this, getString(R.string.login_cancel), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(LoginAct.this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
            }
        });

        // Default sign-in options; the client built from them supplies the intent that the Google
        // button starts.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        btnFacebook = (Button) findViewById(R.id.btn_facebook_login);
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks only for the public profile; the outcome arrives later through
                // onActivityResult and the callback above.
                LoginManager.getInstance().logInWithReadPermissions(LoginAct.this, Arrays.asList("public_profile"));
            }
        });

        btnGoogle = (Button) findViewById(R.id.btn_google_login);
        btnGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_GOOGLE_SIGN_IN);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_GOOGLE_SIGN_IN) {
            // Any result other than RESULT_OK, including the user backing out, is reported as a
            // cancel.
            if (resultCode != RESULT_OK) {
                Toast.makeText(this, getString(R.string.login_cancel), Toast.LENGTH_SHORT).show();
                return;
            }
            // The returned task is already complete for this intent, so its success can be checked
            // at once.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                firebaseAuthWithGoogle(task.getResult());
            } else {
                Toast.makeText(this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Without this forwarding the Facebook callback registered in onCreate would never
            // run.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        // Only the Google ID token is passed; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        // Passing the activity scopes the listener to it, so the listener is dropped when the
        // activity stops.
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Here the stored id is the Firebase user's uid, under the UID key, not the
                    // Google account id.
                    loginSuccess(AppUtils.UID, mAuth.getCurrentUser().getUid());
                } else {
                    Toast.makeText(LoginAct.this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Stores the signed-in id under its preference key (in "MyPref", where DressingAct reads it) and
     * opens the member centre in place of this screen.
     */
    private void loginSuccess(String key, String id) {
        AppUtils.setSP(this, key, id);
        Intent intent = new Intent(LoginAct.this, MessageCenterAct.class);
        // Finishing after the member centre starts means Back from there does not return to this
        // screen.
        startActivity(intent);
        finish();
    }
}
