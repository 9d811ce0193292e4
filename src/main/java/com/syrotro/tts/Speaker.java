/*
 * Turns training progress into a spoken announcement. createSpeak reads the notification settings,
 * splits total and lap times in milliseconds into hours, minutes and seconds, turns each number
 * into speech text with convertIntToSpeak and fills one of two format resources. convertIntToSpeak
 * builds Japanese readings from the spkNumber table when the default language is Japanese and
 * returns plain digits otherwise. speakForDistance builds the text, replaces the shared static
 * engine and speaks once the new engine reports success.
 */
package com.syrotro.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.syrotro.R;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.utils.Log;
import com.syrotro.data.TrainingData;
import com.syrotro.settings.GeneralSettings;

import java.util.Locale;

/**
 * Sound notification
 *
 */
public class Speaker {
	
    private static final String TAG = Speaker.class.getSimpleName();
    /**
     * Replaced on every speakForDistance call, after the previous engine is shut down. The init
     * listener uses the engine it was created with.
     */
    private static TextToSpeech tts;
    private final Speaker self = this;
    
    /** Notification type - Total time */
    public static final int NOTIFY_TYPE_TOTAL_TIME = 0;
    /** Notification type - lap time */
    public static final int NOTIFY_TYPE_LAP_TIME = 1;

    /**
     * Type values index columns of spkNumber: 0 to 2 pick a digit's reading before an hour, minute
     * or second unit, 3 to 5 its tens, hundreds or thousands form.
     */
    public static final int TYPE_HOUR = 0;
    public static final int TYPE_MIN = 1;
    public static final int TYPE_SEC = 2;
    public static final int TYPE_N00 = 3; //Ten digits %10> = 0 processing
    public static final int TYPE_N000 = 4; //Hundreds number%100 > = 0 processing
    public static final int TYPE_N0000 = 5; //Thousands of digits%1000> = 0 processing

    /**
     * Used alone for exactly 100 and 1000 and as suffixes inside spkNumber.
     */
    private static final String spk100 = "ひゃく";
    private static final String spk1000 = "せん";
    
    /**
     * Read number table
     * 0-10, 100, 1000
     */
    private static final String[][] spkNumber = {
		{"ぜろ","ぜろ","ぜろ","","",""}, //0
		{"いち","いっ","いち","じゅう",spk100,spk1000}, //1
		{"に","に","に","にじゅう","に"+spk100,"に"+spk1000}, //2
		{"さん","さん","さん","さんじゅう","さんびゃく","さんぜん"}, //3
		{"よ","よん","よん","よんじゅう","よん"+spk100,"よん"+spk1000}, //4
		{"ご","ご","ご","ごじゅう","ご"+spk100,"ご"+spk1000}, //5
		{"ろく","ろく","ろく","ろくじゅう","ろっぴゃく","ろく"+spk1000}, //6
		{"なな","なな","なな","ななじゅう","なな"+spk100,"なな"+spk1000}, //7
		{" ハち"," ハち"," ハち"," ハちじゅう"," ハっぴゃく"," ハっ"+spk1000}, //8
		{"く","きゅう","きゅう","きゅうじゅう","きゅう"+spk100,"きゅう"+spk1000}, //9
		{"じゅう","じゅっ","じゅう","じゅう","",""}, //10	
	};


    /**
     * Conversion from Int to Japanese speech text
     * 
     * @param num 
     * @param type
     * @return
     */
    public static String convertIntToSpeak(int num,int type){
    	String spk;
        Locale locale = Locale.getDefault(); 

        //Since the following announcement is specific to Japanese, please do nothing for other languages.
        if(!locale.getLanguage().equals("ja")){
        	// Other languages get plain decimal digits, so type is ignored and any int, even a
        	// negative one, comes back as written.
        	spk = String.valueOf(num);
        	return spk;
        }
    	
    	if(num >= 0 && num <= 10){
    		spk = spkNumber[num][type];
    	} else if(num > 10 &&  num < 100 ){
    		// Example 47: n3 is 4 and n2 is 7, giving the tens form of 4 plus the reading of 7 in
    		// the caller's column; for 40 the units part is skipped.
    		int n3 = num / 10; //Ten digits
    		int n2 = num % 10; //one digit unit
    		spk = spkNumber[n3][TYPE_N00];
    		if(n2 !=0){
    			spk = spk + spkNumber[n2][type];
    		}
    	} else if(num == 100){
    		spk = spk100;
    	} else if(num > 100 && num < 1000) {
    		// Example 305: n3 3, n2 0, n1 5. Row 0's tens column is empty, so a zero tens digit
    		// adds nothing, leaving the hundreds form of 3 plus the reading of 5.
    		int n3 = num / 100; //hundreds
    		int n2 = (num - n3 * 100) / 10; //Ten digits of 10
    		int n1 = (num - n3 * 100 - n2 * 10) % 10;  //One-digit unit
    		spk = spkNumber[n3][TYPE_N000] + spkNumber[n2][TYPE_N00];
    		if(n1 != 0){
    			spk = spk + spkNumber[n1][type];
    		}
    	} else if(num == 1000) {
    		spk = spk1000;
    	} else if(num > 1000 && num < 10000){
    		int n4 = num / 1000; //Thousand
    		int n3 = (num - (n4) * 1000) / 100; //Three digits (hundreds)
    		int n2 = (num - (n4) * 1000 - n3 * 100) / 10;  //Two digits (Ten digits)
    		int n1 = (num - (n4) * 1000 - n3 * 100 - n2 * 10) % 10; //One digit (one digit)
    		spk = spkNumber[n4][TYPE_N0000]  + spkNumber[n3][TYPE_N000]  + spkNumber[n2][TYPE_N00];
    		if(n1 != 0){
    			spk = spk + spkNumber[n1][type];
    		}
    	} else {
    		// Negative numbers and numbers from 10000 up land here; an error is logged and a fixed
    		// Japanese message is returned instead of a reading.
    		Log.e(TAG,"not supported number");
    		spk = "数が多すぎます";
    	}
    	return spk;
    }    
    
    /**
     * Speech notification processing
     */
    public static void speakForDistance(final Context context,TrainingData trainingData,long lLapTime) {
        final Locale locale = Locale.getDefault();
        // The text is built before the engine exists, so settings and training data are read at
        // call time, not when initialization finishes.
        final String speak = createSpeak(context,trainingData,lLapTime);
        
        if (tts != null) {
            tts.shutdown();
        }
        // The one-element array lets the listener reach the engine being constructed; using it
        // instead of the static field keeps an older listener on its own engine after a later call
        // replaces tts.
        final TextToSpeech[] engine = new TextToSpeech[1];
        tts = engine[0] = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                	// isLanguageAvailable returns LANG_AVAILABLE or a higher country-level code
                	// when the language is supported and negative codes otherwise, so any
                	// supported level passes.
                	if(engine[0].isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE){
                		engine[0].setLanguage(locale);
                	} else {
	                	engine[0].setLanguage(Locale.ENGLISH);
	                	String message = context.getString(R.string.message_tts_do_not_support_lang) + locale.getDisplayName();
	            		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                	}
                    // QUEUE_FLUSH drops anything still queued on this engine; when initialization
                    // fails nothing is spoken and no message is shown.
                    engine[0].speak(speak, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        });  
    }
        
    /**
     * Notification string creation
     */
    public static String createSpeak(Context context,TrainingData trainingData,long lLapTime){
    	
    	String ret = "";
    	GeneralSettings settings = GeneralSettings.getInstance(context);
     	String spkLapTitle = context.getString(R.string.speak_distance_type_lap_time);
    	String spkTotalTitle = context.getString(R.string.speak_distance_type_total_time);

    	int type = settings.getNotifyDistanceType();
    	
    	//Total time
    	//  -> total time up to this point.
     	long lTotalTime = trainingData.getTimeSpan();
     	// Example: 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds; hours
     	// are not wrapped.
     	int iHourTotal = (int) (lTotalTime / 3600000);
    	int iMinuteTotal = (int) (lTotalTime / 60000 % 60);
    	int iSecondTotal = (int) (lTotalTime / 1000 % 60);
    	
    	//Lap time
    	int iHourLap = (int) (lLapTime / 3600000);
    	int iMinuteLap = (int) (lLapTime / 60000 % 60);
    	int iSecondLap = (int) (lLapTime / 1000 % 60);
  
    	//Notification interval
    	String interval = settings.getNotifyDistanceInterval();
 
    	//unit conversion
    	UnitConverter uc = new UnitConverter(context,settings.getUnitSystem());
    	
    	//Distance
    	float fDistance = uc.getViewDistance(Integer.valueOf(trainingData.getDistance()).floatValue());
    	
        //Distance unit
    	String spkUnitDistance = "";
    	
    	if(uc.getUnitSystem() == 0){ //Metric system
    		spkUnitDistance = context.getResources().getString(R.string.speak_distance_unit_distance_km);
    	} else {
    		spkUnitDistance = context.getResources().getString(R.string.speak_distance_unit_distance_mile);
    	}
    	
    	//Lap Time Speech Text
    	String spkLapHour = convertIntToSpeak(iHourLap,TYPE_HOUR);
    	String spkLapHourUnit =  context.getString(R.string.speak_distance_hour);
    	// A zero hour or minute blanks both number and unit so that part is not spoken; seconds
    	// are never blanked, so 0 seconds is still read.
    	if(iHourLap == 0){
    		spkLapHour = "";
    		spkLapHourUnit = "";
    	}
    	String spkLapMinute = convertIntToSpeak(iMinuteLap,TYPE_MIN);
    	String spkLapMinuteUnit =  context.getString(R.string.speak_distance_minutes);
    	if(iMinuteLap == 0){
    		spkLapMinute = "";
    		spkLapMinuteUnit = "";
    	}
      	
    	//Total time of Speech Text
    	String spkTotalHour = convertIntToSpeak(iHourTotal,TYPE_HOUR);
    	String spkTotalHourUnit =  context.getString(R.string.speak_distance_hour);
    	if(iHourTotal == 0){
    		spkTotalHour = "";
    		spkTotalHourUnit = "";
    	}
    	String spkTotalMinute = convertIntToSpeak(iMinuteTotal,TYPE_MIN);
    	String spkTotalMinuteUnit =  context.getString(R.string.speak_distance_minutes);
    	if(iMinuteTotal == 0){
    		spkTotalMinute = "";
    		spkTotalMinuteUnit = "";
    	}
      	
    	if(type == NOTIFY_TYPE_TOTAL_TIME){//Total time display
			String format = context.getString(R.string.no_i18n_speak_format_total_time);
			// Ten arguments whose order must match the placeholders of the total-time format
			// resource; the distance number uses the seconds reading column.
			ret = String.format(format, spkTotalTitle,spkTotalHour,spkTotalHourUnit,spkTotalMinute,spkTotalMinuteUnit,convertIntToSpeak(iSecondTotal,TYPE_SEC),context.getString(R.string.speak_distance_seconds),context.getString(R.string.speak_preposition_place),convertIntToSpeak((int)fDistance,TYPE_SEC),spkUnitDistance);
    		
    	} else {

            String format = context.getString(R.string.no_i18n_speak_format_lap_time);
            // Nineteen arguments, interval and unit, lap time, distance, then total time, in the
            // order the lap-time format resource expects.
            ret = String.format(format, interval,spkUnitDistance,spkLapTitle,spkLapHour,spkLapHourUnit,spkLapMinute,spkLapMinuteUnit,convertIntToSpeak(iSecondLap,TYPE_SEC),context.getString(R.string.speak_distance_seconds),context.getString(R.string.speak_preposition_place),convertIntToSpeak((int)fDistance,TYPE_SEC),spkUnitDistance,spkTotalTitle,spkTotalHour,spkTotalHourUnit,spkTotalMinute,spkTotalMinuteUnit,convertIntToSpeak(iSecondTotal,TYPE_SEC),context.getString(R.string.speak_distance_seconds));
    	}
    	    	
    	return ret;
    }
}
