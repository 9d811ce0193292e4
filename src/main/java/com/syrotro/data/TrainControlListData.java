/*
 * Plain holder for one row of a training control list. It keeps a name, two values, an explanatory
 * text, a unit and a tag, all strings. The constructor sets all six at once, and each field also
 * has its own getter and setter.
 */
package com.syrotro.data;

public class TrainControlListData {

	private static final String TAG = TrainControlListData.class.getSimpleName();

	private final TrainControlListData self = this;

	/**
	 * The empty-string defaults are always overwritten by the constructor, so a null argument
	 * stays null.
	 */
	private String name = "";
	private String value = "";
	private String value2 = "";
	private String explain = "";
	private String unit = "";
	private String tag = "";	

	public TrainControlListData(String name, String value, String value2, String explain, String unit, String tag){

		this.name = name;
		this.value = value;
		this.value2 = value2;
		this.explain = explain;
		this.unit = unit;
		this.tag = tag;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public String getExplain() {
		return explain;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getUnit() {
		return unit;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
