/*
 * Feeds rally checkpoints into a list view, showing only the checkpoints up to and including the
 * first one that lies beyond the current distance. Each row shows a marker image, the name, the
 * converted distance and, for the first and last positions, the rally start or end time.
 * Checkpoints past the current distance are drawn in the disabled text style with no image. The
 * setters replace state without notifying the view, so rows change only when the list redraws or
 * is notified.
 */
package com.syrotro.ui.rally;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.R;
import com.syrotro.common.settings.CommonDefine;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.data.CheckPointData;
import com.syrotro.data.RallyData;
import com.syrotro.settings.GeneralSettings;

import java.text.SimpleDateFormat;
import java.util.LinkedList;

/**
 * CheckPointDataアダプタ. 
 */
public class RallyCheckPointAdapter extends BaseAdapter {
	/** class name. */
	@SuppressWarnings("unused")
	private static final String TAG = RallyCheckPointAdapter.class.getSimpleName();
	private final RallyCheckPointAdapter self = this;
	
	private LayoutInflater inflater;
	private UnitConverter uc;
	/**
	 * Style resource ids are resolved from theme attributes in the constructor and applied per row
	 * as enabled or disabled text.
	 */
	private int stylePrimary;
	private int stylePrimaryDisable;
	private SimpleDateFormat SDF2;

	private Context context;
	/**
	 * Compared with each checkpoint's distance field to decide how many rows show and which are
	 * drawn disabled.
	 */
	private int nowDistance = 0;
	private LinkedList<CheckPointData> rallies = new LinkedList<CheckPointData>();
	/** ラリーデータの保持. */
	private RallyData mRallyData;

	/**
	 * コンストラクタ.
	 * 
	 */
	public RallyCheckPointAdapter(Context context, RallyData rallyData, LinkedList<CheckPointData> rallies, int nowDistance) {
		this.context = context;
		this.nowDistance = nowDistance;
		this.rallies = rallies;
		this.inflater = LayoutInflater.from(context);
		this.uc = new UnitConverter(context,
			GeneralSettings.getInstance(context).getUnitSystem());
		// One TypedValue is reused; each resourceId is read right after its resolve call, before
		// the next resolve overwrites it.
		TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.StyleTextPrimary, outValue, true);
		stylePrimary = outValue.resourceId;
		context.getTheme().resolveAttribute(R.attr.StyleTextPrimaryDisable, outValue, true);
		stylePrimaryDisable = outValue.resourceId;
		SDF2 = new SimpleDateFormat(context.getResources().getString(R.string.no_i18n_date_format_6));
		mRallyData = rallyData;
	}
	
	/** 距離表設定 */
	public void setCheckPointData(LinkedList<CheckPointData> rallies) {
		this.rallies = rallies;
	}
	
	/** 現在距離設定 */
	public void setNowDistance(int nowDistance) {
		this.nowDistance = nowDistance;
	}

	/**
	 * 変更ラリーデータ設定.
	 * @param rallyData ラリーデータ
	 */
	public void setRallyData(RallyData rallyData) {
		mRallyData = rallyData;
	}

	public int getCount() {
		// 現在距離を超える最初のチェックポイントまでをカウントする.
		for (int idx = 0; idx < rallies.size(); idx++) {
			// With distances 0, 5, 10, 20 and a current distance of 7, index 2 is the first beyond
			// it, so three rows show. When none is beyond, all rows show, and an empty list gives
			// zero.
			if (rallies.get(idx).distance > nowDistance) {
				return idx + 1;
			}
		}
		return rallies.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		// Ids come from the checkpoint, not from the position.
		return rallies.get(position).id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// Rows are reused: a view is inflated only when none is passed in, and its child views are
		// cached in a ViewHolder tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rally_list_item2, null);
			holder = new ViewHolder();
			holder.checkPointImage = (ImageView) convertView.findViewById(R.id.rally_list_item_image);
			holder.checkpointText = (TextView) convertView.findViewById(R.id.rally_list_item_checkpoint_text);
			holder.dateText = (TextView) convertView.findViewById(R.id.rally_list_item_date_text);
			holder.distanceText = (TextView) convertView.findViewById(R.id.rally_list_item_distance_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CheckPointData checkPoint = rallies.get(position);
		String date = "";
		// A zero time counts as not set and leaves the date blank. The end time is keyed to the
		// last index of the whole list, so it appears only when getCount lets that row show.
		if (position == 0 && mRallyData.getStartTime().getTime() != 0) {
			date = SDF2.format(mRallyData.getStartTime());
		} else if (position == rallies.size() - 1 && mRallyData.getEndTime().getTime() != 0) {
			date = SDF2.format(mRallyData.getEndTime());
		}
		holder.dateText.setText(date);
		holder.checkpointText.setText(checkPoint.name);
		holder.checkpointText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// Both styles are reset to enabled on each bind, because a recycled row may still carry
		// the disabled style from another checkpoint.
		holder.checkpointText.setTextAppearance(context, stylePrimary);
		holder.distanceText.setTextAppearance(context, stylePrimary);
		// Image rules are checked in order. Id 0 is the start, and an id equal to the last index
		// is the goal. Checkpoints beyond the current distance get no image, and reached ones get
		// a normal or main marker chosen by lank.
		if (checkPoint.id == 0) {
			holder.checkPointImage.setImageDrawable(context.getResources().getDrawable(R.drawable.start_point));
			holder.checkPointImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else if (checkPoint.id == rallies.size() - 1) {
			holder.checkPointImage.setImageDrawable(context.getResources().getDrawable(R.drawable.goal_point));
			holder.checkPointImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else if (checkPoint.distance > nowDistance) {
			holder.checkPointImage.setImageDrawable(null);
			holder.checkPointImage.setScaleType(ImageView.ScaleType.CENTER);
			holder.checkpointText.setTextAppearance(context, stylePrimaryDisable);
			holder.distanceText.setTextAppearance(context, stylePrimaryDisable);
		} else {
			if (checkPoint.lank == 0) {
				holder.checkPointImage.setImageDrawable(context.getResources().getDrawable(R.drawable.checkpoint));
			} else {
				holder.checkPointImage.setImageDrawable(context.getResources().getDrawable(R.drawable.maincheckpoint));
			}
			holder.checkPointImage.setScaleType(ImageView.ScaleType.CENTER);
		}
		// The distance is converted to the unit system from the general settings before it is
		// formatted with DF1.
		holder.distanceText.setText(CommonDefine.DF1.format(uc.getViewDistance((float) checkPoint.distance)));

		return convertView;
	}
	
	private class ViewHolder {
		private ImageView checkPointImage;
		private TextView checkpointText;
		private TextView dateText;
		private TextView distanceText;
	}
}
