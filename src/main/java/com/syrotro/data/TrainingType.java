/*
 * Maps integer training type ids (0 to 5) to per-type values: an integer unit, a line color
 * resource, an HTML image tag, drawables and drawable ids, and display strings. getTrainingType
 * turns the text codes T0 to T5 into those ids, which the other methods take as input. The methods
 * share no state, and each is an independent switch. Ids outside 0 to 5 fall back differently in
 * each method, and some methods also handle -1, 99 or 999.
 */
package com.syrotro.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.syrotro.R;

public class TrainingType {
	private static final String TAG = TrainingType.class.getSimpleName();
	private final TrainingType self = this;
	
	/**
	 * These English labels are used only by getTrainingTypeHeader, so headers stay unlocalized,
	 * unlike getTrainingTypeString.
	 */
	private static final String output_run = "Run";
	private static final String output_walk = "Walk";
	private static final String output_wheelchair = "Wheel chair";
	private static final String output_swim = "Swim";
	private static final String output_bicycle = "Bicycle";
	private static final String output_cub = "Mopad";

	// Training type ids: 0 walk, 1 run, 2 swim, 3 wheelchair, 4 bicycle, 5 cub
	public static int getMetsUnit(int selectedTraining) {
		// The starting value matches id 1, so any unknown id returns 11, the same as run.
		int retUnit = 11;
		switch (selectedTraining) {
		case 1:
			retUnit = 11;
			break;
		case 0:
			retUnit = 3;
			break;
		case 2:
			retUnit = 6;
			break;
		case 4:
			retUnit = 4;
			break;
		case 3:
			retUnit = 4;
			break;
		case 5:
			retUnit = 2;
			break;
		default:
			break;
		}
		return retUnit;
	}

	public static int getTrainingType(String selectedTraining) {
		// Matching ignores case, so "t3" gives 3. Any code other than T0 to T5 gives 1. A null
		// argument throws NullPointerException, because equalsIgnoreCase is called on it.
		int result = 1;
		if (selectedTraining.equalsIgnoreCase("T0")) {
			result = 0;
		} else if (selectedTraining.equalsIgnoreCase("T1")) {
			result = 1;
		} else if (selectedTraining.equalsIgnoreCase("T2")) {
			result = 2;
		} else if (selectedTraining.equalsIgnoreCase("T3")) {
			result = 3;
		} else if (selectedTraining.equalsIgnoreCase("T4")) {
			result = 4;
		} else if (selectedTraining.equalsIgnoreCase("T5")) {
			result = 5;
		}

		return result;
	}

	public static int getTrainingTypeColorId(int trainingTypeId) {
		// Ids with no case, and 999, both keep the na color. Id 99 gets the pause color.
		int colorId = R.color.color_line_na;

		switch (trainingTypeId) {
		case 1:
			colorId = R.color.color_line_run;
			break;
		case 0:
			colorId = R.color.color_line_walk;
			break;
		case 2:
			colorId = R.color.color_line_swim;
			break;
		case 4:
			colorId = R.color.color_line_bicycle;
			break;
		case 3:
			colorId = R.color.color_line_wheelchair;
			break;
		case 5:
			colorId = R.color.color_line_cub;
			break;
		case 99:
			colorId = R.color.color_line_pause;
			break;
		case 999:
			colorId = R.color.color_line_na;
			break;
		}
		return colorId;
	}
	
	public static String getTrainingTypeIconUrl(Context context, int selectedTraining) {
		String url = "";
		// The result is a whole HTML img element, not a bare address. For example, id 2 yields the
		// tag wrapping the swim icon. Ids with no case, such as -1 or 99, return an empty string.
		final String tag = "<img src=\"%s\">";
		
		switch (selectedTraining) {
		case 1:
			url = String.format(tag, "http://icons.example/training/exit49.png");
			break;
		case 0:
			url = String.format(tag, "http://icons.example/training/walk48.png");
			break;
		case 3:
			url = String.format(tag, "http://icons.example/training/wheelchair48.png");
			break;
		case 2:
			url = String.format(tag, "http://icons.example/training/swim50.png");
			break;
		case 4:
			url = String.format(tag, "http://icons.example/training/xbicycle48.png");
			break;
		case 5:
			url = String.format(tag, "http://icons.example/training/xcub48.png");
			break;
		}
		return url;
	}
	
	public static Drawable getTrainingTypeImage(Context context, int selectedTraining) {
		Drawable drawable;
			
		switch (selectedTraining) {
		// Id -1 has its own image here but not in the color or string methods. Id 1 has no case
		// and falls into default, so run shares the exit image with every unknown id.
		case -1:
			drawable = context.getResources().getDrawable(R.drawable.rally_free);
			break;
		case 0:
			drawable = context.getResources().getDrawable(R.drawable.walk);
			break;
		case 3:
			drawable = context.getResources().getDrawable(R.drawable.wheelchair);
			break;
		case 2:
			drawable = context.getResources().getDrawable(R.drawable.swim);
			break;
		case 4:
			drawable = context.getResources().getDrawable(R.drawable.bicycle);
			break;
		case 5:
			drawable = context.getResources().getDrawable(R.drawable.cub);
			break;
		default:
			drawable = context.getResources().getDrawable(R.drawable.exit);
			break;
		}
			
		return drawable;
	}		

	/**
	 * Uses the same id mapping as getTrainingTypeImageId, but with notification icon resources. Id
	 * -1 reuses the full-size rally_free image.
	 */
	public static int getNotifyTrainingTypeImageId(Context context, int selectedTraining) {
		int imageId;
			
		switch (selectedTraining) {
		case -1:
			imageId = R.drawable.rally_free;
			break;
		case 0:
			imageId = R.drawable.ic_notif_walk;
			break;
		case 2:
			imageId = R.drawable.ic_notif_swim;
			break;
		case 3:
			imageId = R.drawable.ic_notif_wheelchair;
			break;
		case 4:
			imageId = R.drawable.ic_notif_bicycle;
			break;
		case 5:
			imageId = R.drawable.ic_notif_cub;
			break;
		default:
			imageId = R.drawable.ic_notif_exit;
			break;
		}
			
		return imageId;
	}

	/**
	 * Returns resource ids for the same images that getTrainingTypeImage loads, so the two
	 * switches must be changed together.
	 */
	public static int getTrainingTypeImageId(Context context, int selectedTraining) {
		int imageId;
			
		switch (selectedTraining) {
		case -1:
			imageId = R.drawable.rally_free;
			break;
		case 0:
			imageId = R.drawable.walk;
			break;
		case 2:
			imageId = R.drawable.swim;
			break;
		case 3:
			imageId = R.drawable.wheelchair;
			break;
		case 4:
			imageId = R.drawable.bicycle;
			break;
		case 5:
			imageId = R.drawable.cub;
			break;
		default:
			imageId = R.drawable.exit;
			break;
		}
			
		return imageId;
	}
		
	public static String getTrainingTypeString(Context context, int selectedTraining) {
		String trainingType;
		
		switch(selectedTraining) {
		case 0:
			trainingType = context.getResources().getString(R.string.list_item_walk);
			break;
		case 2:
			trainingType = context.getResources().getString(R.string.list_item_swim);
			break;
		case 3:
			trainingType = context.getResources().getString(R.string.list_item_wheelchair);
			break;
		case 4:
			trainingType = context.getResources().getString(R.string.list_item_bicycle);
			break;
		case 5:
			trainingType = context.getResources().getString(R.string.list_item_cub);
			break;
		// Id 99 maps to the pause button label and 999 to an empty string. Id 1 and any unknown id
		// get the run label.
		case 99:
			trainingType = context.getResources().getString(R.string.button_pause_measure);
			break;
		case 999:
			trainingType = "";
			break;
		case 1:
		default:
			trainingType = context.getResources().getString(R.string.list_item_run);
			break;
		}
		return trainingType;
	}

	public static String getTrainingTypeHeader(Context context, int selectedTraining) {
		String trainingTypeHeader;
		
		switch(selectedTraining) {
		case 0:
			trainingTypeHeader = output_walk;
			break;
		case 2:
			trainingTypeHeader = output_swim;
			break;
		case 3:
			trainingTypeHeader = output_wheelchair;
			break;
		case 4:
			trainingTypeHeader = output_bicycle;
			break;
		case 5:
			trainingTypeHeader = output_cub;
			break;
		case 1:
		// Unknown ids, including 99 and 999, get the "Run" header.
		default:
			trainingTypeHeader = output_run;
			break;
		}
		return trainingTypeHeader;
	}

	public static String getTrainingTypeValue(Context context, int selectedTraining) {
		CharSequence[] trainingTypeValues = context.getResources().getTextArray(R.array.training_types_value);
		// The id is used directly as an array index, so ids such as -1, 99 or 999 throw
		// ArrayIndexOutOfBoundsException unless training_types_value has that many entries.
		return (String) trainingTypeValues[selectedTraining];
	}

}
