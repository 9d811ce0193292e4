/*
 * Copies a message to the clipboard and then either posts it through a Facebook feed dialog or
 * opens the profile link of a Graph path, depending on the mode passed in the extras. A session
 * saved earlier is restored first; only when it is not valid does the activity start login, and
 * that result reaches the listener in onCreate through onActivityResult. Both branches then run
 * the same mode switch. In post mode the feed dialog's result goes to PostDialogListener, and the
 * post it names is fetched by WallPostRequestListener, which closes the activity.
 */
package com.syrotro.ui.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.syrotro.R;
import com.syrotro.common.ui.common.MessageDialog;
import com.syrotro.common.utils.Log;
import com.syrotro.export.BaseDialogListener;
import com.syrotro.export.SessionStore;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import org.json.JSONException;
import org.json.JSONObject;

public class SendFacebookActivity extends Activity {

    public static final String KEY_MODE = "key_mode";
    public static final String KEY_MESSAGE = "key_message";
    public static final String KEY_USERNAME = "key_username";
    public static final int MODE_POST_TO_WALL = 0;
    public static final int MODE_GET_USER = 1;
    private static final String TAG = SendFacebookActivity.class.getSimpleName();
    private Context mContext;
    private Facebook facebook;
    private AsyncFacebookRunner mAsyncRunner;
    @SuppressWarnings("unused")
    private final SendFacebookActivity self = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so an intent without KEY_MODE is treated as
        // MODE_POST_TO_WALL.
        final int mode = extras.getInt(KEY_MODE);
        final String message = extras.getString(KEY_MESSAGE);
        final String userName = extras.getString(KEY_USERNAME);

        mContext = this;
        facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        mAsyncRunner = new AsyncFacebookRunner(facebook);

        // The clipboard is filled before authorization and in both modes, so the text is already
        // there while the login or feed dialog is shown.
        ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(message);

        // Loads a stored token into the Facebook object, so a user who logged in before skips the
        // authorize dialog and goes straight to the else branch.
        SessionStore.restore(facebook, this);
        if (!facebook.isSessionValid()) {
            facebook.authorize(this, new Facebook.DialogListener() {
                    @Override
                    public void onComplete(Bundle values) {
                        // Stores the new session so that the restore call above finds it next
                        // time.
                        SessionStore.save(facebook, mContext);
                        if (mode == MODE_POST_TO_WALL) {
                            postToWall(message);
                            // Runs right after the feed dialog is opened, so the clipboard notice
                            // appears alongside it and not after the post completes.
                            showMessageClipboard(mContext);
                        } else if (mode == MODE_GET_USER) {
                            getUser(userName);
                        }
                    }

                    @Override
                    public void onFacebookError(FacebookError e) {
                        // Login errors and a cancelled login close the activity, so nothing is
                        // posted or opened.
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onError(DialogError e) {
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }

                });
        } else {
            if (mode == MODE_POST_TO_WALL) {
                postToWall(message);
                showMessageClipboard(mContext);
            } else if (mode == MODE_GET_USER) {
                getUser(userName);
            }
        }
    }

    private void postToWall(String message) {
        Bundle b = new Bundle();
        b.putString("message", message);

        // The text goes in as the feed dialog's "message" parameter; the dialog's result is
        // handled by PostDialogListener.
        facebook.dialog(this, "feed", b, new PostDialogListener());
    }

    private void getUser(String userName) {
        // userName is used as the Graph path, and the response must hold a "link" field. The
        // request runs off the main thread; any failure is only logged and the activity stays open.
        mAsyncRunner.request(userName, new BaseRequestListener() {
            @Override
            public void onComplete(final String jsonProfile, final Object state) {
                try {
                    String link = new JSONObject(jsonProfile).getString("link");
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(link));
                    startActivity(i);
                } catch (JSONException e) {
                    Log.e("SmartTraining", "", e);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the login screen's result back to the Facebook object, which then calls the
        // DialogListener given to authorize in onCreate; without this, that listener is not
        // reached when login runs in another activity.
        facebook.authorizeCallback(requestCode, resultCode, data);
    }

    /**
     * A post_id in the dialog result means a post was created, and that id is then requested as a
     * Graph path; with no post_id the activity closes at once.
     */
    public class PostDialogListener extends BaseDialogListener {
        @Override
        public void onComplete(Bundle values) {
            final String postId = values.getString("post_id");
            if (postId != null) {
                mAsyncRunner.request(postId, new WallPostRequestListener());
            } else {
                finish();
            }
        }
    }

    /**
     * Closes the activity when the request for the new post returns; onFacebookError is overridden
     * with an empty body, so it does not call finish.
     */
    public class WallPostRequestListener extends BaseRequestListener {
        @Override
        public void onComplete(final String response, final Object state) {
            finish();
        }

        @Override
        public void onFacebookError(FacebookError e, Object state) {
        }
    }

    private void showMessageClipboard(Context context) {
        // Both button handlers are empty, so the dialog only shows the app name as its title and
        // the clipboard message, and no button has a further effect.
        new MessageDialog(context, 2, 1, R.string.no_i18n_app_name, R.string.message_copy_clipboard) {

            @Override
            public void onPositiveButton() {
                // 何もしない
            }

            @Override
            public void onNegativeButton() {
                // 何もしない
            }
        };
    }

}
