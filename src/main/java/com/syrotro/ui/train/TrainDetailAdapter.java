/*
 * Shows a list of recorded location samples, one row each, with elapsed minutes since the first
 * sample, distance, altitude, speed, cadence and heart rate. Samples arrive through addAll or add,
 * and each of these redraws the list. getView fills every column for a row and then hides the
 * altitude, speed, cadence and heart rate columns whose flags are off. The UnitConverter is built
 * once from the unit system at construction, and nothing here rebuilds it.
 */
package com.syrotro.ui.train;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrotro.R;
import com.syrotro.common.settings.CommonDefine;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.data.LocationData;
import com.syrotro.settings.GeneralSettings;

import java.util.ArrayList;

public class TrainDetailAdapter extends BaseAdapter {
    private static final String TAG = TrainDetailAdapter.class.getSimpleName();

    private final TrainDetailAdapter self = this;

    /**
     * Replaced wholesale by addAll; starts as an empty list.
     */
    private ArrayList<LocationData> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private UnitConverter mUc;

    private GeneralSettings mSettings;

    private boolean mShowTrainAltitude;
    private boolean mShowTrainSpeed;
    private boolean mShowTrainCadence;
    private boolean mShowTrainHeartRate;

    /**
     * Each flag setter also calls notifyDataSetChanged; with no data attached yet, this only
     * redraws an empty list.
     */
    public TrainDetailAdapter(Context context, int usePedometer, boolean showTrainAltitude, boolean showTrainSpeed, boolean showTrainCadence, boolean showTrainHeartRate) {
        this.mSettings = GeneralSettings.getInstance(context);
        this.mUc = new UnitConverter(context, mSettings.getUnitSystem());
        this.mInflater = LayoutInflater.from(context);

        setShowTrainAltitude(showTrainAltitude);
        setShowTrainSpeed(showTrainSpeed);
        setShowTrainCadence(showTrainCadence);
        setShowTrainHeartRate(showTrainHeartRate);
    }

    private class ViewHolder {
        private TextView tvTime;
        private TextView tvDistance;
        private TextView tvAltitude;
        private TextView tvSpeed;
        private TextView tvCadence;
        private TextView tvHeartrate;
    }

    /**
     * Keeps the passed list itself rather than a copy, so later add calls append to the caller's
     * list.
     */
    public void addAll(ArrayList<LocationData> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void add(LocationData data) {
        mData.add(data);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only one layout is used, so a recycled view's tag is taken as this ViewHolder without
        // checking its class.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.train_detail_list_item, null);
            holder = new ViewHolder();
            holder.tvTime = (TextView)convertView.findViewById(R.id.train_detail_list_item_time);
            holder.tvDistance = (TextView)convertView.findViewById(R.id.train_detail_list_item_distance);
            holder.tvAltitude = (TextView)convertView.findViewById(R.id.train_detail_list_item_altitude);
            holder.tvSpeed = (TextView)convertView.findViewById(R.id.train_detail_list_item_speed);
            holder.tvCadence = (TextView)convertView.findViewById(R.id.train_detail_list_item_cadence);
            holder.tvHeartrate = (TextView)convertView.findViewById(R.id.train_detail_list_item_heartrate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Times are relative to the first sample. Entry 0 exists whenever getView runs, since
        // positions stay below getCount.
        LocationData first = getItem(0);
        LocationData data = getItem(position);

        // Integer division truncates to whole minutes: a difference of 150000 gives 150000 / 1000
        // / 60 = 2.
        long diff = data.getTimeStamp() - first.getTimeStamp();
        holder.tvTime.setText(CommonDefine.DF0.format(diff / 1000 / 60));
        holder.tvDistance.setText(mUc.getViewDistanceWithFormat(data.getDistance()));
        holder.tvAltitude.setText(mUc.getViewAltitudeWithFormat(data.getAltitude()));
        holder.tvCadence.setText(CommonDefine.DF0.format(data.getCadence()));
        holder.tvSpeed.setText(mUc.getViewSpeedWithFormat(data.getSpeed()));
        holder.tvHeartrate.setText(CommonDefine.DF0.format(data.getHeartrate()));

        // 表示変数に応じて表示調整
        if (isShowTrainAltitude())
            holder.tvAltitude.setVisibility(View.VISIBLE);
        else
            holder.tvAltitude.setVisibility(View.GONE);
        // Visibility is set both ways on every bind, because a recycled row may still carry the
        // state from earlier flag values.
        if (isShowTrainCadence())
            holder.tvCadence.setVisibility(View.VISIBLE);
        else
            holder.tvCadence.setVisibility(View.GONE);
        if (isShowTrainSpeed())
            holder.tvSpeed.setVisibility(View.VISIBLE);
        else
            holder.tvSpeed.setVisibility(View.GONE);
        if (isShowTrainHeartRate())
            holder.tvHeartrate.setVisibility(View.VISIBLE);
        else
            holder.tvHeartrate.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public LocationData getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isShowTrainAltitude() {
        return mShowTrainAltitude;
    }

    /**
     * Each setter redraws, so the column appears or disappears on the rows already shown.
     */
    public void setShowTrainAltitude(boolean showTrainAltitude) {
        mShowTrainAltitude = showTrainAltitude;
        notifyDataSetChanged();
    }

    public boolean isShowTrainSpeed() {
        return mShowTrainSpeed;
    }

    public void setShowTrainSpeed(boolean showTrainSpeed) {
        mShowTrainSpeed = showTrainSpeed;
        notifyDataSetChanged();
    }

    public boolean isShowTrainCadence() {
        return mShowTrainCadence;
    }

    public void setShowTrainCadence(boolean showTrainCadence) {
        mShowTrainCadence = showTrainCadence;
        notifyDataSetChanged();
    }

    public boolean isShowTrainHeartRate() {
        return mShowTrainHeartRate;
    }

    public void setShowTrainHeartRate(boolean showTrainHeartRate) {
        mShowTrainHeartRate = showTrainHeartRate;
        notifyDataSetChanged();
    }
}
