/*
 * First setup step: asks for today's weight. The views are built in code, and the field is filled
 * with the stored weight converted to the display unit. On Next, the text is parsed, converted
 * back to storage units and saved, and the activity callback then adds the Google account step.
 * Text that does not parse leaves this screen open and saves nothing.
 */
package com.syrotro.ui.initialize;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrotro.R;
import com.syrotro.common.settings.CommonDefine;

/**
 * 初期設定の最初の画面: 今日の体重を入力するフラグメント。
 */
public class InitializeTodayWeightFragment extends InitializeFragment
		implements View.OnClickListener {

	private static final String TAG = InitializeTodayWeightFragment.class
			.getSimpleName();
	private EditText mEtWeight;
	private TextView mTvUnit;
	@SuppressWarnings("unused")
	private final InitializeTodayWeightFragment self = this;

	public static InitializeTodayWeightFragment newInstance(Bundle b) {
		InitializeTodayWeightFragment f = new InitializeTodayWeightFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = prepareViews();

		updateView();

		return root;
	}

	/**
	 * Title, description, the weight field with its unit, and Next. As the first step it has no
	 * Back.
	 */
	private View prepareViews() {
		// The layout is built in code, not inflated. Title and description fill the base class's
		// mTvTitle and mTvDescription fields.
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);

		mTvTitle = new TextView(mContext);
		mTvTitle.setTextSize(20);
		mTvTitle.setTypeface(Typeface.DEFAULT_BOLD);
		mTvTitle.setText(R.string.title_today_weight);
		root.addView(mTvTitle);

		mTvDescription = new TextView(mContext);
		mTvDescription.setText(R.string.description_today_weight);
		root.addView(mTvDescription);

		LinearLayout weightRow = new LinearLayout(mContext);
		weightRow.setOrientation(LinearLayout.HORIZONTAL);
		mEtWeight = new EditText(mContext);
		// The decimal input type limits the keyboard but still allows an empty field, which is why
		// onClick guards the parse.
		mEtWeight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		mEtWeight.setSingleLine(true);
		// A width of 0 with weight 1 lets the field take all width the unit label leaves free.
		weightRow.addView(mEtWeight, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		mTvUnit = new TextView(mContext);
		weightRow.addView(mTvUnit);
		root.addView(weightRow);

		mBtnNext = new Button(mContext);
		mBtnNext.setText(R.string.string_next);
		mBtnNext.setOnClickListener(this);
		root.addView(mBtnNext);

		return root;
	}

	private void updateView() {
		// The unit label comes from the base class's converter mUc, so it follows the same unit
		// system as the weight conversions.
		mTvUnit.setText(mUc.getUnitString(2));
		// The weight is kept in storage units and converted to the display unit before formatting.
		mEtWeight.setText(CommonDefine.DF1.format(mUc.getViewWeight(mSettings.getWeight())));
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnNext) {
			float weight;
			try {
				// Empty or non-numeric text saves nothing and keeps this step open.
				weight = Float.valueOf(mEtWeight.getEditableText().toString());
			} catch (NumberFormatException e) {
				return;
			}
			// 保存用の単位に変換して保存する
			mSettings.setWeight(mUc.getValueWeight(weight));

			// This is reached only after a successful parse, so the next step always opens with
			// the new weight saved.
			showGoogleAccountFragment();
		}
	}

	private void showGoogleAccountFragment() {
		InitializeGoogleAccountFragment googleAccountFragment = InitializeGoogleAccountFragment
				.newInstance(new Bundle());
		// Moving to the next step goes through the activity's callback rather than a transaction
		// made here.
		mActivityCallback.OnAddFragmentCallback(googleAccountFragment, false, true);
	}
}
