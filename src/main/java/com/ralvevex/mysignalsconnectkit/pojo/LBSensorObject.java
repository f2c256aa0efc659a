/*
 * Holds one sensor's identity, display status and latest readings as public mutable fields that
 * callers read and write directly. A caller gets an instance from newInstance, whose fields all
 * start at Java defaults, then passes it to preloadValues, which zeroes every reading and fills in
 * its unit label. Identity, status and tick fields are left for the caller to set.
 * convertToHumanReadablePosition is a stand-alone helper that turns the integer body position code
 * into a localized string from the app's resources. Instances can be serialized or copied with
 * clone.
 */
package com.ralvevex.mysignalsconnectkit.pojo;

import android.content.Context;

import com.ralvevex.mysignalsconnectkit.R;

import java.io.Serializable;

/**
 * Every reading pairs a numeric value field with a String unit field, so a display layer can show
 * both without knowing each sensor's units.
 */
public class LBSensorObject  implements Serializable, Cloneable{
	
	/**
	 * Object.clone copies each field one for one; since every instance field is a primitive or an
	 * immutable String, the copy shares no mutable state with the source. Implementing Cloneable
	 * is what stops super.clone from throwing CloneNotSupportedException.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Zero constants that preloadValues assigns to the int reading fields.
	 */
	private final static int NSNumberZeroInt = 0;
	/**
	 * Used for the float readings; assigning it to an int field would not compile, so each field
	 * takes the constant matching its type.
	 */
	private final static float NSNumberZeroFloat = 0;
	
	/**
	 * Fixed so that serialized instances stay readable while the class is unchanged; altering it
	 * makes deserializing older data throw InvalidClassException.
	 */
	private static final long  serialVersionUID              = 1L;
	
	public String            identifier;                      
	
	//Tag of the observation
	public int               tag;
	
	public String            uuidString;

	//Name of the host or device
	public String            name;
	
	/**
	 * BluetoothMode below defines string values whose names match this field, but nothing in this
	 * class checks the field against them, and neither factory nor preload sets it, so it starts
	 * as null.
	 */
	public String            bluetooth_mode;
	
	//The kind of HAL Sensor we have to connect to.
	public String            nameSensor;
	
	//Name of image
	public String            imageName;
	
	//Status of the sensor. Warning, Fail or Ok
	public String            status;
	
	//All this fields will be filled when Bluetooth send the values
	// <fieldA> [value]
	// <fieldA>_value
	// <fieldA>_unit	
	public int                body_position_value;
	/**
	 * The three axis readings are floats, unlike the int body_position_value code that
	 * convertToHumanReadablePosition translates.
	 */
	public float             body_position_x_value;
	public float             body_position_y_value;
	public float             body_position_z_value;
	
	/**
	 * A float, so fractional temperatures keep their decimals, unlike most readings here, which
	 * are whole-number ints.
	 */
	public float             temperature_value;
	public String            temperature_unit;
	
	public int                emg_value; 
	public String            emg_unit; 
	
	public int  ecg_value; 
	public String            ecg_unit; 
   
	public int  airflow_value; 
	public String            airflow_unit;

	/**
	 * Both GSR readings are floats and are zeroed with the float constant.
	 */
	public float            gsr_conductance_value;
	public String            gsr_conductance_unit;
	
	public float            gsr_capacitance_value;
	public String            gsr_capacitance_unit;
	
	public int                diastolic_pressure_value;
	public String                diastolic_pressure_unit;
	public int                systolic_pressure_value;
	public String                systolic_pressure_unit;
	public int                pulse_value;
	public String                pulse_unit;
	
	public int                 pulsioximeter_oxygen_value; 
	public String            pulsioximeter_oxygen_unit; 
	public int                 pulsioximeter_heart_rate_value;
	public String            pulsioximeter_heart_rate_unit; 
	
	/**
	 * This _ble_ group and the pulsioximeter_ble_ group further down are separate fields; writing
	 * one group leaves the other unchanged, and preloadValues resets both.
	 */
	public int                 pulsioximeter_oxygen_ble_value; 
	public String            pulsioximeter_oxygen_ble_unit; 
	public int                 pulsioximeter_heart_rate_ble_value;
	public String            pulsioximeter_heart_rate_ble_unit; 
	
	
	/**
	 * A glucometer reading spans several fields: a value, a date kept as a String (preloaded to
	 * empty), a measure count and an mmol figure with its own unit.
	 */
	public int                glucometer_value; 
	public String             glucometer_unit; 
	public String             glucometer_date; 
	public int                 glucometer_num_measures; 
	public int   glucometer_mmol; 
	public String             glucometer_mmol_unit; 
	
	/**
	 * The spirometer date is also a String, and its measure count is a value field with no unit
	 * partner.
	 */
	public int           spirometer_pef_value; 
	public String            spirometer_pef_unit; 
	public int           spirometer_fev_value; 
	public String            spirometer_fev_unit; 
	public String            spirometer_date_value; 
	public int                spirometer_num_measures_value; 
	
	
	public int  snore_value; 
	public String            snore_unit; 
	
	/**
	 * All scale readings are ints, so a caller storing a fractional weight or percentage must
	 * round or truncate it first.
	 */
	public int           scale_weight_value; 
	public String            scale_weight_unit; 
	public int           scale_body_fat_value; 
	public String            scale_body_fat_unit; 
	public int           scale_bone_mass_value; 
	public String            scale_bone_mass_unit; 
	public int           scale_muscle_mass_value; 
	public String            scale_muscle_mass_unit; 
	public int           scale_visceral_fat_value; 
	public String            scale_visceral_fat_unit; 
	public int           scale_water_percentage_value; 
	public String            scale_water_percentage_unit; 
	public int           scale_calories_value; 
	public String            scale_calories_unit; 
	
	//Bluetooth blood pressure
	public int         diastolic_pressure_ble_value; 
	public String            diastolic_pressure_ble_unit; 
	public int         systolic_pressure_ble_value; 
	public String            systolic_pressure_ble_unit; 
	public int         pulse_ble_value; 
	public String            pulse_ble_unit;
	
	//Bluetooth pulsioximeter
	public int                pulsioximeter_ble_oxygen_value; 
	public String            pulsioximeter_ble_oxygen_unit; 
	public int                pulsioximeter_ble_heart_rate_value; 
	public String            pulsioximeter_ble_heart_rate_unit; 
	
	//Bluetooth glucometer
	public int          glucometer_ble_value; 
	public String            glucometer_ble_unit; 
	public String             glucometer_ble_date; 
	public int           glucometer_ble_num_measures; 
	public int   glucometer_ble_mmol; 
	public String             glucometer_ble_mmol_unit;
	
	//Electroencephalography
	//Attention
	public int  electroencephalography_attention_value; 
	public String            electroencephalography_attention_unit; 
	//Meditation
	public int  electroencephalography_meditation_value; 
	public String            electroencephalography_meditation_unit; 
	//Poor Signal
	public int  electroencephalography_poor_signal_quality_value; 
	public String            electroencephalography_poor_signal_quality_unit; 
	//Low Alpha
	public int  electroencephalography_low_alpha_signal_value; 
	public String            electroencephalography_low_alpha_signal_unit; 
	//High Alpha
	public int  electroencephalography_high_alpha_signal_value; 
	public String            electroencephalography_high_alpha_signal_unit; 
	//Low Beta
	public int  electroencephalography_low_beta_signal_value; 
	public String            electroencephalography_low_beta_signal_unit; 
	//High Beta
	public int  electroencephalography_high_beta_signal_value; 
	public String            electroencephalography_high_beta_signal_unit; 
	//Low Gamma
	public int  electroencephalography_low_gamma_signal_value; 
	public String            electroencephalography_low_gamma_signa_unit; 
	//Mid Gamma
	public int  electroencephalography_mid_gamma_signal_value; 
	public String            electroencephalography_mid_gamma_signa_unit; 
	//Delta
	public int  electroencephalography_delta_signal_value; 
	public String            electroencephalography_delta_signa_unit; 
	//Theta
	public int  electroencephalography_theta_signal_value; 
	public String            electroencephalography_theta_signa_unit; 
	
	/**
	 * preloadValues does not touch this flag, so it keeps its default false until a caller sets
	 * it.
	 */
	public boolean           tickStatus;
	 
	//Define possible values for status
	public static final String SENSOR_STATUS_OK = "ok";
    /**
     * The status field is a plain String checked against these constants by value; no method in
     * this class assigns status, so a new instance has it null.
     */
    public static final String SENSOR_STATUS_FAIL = "off";
    public static final String SENSOR_STATUS_WARNING = "fail";
	
	//Define mode to work
	//-------------------------------------
    public static class BluetoothMode {
		/**
		 * Plain String constants grouped in a static nested class, so callers write
		 * LBSensorObject.BluetoothMode.BLUETOOTH_MODE_REAL_TIME.
		 */
		public static final String BLUETOOTH_MODE_REAL_TIME = "real_time";
		public static final String BLUETOOTH_MODE_ESTIMATION = "estimation";
		public static final String BLUETOOTH_MODE_OFF_MEASURE = "off_measure";
	}

	/**
	 * The only way to construct an instance outside this class, because the constructor is
	 * private. Numeric fields start at zero, Strings at null and booleans at false, so calling
	 * preloadValues next is what gives every reading a unit.
	 */
	public static LBSensorObject newInstance() {
		
		return new LBSensorObject();
	}
	
	/**
	 * Overwrites the readings of the given object in place and returns nothing; a null argument
	 * throws NullPointerException on the first assignment. Identity and display fields
	 * (identifier, tag, uuidString, name, bluetooth_mode, nameSensor, imageName, status,
	 * tickStatus) are not touched, so calling it again on a configured sensor clears only its
	 * measurements.
	 */
	public static void preloadValues (LBSensorObject data) {
		
		//-------------------------------------
		data.body_position_value=NSNumberZeroInt;
		//-------------------------------------
		data.body_position_x_value=NSNumberZeroFloat;
		//-------------------------------------
		data.body_position_y_value=NSNumberZeroFloat;
		//-------------------------------------
		data.body_position_z_value=NSNumberZeroFloat;
		//-------------------------------------
		data.temperature_value=NSNumberZeroFloat;
		//-------------------------------------
		data.temperature_unit="\u00baC";
		//-------------------------------------
		data.emg_value=NSNumberZeroInt; 
		
		//-------------------------------------
		data.emg_unit="cpm"; 
		//-------------------------------------
		data.ecg_value=NSNumberZeroInt; 
		
		//-------------------------------------
		data.ecg_unit="bpm"; 
		//-------------------------------------
		data.airflow_value=NSNumberZeroInt; 
		
		//-------------------------------------
		data.airflow_unit="bpm";
		//-------------------------------------
		data.gsr_conductance_value=NSNumberZeroFloat;
		//-------------------------------------
		data.gsr_conductance_unit="\u03bcs";
		//-------------------------------------
		data.gsr_capacitance_value=NSNumberZeroFloat;
		//-------------------------------------
		data.gsr_capacitance_unit="\u03a9";
		//-------------------------------------
		data.diastolic_pressure_value=NSNumberZeroInt;
		//-------------------------------------
		data.diastolic_pressure_unit="mmHg";
		//-------------------------------------
		data.systolic_pressure_value=NSNumberZeroInt;
		//-------------------------------------
		data.systolic_pressure_unit="mmHg";
		//-------------------------------------
		data.pulse_value=NSNumberZeroInt;
		//-------------------------------------
		data.pulse_unit="bpm";
		//-------------------------------------
		data.pulsioximeter_oxygen_value=NSNumberZeroInt; 
		//-------------------------------------
		data.pulsioximeter_oxygen_unit="%"; 
		//-------------------------------------
		data.pulsioximeter_heart_rate_value=NSNumberZeroInt;
		//-------------------------------------
		data.pulsioximeter_heart_rate_unit="bpm"; 
		//-------------------------------------
		//-------------------------------------
		data.pulsioximeter_oxygen_ble_value=NSNumberZeroInt; 
		//-------------------------------------
		data.pulsioximeter_oxygen_ble_unit="%"; 
		//-------------------------------------
		data.pulsioximeter_heart_rate_ble_value=NSNumberZeroInt;
		//-------------------------------------
		data.pulsioximeter_heart_rate_ble_unit="bpm"; 
		//-------------------------------------
		data.glucometer_value=NSNumberZeroInt; 
		//-------------------------------------
		data.glucometer_unit="mg/dl"; 
		//-------------------------------------
		data.glucometer_value=NSNumberZeroInt; 
		//-------------------------------------
		data.glucometer_date=""; 
		//-------------------------------------
		data.glucometer_num_measures=NSNumberZeroInt; 
		//-------------------------------------
		data.glucometer_mmol=NSNumberZeroInt; 
		//-------------------------------------
		data.glucometer_mmol_unit="mmol/l"; 
		//-------------------------------------
		data.spirometer_pef_value=NSNumberZeroInt; 
		//-------------------------------------
		data.spirometer_pef_unit="l/min"; 
		//-------------------------------------
		data.spirometer_fev_value=NSNumberZeroInt; 
		//-------------------------------------
		data.spirometer_fev_unit="l"; 
		//-------------------------------------
		data.spirometer_date_value=""; 
		//-------------------------------------
		data.spirometer_num_measures_value=NSNumberZeroInt; 
		//-------------------------------------
		data.snore_value=NSNumberZeroInt; 
		//-------------------------------------
		data.snore_unit="bpm"; 
		//-------------------------------------
		data.scale_weight_value=NSNumberZeroInt; 
		//-------------------------------------
		data.scale_weight_unit="kg"; 
		//-------------------------------------
		data.scale_body_fat_value=NSNumberZeroInt; 
		//-------------------------------------
		data.scale_body_fat_unit="%"; 
		//-------------------------------------
		data.scale_bone_mass_value=NSNumberZeroInt; 
		//-------------------------------------
		data.scale_bone_mass_unit="%"; 
		//-------------------------------------
		data.scale_muscle_mass_value=NSNumberZeroInt; 
		//-------------------------------------
		data.scale_muscle_mass_unit="%"; 
		//-------------------------------------
		data.scale_visceral_fat_value=NSNumberZeroInt; 
		//-------------------------------------
		data.scale_visceral_fat_unit="%"; 
		//-------------------------------------
		data.scale_water_percentage_value=NSNumberZeroInt; 
		//-------------------------------------
		data.scale_water_percentage_unit="%"; 
		//-------------------------------------
		data.scale_calories_value=NSNumberZeroInt; 
		//-------------------------------------
		data.scale_calories_unit="kcal";
		//-------------------------------------
		data.diastolic_pressure_ble_value=NSNumberZeroInt; 
		//-------------------------------------
		data.diastolic_pressure_ble_unit="mmHg"; 
		//-------------------------------------
		data.systolic_pressure_ble_value=NSNumberZeroInt; 
		//-------------------------------------
		data.systolic_pressure_ble_unit="mmHg"; 
		//-------------------------------------
		data.pulse_ble_value=NSNumberZeroInt; 
		//-------------------------------------
		data.pulse_ble_unit="bpm";
		//-------------------------------------
		data.pulsioximeter_ble_oxygen_value=NSNumberZeroInt; 
		//-------------------------------------
		data.pulsioximeter_ble_oxygen_unit="%"; 
		//-------------------------------------
		data.pulsioximeter_ble_heart_rate_value=NSNumberZeroInt; 
		//-------------------------------------
		data.pulsioximeter_ble_heart_rate_unit="bpm"; 
		//-------------------------------------
		data.glucometer_ble_value=NSNumberZeroInt; 
		// The BLE glucometer carries two unit labels: this one for glucometer_ble_value and
		// glucometer_ble_mmol_unit for glucometer_ble_mmol.
		data.glucometer_ble_unit="mg/dl - mmol/l";
		data.glucometer_ble_date="";
		data.glucometer_ble_num_measures=NSNumberZeroInt;
		data.glucometer_ble_mmol=NSNumberZeroInt;
		data.glucometer_ble_mmol_unit="mmol/l";

		// Every electroencephalography reading is zeroed and labelled as a percentage, each in its
		// own value and unit pair.
		data.electroencephalography_attention_value = NSNumberZeroInt;
        data.electroencephalography_attention_unit = "%";

        data.electroencephalography_meditation_value = NSNumberZeroInt;
        data.electroencephalography_meditation_unit = "%";

        data.electroencephalography_poor_signal_quality_value = NSNumberZeroInt;
        data.electroencephalography_poor_signal_quality_unit = "%";

        data.electroencephalography_low_alpha_signal_value = NSNumberZeroInt;
        data.electroencephalography_low_alpha_signal_unit = "%";

        data.electroencephalography_high_alpha_signal_value = NSNumberZeroInt;
        data.electroencephalography_high_alpha_signal_unit = "%";

        data.electroencephalography_low_beta_signal_value = NSNumberZeroInt;
        data.electroencephalography_low_beta_signal_unit = "%";

        data.electroencephalography_high_beta_signal_value = NSNumberZeroInt;
        data.electroencephalography_high_beta_signal_unit = "%";

        data.electroencephalography_low_gamma_signal_value = NSNumberZeroInt;
        data.electroencephalography_low_gamma_signa_unit = "%";

        data.electroencephalography_mid_gamma_signal_value = NSNumberZeroInt;
        data.electroencephalography_mid_gamma_signa_unit = "%";

        data.electroencephalography_delta_signal_value = NSNumberZeroInt;
        data.electroencephalography_delta_signa_unit = "%";

        data.electroencephalography_theta_signal_value = NSNumberZeroInt;
        data.electroencephalography_theta_signa_unit = "%";
	}
	
    /**
	 * Private constructor
	 */
	private LBSensorObject(){

		
	}

    /**
     * Switches on the integer code and reads a localized string from the Context's resources only
     * for codes 1 to 5. Because mContext is dereferenced only in those branches, a null Context
     * with code 0, 6 or any other value still returns an empty string without throwing. Example:
     * code 4 returns the text of R.string.supine, while code 9 falls to default and returns "".
     */
    public static String convertToHumanReadablePosition(int body_position_value, Context mContext) {
    	
    	String strPosition = "";
  
  		// strPosition starts as "" and each case overwrites it, so an unmatched code still returns
  		// a non-null empty string.
  		switch (body_position_value) {
	    // Code 0, the value preloadValues sets, produces an empty string, so a sensor with no
	    // position reading shows no text.
	    case 0:
	    	strPosition = "";
	    break;
	    case 1:
	    	strPosition = mContext.getResources().getString(R.string.prone); // ablBodyPositionProne
	    break;
	    case 2:
	    	strPosition = mContext.getResources().getString(R.string.leftLateral); // ablBodyPositionLeftLateral
	    break;
	    case 3:
	    	strPosition = mContext.getResources().getString(R.string.rightLateral); // ablBodyPositionRightLateral
	    break;
	    case 4:
	    	strPosition = mContext.getResources().getString(R.string.supine); //ablBodyPositionSupine
	    break;
	    case 5: // ablBodyPositionStand
	    	strPosition = mContext.getResources().getString(R.string.stand);
	    	break;
	    // Handled like the default branch: an empty string and no resource lookup.
	    case 6: // ablBodyPositionColading
	    	strPosition = "";
	    	break;
	    // Catches negative codes and any code above 6.
	    default:
	    	strPosition = "";
	    }
		return strPosition;
	}	
	
} //LBSensorObject
