/*
 * Lists what a display slot can show, giving each constant an int code. Codes run 0 to 6 in
 * declaration order, so lookup by code and wrap-around stepping work.
 */
package com.syrotro.diet.extras.liveview.plugins.sandbox;

public enum DisplayType {
	DURATION(0),
	STEP(1),
	DISTANCE(2),
	CALORIES(3),
	WEIGHT(4),
	TIME(5),
	PLACE(6);
	
	private int intValue;

    private DisplayType() {
    };

    private DisplayType(int anIntValue) {
        this.intValue = anIntValue;
    }

    public int getIntValue() {
        return intValue;
    }

    /**
     * Overloads the built-in name lookup and matches by code instead, returning null for an
     * unknown code such as 7.
     */
    public static DisplayType valueOf(int anIntValue) {
        for (DisplayType val : DisplayType.values()) {
            if (val.getIntValue() == anIntValue) {
                return val;
            }
        }
        return null;
    }

    /**
     * Wraps past the last code, for example PLACE (6) becomes 7, which exceeds 6 and resets to 0,
     * giving DURATION.
     */
    public static DisplayType getNext(DisplayType disp) {
    	int value = disp.getIntValue();
    	value++;
    	if(value > values().length - 1){
    		value = 0;
    	}
        return valueOf(value);
    }

    /**
     * DURATION (0) becomes -1, which wraps to 6, giving PLACE.
     */
    public static DisplayType getPrev(DisplayType disp) {
    	int value = disp.getIntValue();
    	value--;
    	if(value < 0){
    		value = values().length - 1;
    	}
        return valueOf(value);
    }

}
