/*
 * Fills each row of a list of training records: type icon, date, start and end time, time span,
 * step count, distance with its unit, and three status icons. Rows are recycled, and a ViewHolder
 * stored in the view's tag avoids looking up the child views again. Distance text and its unit
 * label come from a UnitConverter built from GeneralSettings. updateUnitConverter rebuilds it
 * after the unit system changes. setData swaps the backing list but does not call
 * notifyDataSetChanged.
 */
package com.syrotro.ui.history;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.R;
import com.syrotro.common.settings.CommonDefine;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.data.TrainingData;
import com.syrotro.data.TrainingType;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.utils.ComFunc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class HistoryListAdapter extends BaseAdapter {
	private static final String TAG = HistoryListAdapter.class.getSimpleName();
	private final HistoryListAdapter self = this;

	private Context 					context;
	private LayoutInflater 			inflater;
	private ArrayList<TrainingData>	trainingDataList;
	private UnitConverter			uc;
	private String					unitDistance;
	/**
	 * Static, so each new adapter replaces it, and all instances use the pattern from the most
	 * recent construction.
	 */
	private static SimpleDateFormat SDF2;
	
	public HistoryListAdapter(Context context, ArrayList<TrainingData> trainingDataList) {
		SDF2 = new SimpleDateFormat(context.getResources().getString(R.string.no_i18n_date_format_2));
		
		this.context = context;
		this.trainingDataList = trainingDataList;
		this.inflater = LayoutInflater.from(context);
		
		// Sets uc and unitDistance before any row is bound.
		updateUnitConverter();
	}
	
	/**
	 * Rows bound after this call show distances and the unit label in the current unit system;
	 * rows already on screen keep the old text until they are bound again.
	 */
	public void updateUnitConverter(){
		GeneralSettings bs = GeneralSettings.getInstance(this.context);
		uc = new UnitConverter(this.context, bs.getUnitSystem());
		unitDistance = uc.getUnitString(0);
	}

	public void setData(ArrayList<TrainingData> trainingDataList){
		this.trainingDataList = trainingDataList;
	}
	
	@Override
	public int getCount() {
		// The count follows whichever list was last passed to the constructor or setData.
		return trainingDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the TrainingData at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        // Child views are looked up only when a row is first inflated; a recycled row brings its
        // holder along in the tag.
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.train_list_item, null);
        	holder = new ViewHolder();
        	holder.trainingImage		= (ImageView)convertView.findViewById(R.id.train_list_item_type_image);
        	holder.dateText 			= (TextView)convertView.findViewById(R.id.train_list_item_date_text);
        	holder.startTimeText 		= (TextView)convertView.findViewById(R.id.train_list_item_start_time_text);
        	holder.endTimeText 		= (TextView)convertView.findViewById(R.id.train_list_item_end_time_text);
        	holder.timeSpanText 		= (TextView)convertView.findViewById(R.id.train_list_item_timespan_text);
        	holder.countText 			= (TextView)convertView.findViewById(R.id.train_list_item_count_text);
        	holder.distanceText 		= (TextView)convertView.findViewById(R.id.train_list_item_distance_text);
        	holder.unitStepText 		= (TextView)convertView.findViewById(R.id.train_list_item_unit_step);
        	holder.unitDistanceText 	= (TextView)convertView.findViewById(R.id.train_list_item_unit_distance);
        	holder.mapUrlImage 		= (ImageView)convertView.findViewById(R.id.train_list_item_map_url);
        	holder.rallyImage 			= (ImageView)convertView.findViewById(R.id.train_list_item_rally_image);
        	holder.connectImage 		= (ImageView)convertView.findViewById(R.id.train_list_item_connect_image);
        	convertView.setTag(holder);
        }else{
        	holder = (ViewHolder)convertView.getTag();
        }

        // Every field below is set in both of its branches, because a recycled row may still show
        // another record's values.
        TrainingData data = this.trainingDataList.get(position);
        int type = data.getTrainingType();
        Drawable draw = TrainingType.getTrainingTypeImage(this.context, type);
        holder.trainingImage.setImageDrawable(draw);
        // SDF2 gives the date column and CommonDefine.SDF1 the two time columns.
        holder.dateText.setText(SDF2.format(data.getStartTime()));
        holder.startTimeText.setText(CommonDefine.SDF1.format(data.getStartTime()));
        holder.endTimeText.setText(CommonDefine.SDF1.format(data.getEndTime()));
        holder.timeSpanText.setText(ComFunc.format(data.getTimeSpan()));
        
        // training types without a step count
        if((data.getTrainingType() == 2) ||
        		(data.getTrainingType() == 4) ||
        		(data.getTrainingType() == 3) ||
        		(data.getTrainingType() == 5)){
        	// For these types both the count and its unit are blanked, not only hidden.
        	holder.unitStepText.setText("");
        	holder.countText.setText("");
        }
        else{
        	holder.unitStepText.setText(R.string.string_unit_step);
        	holder.countText.setText(String.valueOf(data.getCounts()));
        }
        
        String strDistance = uc.getViewDistanceWithFormat(data.getDistance());
        holder.distanceText.setText(strDistance);
        holder.unitDistanceText.setText(this.unitDistance);
        
        // The map icon and the connect icon both depend on the same test, a row id above 0, so
        // they are always on or off together.
        if(data.getRowId() > 0){
        	holder.mapUrlImage.setImageResource(R.drawable.map_url_on);	// TODO 他のログ（MapURL）と紐付けが起きている場合はこっちにする...
        }else{
        	holder.mapUrlImage.setImageResource(R.drawable.map_url_off);
        }
        
        // Any rally id other than -1 turns the rally icon on.
        if(data.getRallyId() != -1){
        	holder.rallyImage.setImageResource(R.drawable.rally_on);	// TODO ラリーのタイプを探索してマッチするものを記録したい、TODO ラリーから見ると「ラリーにこのログは紐づいてる」が分からないので探索可能にしたい
        }else{
        	holder.rallyImage.setImageResource(R.drawable.rally_off);
        }
        
        if(data.getRowId() > 0){
        	holder.connectImage.setImageResource(R.drawable.connect_on);	// TODO 他のログ（MapURL）と紐付けが起きている場合はこっちにする...
        }else{
        	holder.connectImage.setImageResource(R.drawable.connect_off);
        }

		return convertView;
	}

	private class ViewHolder{
		private ImageView		trainingImage;
		private TextView		dateText;
		private TextView		startTimeText;
		private TextView		endTimeText;
		private TextView		timeSpanText;
		private TextView		countText;
		private TextView		distanceText;
		private TextView		unitStepText;
		private TextView		unitDistanceText;
		private ImageView		mapUrlImage;
		private ImageView		rallyImage;
		private ImageView		connectImage;
	}
}
