/*
 * Loads a fixed food catalogue and shows it as list rows with an icon, a name and kcal. The
 * constructor pairs the food_string and food_calories arrays by index with a hard-coded icon order
 * and builds foodDataList once. getView fills recycled rows through ViewHolder. getValue gives the
 * calories for a row position, which TargetCaloriesDialogFragment multiplies by an item count.
 */
package com.syrotro.ui.train;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrotro.R;
import com.syrotro.utils.ComFunc;

import java.util.ArrayList;

public class FoodListAdapter extends BaseAdapter {

	private static final String TAG = FoodListAdapter.class.getSimpleName();
	private final FoodListAdapter self = this;

	private LayoutInflater inflater;

	private Bitmap iconBanana;
	private Bitmap iconNoodles;
	private Bitmap iconHamburgers;
	private Bitmap iconMBeer;
	private Bitmap iconMCoke;
	private Bitmap iconMPotato;
	private Bitmap iconRiceball;
	private Bitmap iconShortCake;

	private final ArrayList<FoodData> foodDataList;

	public FoodListAdapter(Context context) {
		inflater = LayoutInflater.from(context);

		iconBanana = BitmapFactory.decodeResource(context.getResources(), R.drawable.food_banana);
		iconNoodles = BitmapFactory.decodeResource(context.getResources(), R.drawable.food_noodles);
		iconHamburgers = BitmapFactory.decodeResource(context.getResources(), R.drawable.food_hamburgers);
		iconMBeer = BitmapFactory.decodeResource(context.getResources(), R.drawable.food_m_beer);
		iconMCoke = BitmapFactory.decodeResource(context.getResources(), R.drawable.food_m_coke);
		iconMPotato = BitmapFactory.decodeResource(context.getResources(), R.drawable.food_m_potato);
		iconRiceball = BitmapFactory.decodeResource(context.getResources(), R.drawable.food_riceball);
		iconShortCake = BitmapFactory.decodeResource(context.getResources(), R.drawable.food_short_cake);

		// The order of this array must match the order of the food_string entries, since index i
		// picks the icon. The string arrays may have at most eight entries, or icons[i] goes out
		// of bounds.
		Bitmap icons[] = {
				iconBanana,
				iconMCoke,
				iconRiceball,
				iconMBeer,
				iconShortCake,
				iconHamburgers,
				iconNoodles,
				iconMPotato
		};

		// 食べ物取得
		foodDataList = new ArrayList<FoodData>();
		// The loop length comes from food_string, so food_calories needs at least as many entries,
		// matched by the same index.
		String foodStrings[] = context.getResources().getStringArray(R.array.food_string);
		for(int i = 0; i < foodStrings.length; i++) {
			String name = context.getResources().getStringArray(R.array.food_string)[i];
			String strCalories = context.getResources().getStringArray(R.array.food_calories)[i];
			// Calories are stored as the integer parsed from the resource string.
			int calories = ComFunc.getIntegerFromStringValue(strCalories);

			// リストのオブジェクトを作成
			FoodData food = new FoodData(name, calories, icons[i]);
			foodDataList.add(food);
		}

	}
	public int getCount() {
		return foodDataList.size();
	}

	/**
	 * Returns the boxed position, not a FoodData; callers read calories through getValue instead.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Calories of one item at this row. calcValue in the calories dialog uses this number per
	 * item.
	 */
	public int getValue(int position)
	{
		return foodDataList.get(position).getCalories();
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		LinearLayout layout;
		ImageView iconView;
		TextView foodText;
		TextView caloriesText;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row is inflated only when the list has none to recycle; otherwise the holder
		// stored in its tag is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_icon_text, null);

			holder = new ViewHolder();
			holder.layout = (LinearLayout) convertView.findViewById(R.id.list_item_icon_text_layout);
			holder.iconView = (ImageView) convertView.findViewById(R.id.list_item_icon);
			holder.foodText = (TextView) convertView.findViewById(R.id.list_item_text);
			holder.caloriesText = (TextView) convertView.findViewById(R.id.list_item_calories);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.foodText.setText(foodDataList.get(position).getName());
		Integer cal = foodDataList.get(position).getCalories();
		// For example, 250 is shown as "  250 kcal", with two leading spaces.
		holder.caloriesText.setText("  " + cal.toString() + " kcal");
		holder.iconView.setImageBitmap(foodDataList.get(position).getDrawable());

		return convertView;
	}


	/**
	 * One catalogue entry: a display name, the kcal of one item and its icon bitmap.
	 */
	static class FoodData {

		private String name = "";
		private int calories = 0;
		private Bitmap icon;

		public FoodData(String name, int calories, Bitmap icon) {
			this.name = name;
			this.calories = calories;
			this.icon = icon;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setCalories(int calories) {
			this.calories = calories;
		}

		public int getCalories() {
			return calories;
		}

		public void setDrawable(Bitmap icon) {
			this.icon = icon;
		}

		public Bitmap getDrawable() {
			return icon;
		}
	}
}
