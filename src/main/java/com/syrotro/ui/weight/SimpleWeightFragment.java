/*
 * Lets the user view and edit the stored body weight in the current unit system, and offers to
 * open the store page for Bodyrecorder. The stored weight goes through a UnitConverter for display
 * and is converted back before saving. The fragment listens for shared-preference changes, so a
 * change of unit system rebuilds the converter and refreshes the field. The listener is registered
 * in onCreateView and removed in onDestroyView, tying it to the view's lifetime. Saving sets
 * RESULT_OK on the host activity and finishes it.
 */
package com.syrotro.ui.weight;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.syrotro.R;
import com.syrotro.common.settings.CommonDefine;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.ui.common.MessageDialog;
import com.syrotro.common.utils.GooglePlayHelper;
import com.syrotro.ui.base.DietFragment;

public class SimpleWeightFragment extends DietFragment implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
    private static final String TAG = SimpleWeightFragment.class.getSimpleName();
    private final SimpleWeightFragment self = this;

    private Context mContext;
    private EditText mEtWeight;
    private TextView mTvUnit;
    private Button mBtnSave;
    private Button mBtnBodyRecorder;

    public static SimpleWeightFragment newInstance(Bundle args) {
        SimpleWeightFragment f = new SimpleWeightFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is assigned before the listener is registered, because
        // onSharedPreferenceChanged builds a UnitConverter from it.
        mContext = getActivity();
        mSettings.registerOnSharedPreferenceChangeListener(this);
        // The converter has to exist before updateView, which reads it for both the unit label and
        // the value.
        mUc = new UnitConverter(mContext, mSettings.getUnitSystem());
        prepareActionBar();
        View root = prepareViews(inflater, container);
        updateView();

        return root;
    }

    @Override
    public void onDestroyView() {
        // This unregisters the listener added in onCreateView, so a destroyed view's widgets are
        // not updated afterwards.
        mSettings.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroyView();
    }

    private void prepareActionBar() {
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.string_edit);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
    }

    private View prepareViews(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.simple_weight_fragment, container, false);
        mEtWeight = (EditText) root.findViewById(R.id.edit_weight);
        mTvUnit = (TextView) root.findViewById(R.id.unit_weight);
        mBtnSave = (Button) root.findViewById(R.id.btn_save);
        mBtnSave.setOnClickListener(this);
        mBtnBodyRecorder = (Button) root.findViewById(R.id.btn_body_recorder);
        mBtnBodyRecorder.setOnClickListener(this);

        return root;
    }

    private void updateView() {
        mTvUnit.setText(mUc.getUnitString(2));
        // The label and the value come from the same converter, so they always show the same unit
        // system.
        mEtWeight.setText(CommonDefine.DF1.format(mUc.getViewWeight(mSettings.getWeight())));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a unit-system change triggers a refresh. A change to the stored weight while the
        // screen is open does not rewrite the field.
        if (key.equals("pref_key_unit_system")) {
            mUc = new UnitConverter(mContext, mSettings.getUnitSystem());
            updateView();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnSave) {
            // 保存ボタン押下時の処理
            // 入力されたデータを取得して
            float weight;
            try {
                // Float.valueOf accepts text such as "65.5" or "1e2". Empty or non-numeric text
                // throws, which returns early with the screen still open and no message shown.
                weight = Float.valueOf(mEtWeight.getEditableText().toString());
            } catch (NumberFormatException e) {
                // 数値として解釈できない入力は保存しない
                return;
            }
            // 保存用の単位に変換して
            weight = mUc.getValueWeight(weight);
            // 設定に保存する
            mSettings.setWeight(weight);
            // 呼び出し元へ終了を通知します
            getSherlockActivity().setResult(Activity.RESULT_OK);
            // setResult is called before finish so that the caller receives RESULT_OK.
            getSherlockActivity().finish();
        } else if (v == mBtnBodyRecorder) {
            // Bodyrecorder起動ボタン押下時の処理
            // インストール確認ダイアログを表示して
            new MessageDialog(getSherlockActivity(), 1, 1, R.string.message_title_install_body_recorder, R.string.message_confirm_install_body_recorder) {
                @Override
                public void onPositiveButton() {
                    // インストールの実行を選択した場合は
                    GooglePlayHelper.startGooglePlay(self.getSherlockActivity(), "com.syrotro.bodyrecorder");
                }

                @Override
                public void onNegativeButton() {
                }
            };
        }
    }
}
