/*
 * Backs a training control list with one row per metric: a status row with a GPS indicator and
 * body weight, start/end time and place rows shown as paired values, and single-value rows for
 * duration, step count, distance, calories, speed, heart rate and cadence. recreateArrayListData
 * rebuilds the rows from a TrainingData and tags each entry with its row constant, and getView
 * dispatches on that tag to one of three layouts. Mode, targets, the over-target row, satellites
 * and GPS status are kept in fields and read at render time. The setters for mode, over-target
 * type, satellites and GPS status redraw at once; setTargetValue does not, so its change appears
 * on the next redraw. The adapter also listens for preference changes and swaps its UnitConverter
 * and unit labels when the unit system changes.
 */
package com.syrotro.ui.train;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrotro.R;
import com.syrotro.common.settings.CommonDefine;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.data.TrainControlListData;
import com.syrotro.data.TrainingData;
import com.syrotro.sensor.AntManager;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.ui.common.GpsStatusView;
import com.syrotro.utils.ComFunc;

import java.util.ArrayList;

public class TrainControlListAdapter extends BaseAdapter implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = TrainControlListAdapter.class.getSimpleName();

    // Row定義
    public final static int ROW_STATUS = 0;
    /**
     * Each row constant is stored as a string in its item's tag and parsed back in getView. It
     * names a kind of row, not a list position, because some rows are left out depending on the
     * training data and settings.
     */
    public final static int ROW_TIME = 1;
    public final static int ROW_PLACE = 2;
    public final static int ROW_DURATION = 3;
    public final static int ROW_COUNTS = 4;
    public final static int ROW_DISTANCE = 5;
    public final static int ROW_CALORIES = 6;
    public final static int ROW_SPEED = 7;
    public final static int ROW_HEARTRATE = 8;
    public final static int ROW_CADENCE = 9;

    private final TrainControlListAdapter self = this;

    private GeneralSettings settings;
    private Context context;
    /**
     * Filled in display order by recreateArrayListData; ListView positions index straight into it.
     */
    private ArrayList<TrainControlListData> listData = new ArrayList<TrainControlListData>();
    private LayoutInflater inflater;
    /**
     * After setTargetValue at most one of the four target fields is nonzero. Zero means no target,
     * which hides the target text for that row.
     */
    private int targetCounts = 0;
    private int targetDistance = 0;
    private int targetCalories = 0;
    private long targetDuration = 0;
    /**
     * Row constant whose value and name are drawn in the warning style; -1 matches no row.
     */
    private int overTargetType = -1;
    /**
     * Style resource ids resolved from theme attributes in the constructor and applied with
     * setTextAppearance.
     */
    private int stylePrimary;
    private int styleWarn;
    private int stylePrimaryDisable;
    private boolean useCadence;
    /**
     * Mode 0 is treated as before start: the GPS view is hidden, the target label reads edit and
     * no warning colouring is applied. Only mode 1 shows the duration target label.
     */
    private int mMode;
    /**
     * Replaced when the unit-system preference changes. Distance and speed values are kept raw in
     * listData and converted through this field at render time.
     */
    private UnitConverter mUc;

    private GpsStatusView.Status mGpsStatus = GpsStatusView.Status.GPS_STATUS_INIT;      // GPS状態
    private int mSatellites;        // 捕捉衛星数

    /**
     * -1 means no rally. In mode 0 with any other id, the target labels for count, distance and
     * calories are hidden.
     */
    private int mRallyId = -1;

    /**
     * Registers itself with the settings as a preference listener, resolves three text styles from
     * the current theme, applies the target and then builds the rows. setTargetValue can run
     * before the rows exist because it only sets fields, and recreateArrayListData ends with
     * notifyDataSetChanged.
     */
    public TrainControlListAdapter(Context context, TrainingData data, boolean useCadence, boolean usePedometer, int mode, int targetType, long targetValue) {

        settings = GeneralSettings.getInstance(context);
        settings.registerOnSharedPreferenceChangeListener(this);

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        TypedValue outValue = new TypedValue();
        // One TypedValue is reused; each resourceId is read out before the next resolveAttribute
        // call overwrites it.
        context.getTheme().resolveAttribute(R.attr.StyleTextPrimary, outValue, true);
        stylePrimary = outValue.resourceId;
        context.getTheme().resolveAttribute(R.attr.StyleTextWarn, outValue, true);
        styleWarn = outValue.resourceId;
        context.getTheme().resolveAttribute(R.attr.StyleTextPrimaryDisable, outValue, true);
        stylePrimaryDisable = outValue.resourceId;
        this.useCadence = useCadence;
        mMode = mode;

        mUc = new UnitConverter(context, GeneralSettings.getInstance(context).getUnitSystem());

        mRallyId = data.getRallyId();

        setTargetValue(targetType, targetValue);
        recreateArrayListData(data);
    }

    /**
     * Cached views for single-value rows, stored as the row view's tag so a recycled view skips
     * findViewById.
     */
    private class ViewHolder {
        private LinearLayout layout;        // Row Layout
        private TextView nameText;          // 項目名
        private TextView valueText;         // 値
        private TextView unitText;          // 単位
        private TextView targetText;        // 目標値
        private TextView targetNameText;    // 目標値・編集
    }

    private class ViewHolderStatus {
        private LinearLayout layout;        // Row Layout
        private GpsStatusView gpsStatus;       // GPS
        private TextView weight;            // 体重
        private TextView unit;              // 単位
    }
    
    private class ViewHolderDouble {
        private LinearLayout layout;
        private TextView valueText1;
        private TextView valueText2;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public TrainControlListData getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public synchronized View getView(int position, View convertView, ViewGroup parent) {

        // Every tag set in recreateArrayListData is a ROW constant turned into a string, so it
        // parses back to that constant.
        int row = Integer.parseInt(listData.get(position).getTag());

        if (row == ROW_STATUS) {
            return getViewForStatus(convertView, row, position);
        } else if (row == ROW_TIME || row == ROW_PLACE) {
            // 開始・終了
            return getViewForDoubleValue(convertView, row, position);
        } else {
            // 上記以外
            return getViewForSingleValue(convertView, row, position);
        }
    }

    /**
     * Takes the satellite count and GPS state from the fields set by setSatellites and
     * setGpsStatus. The weight is read from settings and converted on every call, so a weight
     * change shows without rebuilding the rows.
     */
    private View getViewForStatus(View convertView, int row, int position) {
        ViewHolderStatus holder;

        if (convertView != null && convertView.getTag() instanceof ViewHolderStatus) {
            holder = (ViewHolderStatus)convertView.getTag();
        } else {
            // まだない場合はインスタンス化
            convertView = inflater.inflate(R.layout.control_list_item_status, null);
            holder = new ViewHolderStatus();

            holder.layout = (LinearLayout)convertView.findViewById(R.id.control_list_item_status_layout);
            holder.gpsStatus = (GpsStatusView)convertView.findViewById(R.id.control_list_item_status_gps_status);
            holder.weight = (TextView)convertView.findViewById(R.id.control_list_item_status_weight);
            holder.unit = (TextView)convertView.findViewById(R.id.control_list_item_status_weight_unit);

            convertView.setTag(holder);
        }

        // Gps Status
        holder.gpsStatus.setSatellites(mSatellites);
        holder.gpsStatus.setGpsStatus(getGpsSettings(), mGpsStatus);

        // 開始前は非表示、開始後は表示
        if (mMode == 0) {
            // INVISIBLE rather than GONE keeps the indicator's space in the layout before start.
            holder.gpsStatus.setVisibility(View.INVISIBLE);
        } else {
            holder.gpsStatus.setVisibility(View.VISIBLE);
        }

        // 体重
        float fWeight = mUc.getViewWeight(settings.getWeight());
        holder.weight.setText(CommonDefine.DF1.format(fWeight));

        // 単位
        holder.unit.setText(listData.get(position).getUnit());

        return convertView;
    }

    /**
     * Fills name, value, unit and target for one metric row. Each case sets the value text and
     * calls setVisibilityTarget, which hides a zero target. After the switch, the mode decides the
     * target label text and whether warning colours are applied.
     */
    private View getViewForSingleValue(View convertView, int row, int position) {
        ViewHolder holder;
        boolean showTargetName;

        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder)convertView.getTag();
        } else {
            // まだない場合はインスタンス化
            convertView = inflater.inflate(R.layout.control_list_item, null);
            holder = new ViewHolder();

            holder.layout = (LinearLayout)convertView.findViewById(R.id.control_list_item_row);
            holder.nameText = (TextView)convertView.findViewById(R.id.control_list_item_item_name_text);
            holder.valueText = (TextView)convertView.findViewById(R.id.control_list_item_value_text);
            holder.unitText = (TextView)convertView.findViewById(R.id.control_list_item_unit_text);
            holder.targetText = (TextView)convertView.findViewById(R.id.control_list_item_target_value);
            holder.targetNameText = (TextView)convertView.findViewById(R.id.control_list_item_target_name);

            convertView.setTag(holder);
        }

        // 項目名を列に設定
        holder.nameText.setText(listData.get(position).getName());

        // 単位名の可視対応
        holder.unitText.setVisibility(View.VISIBLE);

        switch (row) {
            case ROW_DURATION:
                // Only the duration row hides its unit. The VISIBLE reset just above restores the
                // unit when this view is later recycled for another row.
                holder.unitText.setVisibility(View.GONE);           // 項目によっては非表示
                // 値
                holder.valueText.setText(listData.get(position).getValue());

                // 目標
                holder.targetText.setText(ComFunc.format(targetDuration));

                // Unlike the count, distance and calories rows, the duration target label depends
                // only on the mode, not on the rally id.
                if (mMode == 1) {
                    showTargetName = true;
                } else {
                    showTargetName = false;
                }
                setVisibilityTarget(holder, targetDuration, showTargetName);
                break;
            case ROW_COUNTS:
                // 値
                holder.valueText.setText(listData.get(position).getValue());

                // 目標
                // 目標値設定有無に応じて表示非表示を切り替える
                holder.targetText.setText(String.valueOf(targetCounts));
                // 開始前かつラリーIDがある場合は非表示
                if (mMode != 0 || mRallyId == -1) {
                    showTargetName = true;
                } else {
                    showTargetName = false;
                }
                // Example: mode 0 with rally id 7 hides the label; mode 0 with rally id -1, or any
                // nonzero mode, shows it. The target text itself still follows the zero test.
                setVisibilityTarget(holder, targetCounts, showTargetName);
                break;
            case ROW_DISTANCE:
                // 値
                String value = listData.get(position).getValue();
                // The stored value is the raw distance as a string and is converted to the display
                // unit here, so a unit-system change needs only a redraw.
                value = mUc.getViewDistanceWithFormat(Float.valueOf(value));
                holder.valueText.setText(value);

                // 目標
                // 目標値設定有無に応じて表示非表示を切り替える
                float fValue = mUc.getViewDistance(Integer.valueOf(targetDistance).floatValue());
                String str = String.valueOf(fValue);
                String strTarget = "";
                if (mUc.getUnitSystem() == 1) {
                    strTarget = CommonDefine.DF1.format(fValue);
                } else {
                    if (fValue < 10) {
                        strTarget = CommonDefine.DF2.format(fValue);
                    } else {
                        strTarget = CommonDefine.DF1.format(fValue);
                    }
                }

                holder.targetText.setText(strTarget);
                // 開始前かつラリーIDがある場合は非表示
                if (mMode != 0 || mRallyId == -1) {
                    showTargetName = true;
                } else {
                    showTargetName = false;
                }

                // The visibility test uses the raw targetDistance, not the converted value.
                setVisibilityTarget(holder, targetDistance, showTargetName);
                break;
            case ROW_CALORIES:
                // 値
                holder.valueText.setText(listData.get(position).getValue());

                // 目標
                // 目標値設定有無に応じて表示非表示を切り替える
                holder.targetText.setText(String.valueOf(targetCalories));
                // 開始前かつラリーIDがある場合は非表示
                if (mMode != 0 || mRallyId == -1) {
                    showTargetName = true;
                } else {
                    showTargetName = false;
                }
                setVisibilityTarget(holder, targetCalories, showTargetName);
                break;
            // Speed, heart rate and cadence have no target, so each passes 0 and false, which
            // hides both target views.
            case ROW_SPEED:
                String speed = "";
                // If the stored speed does not parse as a float, the exception is caught and the
                // value text is set to the empty string.
                try {
                    speed = mUc.getViewSpeedWithFormat(Float.valueOf(listData.get(position).getValue()));
                } catch (NumberFormatException e) {
                }

                // 値
                holder.valueText.setText(speed);

                // 目標
                // 目標値設定なし
                setVisibilityTarget(holder, 0, false);
                break;
            case ROW_HEARTRATE:
                // 値
                holder.valueText.setText(listData.get(position).getValue());

                // 目標
                // 表示項目あるが値なし
                setVisibilityTarget(holder, 0, false);
                break;
            case ROW_CADENCE:
                // 値
                holder.valueText.setText(listData.get(position).getValue());

                // 目標
                // 表示項目あるが値なし
                setVisibilityTarget(holder, 0, false);
                break;
            default:
                break;
        }

        // 単位名を列に設定
        holder.unitText.setText(listData.get(position).getUnit());

        // Warning colours are applied only outside mode 0, and there the label reads target; in
        // mode 0 it reads edit.
        if (mMode != 0) {
            // 開始前以外の場合
            // 目標値超過の場合は着色
            updateRowTextColor(holder, position, overTargetType, convertView);

            holder.targetNameText.setText(R.string.string_target);
        } else {
            // 開始前の場合
            holder.targetNameText.setText(R.string.string_edit);
        }

        return convertView;
    }

    /**
     * Time and place rows show two values from the same item, value and value2, which
     * recreateArrayListData fills with the start and end entries.
     */
    private View getViewForDoubleValue(View convertView, int row, int position) {
        ViewHolderDouble holder;
        if (convertView != null && convertView.getTag() instanceof ViewHolderDouble) {
            holder = (ViewHolderDouble)convertView.getTag();
        } else {
            // まだない場合はインスタンス化
            convertView = inflater.inflate(R.layout.control_list_item2, null);
            holder = new ViewHolderDouble();

            holder.layout = (LinearLayout)convertView.findViewById(R.id.control_list_item2_layout);
            holder.valueText1 = (TextView)convertView.findViewById(R.id.control_list_item2_value1);
            holder.valueText2 = (TextView)convertView.findViewById(R.id.control_list_item2_value2);
            convertView.setTag(holder);
        }

        holder.valueText1.setText(listData.get(position).getValue());
        holder.valueText2.setText(listData.get(position).getValue2());

        return convertView;
    }

    /**
     * Compares the row's tag with the given over-target type. A match draws value and name in the
     * warning style; any other row is drawn in the primary style, and so are all rows when the
     * type is -1.
     */
    private void updateRowTextColor(ViewHolder holder, int position, int overTargetType, View view) {
        // 目標値超過の場合、その項目に対応する値と項目に着色
        if (Integer.parseInt(listData.get(position).getTag()) == overTargetType) {
            holder.valueText.setTextAppearance(context, styleWarn);
            holder.nameText.setTextAppearance(context, styleWarn);
        } else {
            holder.valueText.setTextAppearance(context, stylePrimary);
            holder.nameText.setTextAppearance(context, stylePrimary);
        }
    }

    /**
     * Zero stands for no target: the target value is hidden and its label is drawn in the disabled
     * style. The label's visibility is set separately from showTargetName, so a label can appear
     * dimmed with no value beside it.
     */
    private void setVisibilityTarget(ViewHolder holder, long target, boolean showTargetName) {
        // 目標値設定有無に応じて表示非表示を切り替える
        if (target == 0) {
            holder.targetText.setVisibility(View.INVISIBLE);
            holder.targetNameText.setTextAppearance(context, stylePrimaryDisable);
        } else {
            holder.targetText.setVisibility(View.VISIBLE);
            holder.targetNameText.setTextAppearance(context, stylePrimary);
        }
        if (showTargetName) {
            holder.targetNameText.setVisibility(View.VISIBLE);
        } else {
            holder.targetNameText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 各項目の単位を更新する(体重)
     * @param unit 単位
     */
    public void setUnitWeight(String unit) {

        // Matches by tag string rather than position and updates every matching item. The change
        // shows only after notifyDataSetChanged, which onSharedPreferenceChanged calls once after
        // all three unit setters.
        for (int i = 0; i < listData.size(); i++) {

            TrainControlListData setValue = listData.get(i);
            if (setValue.getTag().equalsIgnoreCase(String.valueOf(ROW_STATUS))) {
                setValue.setUnit(unit);
            }
        }
    }

    /**
     * 各項目の単位を更新する(距離)
     * @param unit 単位
     */
    public void setUnitDistance(String unit) {
        // Same tag-based update as setUnitWeight, applied to the distance row.
        for (int i = 0; i < listData.size(); i++) {

            TrainControlListData setValue = listData.get(i);
            if (setValue.getTag().equalsIgnoreCase(String.valueOf(ROW_DISTANCE))) {
                setValue.setUnit(unit);
            }
        }
    }

    /**
     * 各項目の単位を更新する(速度)
     * @param unit 単位
     */
    public void setUnitSpeed(String unit) {
        // Same tag-based update as setUnitWeight, applied to the speed row.
        for (int i = 0; i < listData.size(); i++) {

            TrainControlListData setValue = listData.get(i);
            if (setValue.getTag().equalsIgnoreCase(String.valueOf(ROW_SPEED))) {
                setValue.setUnit(unit);
            }
        }
    }

    /**
     * Clears all targets and the over-target type, then stores the value in the one field chosen
     * by targetType: 0 duration, 1 counts, 2 distance, 3 calories. Any other type leaves no
     * target. Example: (2, 5000) sets targetDistance to 5000 and the rest to 0. The long is cast
     * to int for every field except duration.
     */
    public void setTargetValue(int targetType, long iTargetValue) {
        // 目標値(すべての項目のクリア)
        overTargetType = -1;
        targetCalories = 0;
        targetCounts = 0;
        targetDistance = 0;
        targetDuration = 0;

        switch (targetType) {
            case 0:
                targetDuration = iTargetValue;
                break;
            case 1:
                targetCounts = (int)iTargetValue;
                break;
            case 2:
                targetDistance = (int)iTargetValue;
                break;
            case 3:
                targetCalories = (int)iTargetValue;
                break;
            default:
                break;
        }
    }

    /**
     * The status and single-value rows read the mode while rendering, so a full redraw follows.
     */
    public void setMode(int mode) {
        mMode = mode;
        notifyDataSetChanged();
    }

    /**
     * Pass a ROW constant to highlight that row, or -1 to clear the highlight; setTargetValue also
     * resets it to -1.
     */
    public void setOverTargetType(int type) {
        overTargetType = type;
        notifyDataSetChanged();
    }

    public void setUseCadence(boolean bUseCadence) { useCadence = bUseCadence; }

    public void setSatellites(int iNum) {
        mSatellites = iNum;
        notifyDataSetChanged();
    }

    /**
     * Maps 0, 1 and 2 to INIT, SEARCH and FOUND. Any other value keeps the previous status but
     * still redraws.
     */
    public void setGpsStatus(int status) {
        switch (status) {
            case 0:
                mGpsStatus = GpsStatusView.Status.GPS_STATUS_INIT;
                break;
            case 1:
                mGpsStatus = GpsStatusView.Status.GPS_STATUS_SEARCH;
                break;
            case 2:
                mGpsStatus = GpsStatusView.Status.GPS_STATUS_FOUND;
                break;
            default:
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * 開始時の構成を含めてリストデータを再構築する
     */
    public void recreateArrayListData(TrainingData data) {

        // リストデータすべて削除
        listData.clear();

        // ラリーIDを再設定する
        mRallyId = data.getRallyId();

        // 項目を選択状態表示用に行定義をタグ(tag)に設定
        // 開始前の項目

        // ステータス行(GPSとひとまず体重)
        TrainControlListData statusData = new TrainControlListData("", "", "", "", mUc.getUnitString(2), String.valueOf(ROW_STATUS));
        // The status row has no name or value. getViewForStatus reads only its unit, which uses
        // the same converter index as setUnitWeight in onSharedPreferenceChanged.
        listData.add(statusData);

        // 時間
        String strStartTime = "";
        String strEndTime = "";
        // A compareTo result of 0 means the time equals the NO_DATE sentinel, and the text is left
        // empty.
        if (data.getStartTime().compareTo(TrainingData.NO_DATE) != 0) strStartTime = CommonDefine.SDF1.format(data.getStartTime());
        if (data.getEndTime().compareTo(TrainingData.NO_DATE) != 0) strEndTime = CommonDefine.SDF1.format(data.getEndTime());
        TrainControlListData timeData = new TrainControlListData(context.getResources().getString(R.string.string_duration), strStartTime, strEndTime, "", "", String.valueOf(ROW_TIME));
        listData.add(timeData);

        // 開始場所
        TrainControlListData placeData = new TrainControlListData(context.getResources().getString(R.string.string_duration), data.getStartPlace(), data.getEndPlace(), "", "", String.valueOf(ROW_PLACE));
        listData.add(placeData);

        // 所要時間
        TrainControlListData durationData = new TrainControlListData(context.getResources().getString(R.string.string_duration), ComFunc.format(data.getTimeSpan()), "", "", "", String.valueOf(ROW_DURATION));
        // Duration is formatted once here; getView formats targetDuration with the same
        // ComFunc.format.
        listData.add(durationData);

        // トレーニング種別が0または1の場合のみ歩数を表示
        if (data.getTrainingType() == 1 || data.getTrainingType() == 0) {
            // When the count row is skipped, every later row moves up one position, which is why
            // getView works from tags.
            TrainControlListData countData = new TrainControlListData(context.getResources().getString(R.string.string_step_count), String.valueOf(data.getCounts()), "", "", context.getResources().getString(R.string.string_unit_step), String.valueOf(ROW_COUNTS));
            listData.add(countData);
        }

        // 距離
        String unitDistance = mUc.getUnitString(0);
        // The distance is stored unconverted; getViewForSingleValue converts it on each draw.
        TrainControlListData distanceData = new TrainControlListData(context.getResources().getString(R.string.string_distance), String.valueOf(data.getDistance()), "", "", unitDistance, String.valueOf(ROW_DISTANCE));
        listData.add(distanceData);

        // エネルギー
        TrainControlListData caloriesData = new TrainControlListData(context.getResources().getString(R.string.string_calories), CommonDefine.DF0.format(data.getCalories()), "", "", context.getResources().getString(R.string.string_unit_kcal), String.valueOf(ROW_CALORIES));
        listData.add(caloriesData);

        // 速度
        String unitSpeed = mUc.getUnitString(3);
        TrainControlListData speedData = new TrainControlListData(context.getResources().getString(R.string.string_speed), String.valueOf(data.getRealtimeSpeed()), "", "", unitSpeed, String.valueOf(ROW_SPEED));
        listData.add(speedData);

        // 心拍数
        if (AntManager.hasAntSupport(context) && settings.getUseHrm()) {        // ANT端末の場合のみ表示
        // Heart rate and cadence rows need both ANT support and the matching setting; the cadence
        // setting is looked up per training type.
        TrainControlListData heartrateData = new TrainControlListData(context.getResources().getString(R.string.string_heartrate), String.valueOf(data.getRealtimeHeartrate()), "", "", context.getResources().getString(R.string.string_unit_rpm), String.valueOf(ROW_HEARTRATE));
            listData.add(heartrateData);
        }

        // ケイデンス
        if (AntManager.hasAntSupport(context) && settings.getUseCadence(data.getTrainingType())) {        // ANT端末の場合のみ表示
        TrainControlListData cadenceData = new TrainControlListData(context.getResources().getString(R.string.string_cadence), String.valueOf(data.getRealtimeCadence()), "", "", context.getResources().getString(R.string.string_unit_cadence), String.valueOf(ROW_CADENCE));
            listData.add(cadenceData);
        }

        notifyDataSetChanged();
    }

    /**
     * Mode 0 always gives the view setting. Otherwise the result is use when the location service
     * type is AllProvider or GpsProvider, and no-use for any other type.
     */
    private GpsStatusView.Settings getGpsSettings() {
        GpsStatusView.Settings type = GpsStatusView.Settings.SETTINGS_VIEW;

        if (mMode == 0) {
            type = GpsStatusView.Settings.SETTINGS_VIEW;
        } else if (settings.getLocationServiceType() == GeneralSettings.LocationServiceType.AllProvider
        || settings.getLocationServiceType() == GeneralSettings.LocationServiceType.GpsProvider) {
            type = GpsStatusView.Settings.SETTINGS_USE;
        } else {
            type = GpsStatusView.Settings.SETTINGS_NO_USE;
        }

        return type;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the unit-system key is handled. A new converter is built from the current setting,
        // the three unit labels are replaced in place, and one redraw covers them all. Values need
        // no change because distance and speed are converted at render time and weight is read
        // from settings.
        if (key.equalsIgnoreCase("pref_key_unit_system")) {
            //　ユニットシステムが変わったときは各表示値の単位を更新する
            mUc = new UnitConverter(context, settings.getUnitSystem());
            setUnitWeight(mUc.getUnitString(2));
            setUnitDistance(mUc.getUnitString(0));
            setUnitSpeed(mUc.getUnitString(3));
            notifyDataSetChanged();
        }
    }
}
