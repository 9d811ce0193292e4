/*
 * Sends a message to mixi Voice. The message comes in through KEY_MESSAGE, and a MixiVoiceManager
 * subclass closes the activity once sending finishes. If the manager is not yet authorized,
 * authorize asks for the "w_voice" scope and the result returns through onActivityResult to the
 * CallbackListener methods here; otherwise the message is sent at once. Any cancel or error also
 * closes the activity, and the manager is closed in onDestroy.
 */
package com.syrotro.ui.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syrotro.export.MixiVoiceManager;

import jp.mixi.android.sdk.CallbackListener;
import jp.mixi.android.sdk.ErrorInfo;

/**
 * mixi ボイスへの送信を行うためのActivity。
 */
public class SendMixiVoiceActivity extends Activity implements CallbackListener {

    public static final String KEY_MESSAGE = "key_message";
    private static final String TAG = SendMixiVoiceActivity.class.getSimpleName();
    /**
     * The request code handed to authorize; onActivityResult passes every result to the manager
     * without checking this code.
     */
    private static final int CODE_MIXI_VOICE = 0;
    private Context context;
    private String message;
    private MixiVoiceManager mvm;
    @SuppressWarnings("unused")
    private final SendMixiVoiceActivity self = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
        message = extras.getString(KEY_MESSAGE);   // 送信メッセージを受け取る。

        context = this;

        // onFinishSend is overridden to close the screen, so after the send the activity always
        // ends through this hook.
        mvm = new MixiVoiceManager(context) {
            @Override
            public void onFinishSend() {
                finish();
            }
        };
        if (isFinishing()) {
            // The manager could not start and has already finished this screen.
            return;
        }

        if (!mvm.isAuthorized()) {
            // 未認証の場合、認証処理を始める
            mvm.authorize(this, new String[] { "w_voice" }, CODE_MIXI_VOICE, this);
        } else {
            // 認証済みなので、onComplete以降処理と同様の処理をする。
            mvm.send(message);
        }
    }

    @Override
    public void onComplete(Bundle values) {
        // AccessToken を受け取った後のコールバック
        mvm.send(message);
    }

    @Override
    public void onCancel() {
        // ユーザーアクションによる認証のキャンセル
        finish();
    }

    @Override
    public void onFatal(ErrorInfo info) {
        // SDKやAPIの名前変更や仕様変更などの致命的なエラーの場合
        finish();
    }

    @Override
    public void onError(ErrorInfo info) {
        // 何かしらアクセス失敗や無効なパラメータ指定などのエラーの場合
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the manager finish the login it started, which then calls onComplete, onCancel,
        // onError or onFatal on this activity.
        mvm.authorizeCallback(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The manager is released before super.onDestroy, on every path that destroys the
        // activity.
        mvm.close(this);
        super.onDestroy();
    }

}
