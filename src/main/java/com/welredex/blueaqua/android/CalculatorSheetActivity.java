/*
 * Builds a calculator screen in code for one of ten calculators, picked by the "calculator" intent
 * extra. prepareCalculatorData fills parallel arrays of info-page names, labels and units.
 * onCreate turns each index into a row of info icon, label, edit field and unit, keeps the views
 * in index-aligned lists, and then prepareViews applies per-calculator changes. The Calculate
 * button calls calculate, which reads the input lists and returns one Object per output row; the
 * click handler formats each one into the matching output field. Info icons carry an asset page
 * name in their tag and open a WebView dialog through currentInfoName, and the field texts and
 * that name survive activity recreation through the saved-state bundle.
 */
package com.welredex.blueaqua.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class CalculatorSheetActivity extends Activity {

	
    //variables passed by intent
	private String species;                 //selected species
	/**
	 * Key compared in prepareCalculatorData, calculate and prepareViews, whose matching branches
	 * tie one key to its input and output layout. species, above, is read only by
	 * AbwFocusChangeListener to pick a feeding-rate table.
	 */
	private String calculator;              //selected calculator
	/**
	 * Shown after a fixed prefix in the title bar.
	 */
	private String calculatorName;          //name of the selected calculator
	

    // variables that contain the names of the labels of input and output fields
	String[] inputInfoNames;
	/**
	 * Label texts. The length of this array sets how many input rows onCreate builds, so
	 * inputInfoNames and inputUnitNames need at least as many entries at the same indexes. An
	 * empty info name hides that row's icon.
	 */
	String[] inputFieldNames;
	String[] inputUnitNames;
	String[] outputInfoNames;
	/**
	 * The length of this array sets the number of output rows; outputInfoNames and outputUnitNames
	 * are read at the same indexes.
	 */
	String[] outputFieldNames;
	String[] outputUnitNames;

    // variables that hold input and output fields
	List<TextView> inputLabels;
	/**
	 * Entry n is the n-th input of the current calculator. calculate and the ABW listener read
	 * fields by fixed position, and the saved-state keys use the same index.
	 */
	List<EditText> inputFields;
	List<TextView> inputUnitLabels;
	List<TextView> outputLabels;
	/**
	 * Filled in row order. The Calculate handler writes results[i] into entry i, so each calculate
	 * branch must return its values in this order.
	 */
	List<EditText> outputFields;
	List<TextView> outputUnitLabels;

    //variable to contain the current "info" name, for info button
	String currentInfoName;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// retrieve values from intent
		species = getIntent().getExtras().getString("species");
		calculator = getIntent().getExtras().getString("calculator");
		calculatorName = getIntent().getExtras().getString("calculatorName");
		
		// Must run before the row loops below, which read the name arrays it assigns.
		prepareCalculatorData();
		
		
		//prepare the info button click listener, to be used by all info buttons in the calculator screen
		InfoButtonOnClickListener infoButtonOnClickListener = new InfoButtonOnClickListener();

		
		
		
		//change the topbar text
		this.setTitle("Blue Aqua - " + calculatorName);

		
		// Lets the form scroll when its rows are taller than the screen.
		ScrollView scrollView = new ScrollView(this);
		scrollView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		//main view, equivalent to the layout file
		LinearLayout mainView = new LinearLayout(this);
		mainView.setOrientation(LinearLayout.VERTICAL);
		mainView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		scrollView.addView(mainView);
		
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		
		// Sizes below are given in dp or sp units and multiplied by these factors to get pixels.
		// With a density of 2.0, for example, the 32-unit info icon becomes 64 pixels square.
		// Label and unit widths use the scaled density, which includes the user's font scale, so
		// those columns widen with larger system text.
		final float dpi_ratio = metrics.density;
		final float sp_ratio = metrics.scaledDensity;
		
		// Created fresh on each onCreate. Each loop appends one entry per row, so a list index
		// always equals the array index it came from.
		inputLabels = new ArrayList<TextView>();
		inputFields = new ArrayList<EditText>();
		inputUnitLabels = new ArrayList<TextView>();
		outputLabels = new ArrayList<TextView>();
		outputFields = new ArrayList<EditText>();
		outputUnitLabels = new ArrayList<TextView>();


		// for all of the input fields:
		for (int i = 0; i < inputFieldNames.length; i ++) {
			//row of views
			LinearLayout fieldView = new LinearLayout(this);
			fieldView.setOrientation(LinearLayout.HORIZONTAL);
			fieldView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			
			//for every set of input*, get the right values from the originals
			String inputFieldName = inputFieldNames[i];
			String inputInfoName = inputInfoNames[i];
			String inputUnitName = inputUnitNames[i];
			
			
			//create the views:
			
			//1. info
			ImageView infoButton = new ImageView(this);
			// All icons share one listener; the tag carries the info page name that the icon
			// opens.
			infoButton.setLayoutParams(new LinearLayout.LayoutParams((int)(32 * dpi_ratio), (int)(32 * dpi_ratio)));
			infoButton.setImageResource(R.drawable.info_icon);
			infoButton.setTag(inputInfoName);
			infoButton.setOnClickListener(infoButtonOnClickListener);
			// INVISIBLE rather than GONE keeps the icon's 32-unit slot, so every label in the form
			// starts in the same column.
			if (inputInfoName == null || inputInfoName.length() == 0) {
				infoButton.setVisibility(View.INVISIBLE);
			}
			fieldView.addView(infoButton);
		
			//2. label
			TextView inputLabel = new TextView(this);
			LinearLayout.LayoutParams inputLabelParams = new LinearLayout.LayoutParams((int)(120 * sp_ratio), LayoutParams.WRAP_CONTENT);
			inputLabelParams.leftMargin = (int) (5 * dpi_ratio);
			inputLabel.setLayoutParams(inputLabelParams);
			inputLabel.setText(inputFieldName);
			inputLabel.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			fieldView.addView(inputLabel);

			//3. inputField
			EditText inputField = new EditText(this);
			// Zero width with weight 1 makes the edit field take whatever width the fixed-size
			// icon, label and unit leave in the row.
			LinearLayout.LayoutParams inputFieldParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			inputFieldParams.weight=1;
	        inputField.setGravity(Gravity.RIGHT);
			inputField.setLayoutParams(inputFieldParams);
			// The number class with the decimal flag asks for a keyboard with digits and a decimal
			// point; the signed flag is not set.
			inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			fieldView.addView(inputField);
			
			//4. unit
			TextView inputUnitLabel = new TextView(this);
			LinearLayout.LayoutParams inputUnitLabelParams = new LinearLayout.LayoutParams((int)(50 * sp_ratio), LayoutParams.WRAP_CONTENT);
			inputUnitLabelParams.leftMargin = (int) (5 * dpi_ratio);
			inputUnitLabel.setLayoutParams(inputUnitLabelParams);
			inputUnitLabel.setText(inputUnitName);
			inputUnitLabel.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			fieldView.addView(inputUnitLabel);
			
			// Input rows go straight into mainView, above the Calculate button that is added next.
			mainView.addView(fieldView);
			
			//put the views in their respective Lists
			inputLabels.add(inputLabel);
			inputFields.add(inputField);
			inputUnitLabels.add(inputUnitLabel);
		}
		
		
		

		//calculate button
        //1.create
		Button calculateButton = new Button(this);
		calculateButton.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		calculateButton.setText(R.string.calculate);
        //2.set behavior
        calculateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				//hide the soft keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Closes the soft keyboard attached to the button's window so that the output rows
				// below are visible.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				//reset all output fields to N/A
				for (EditText field : outputFields) {
					// Resetting first means that when calculate throws, for example from
					// Double.parseDouble on an empty or malformed input, every output shows N/A
					// instead of an earlier result.
					field.setText(R.string.na);
				}
				
				try {
					// calculate returns one entry per output row. A null entry, as in the all-null
					// arrays returned for a zero divisor, shows N/A.
					Object[] results = calculate();

					//formatter for output values. 
					NumberFormat formatter = NumberFormat.getNumberInstance();
					// Number results get exactly two decimals, so 1119.0 shows as 1,119.00 in an
					// English locale. Branches that need another format, such as the whole-number
					// total biomass or the three-decimal free ammonia, return ready-made Strings
					// instead.
					formatter.setMinimumFractionDigits(2);
					formatter.setMaximumFractionDigits(2);
					
					//assign outputs to output fields
					for (int i = 0; i < results.length; i ++) {
						Object result = results[i];
						EditText outputField = outputFields.get(i);
						if (result == null) {
							outputField.setText(R.string.na);
						} else if (result instanceof Number) {
							outputField.setText(formatter.format((Number) result));
						} else if (result instanceof String) {
							outputField.setText((String) result);
						} else {
							// Any other result type keeps the N/A set above and is only logged.
							Log.e(getClass().getName(), "invalid result class: " + result.getClass().getName());
						}
					}
				} catch (NumberFormatException e) {
					// Only NumberFormatException is caught here; the outputs keep the N/A written
					// before the try.
					Log.i(getClass().getName(), "error occurs while calculating", e);
				}
            }
         });

        //3.add it
        mainView.addView(calculateButton);

        

		// output container view: background blue, text white, etc.
        //1.create
		LinearLayout outputView = new LinearLayout(this);
		// Vertical container that holds all output rows under the Calculate button.
		outputView.setOrientation(LinearLayout.VERTICAL);
		outputView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        //2. set the blue aqua theme
        outputView.setBackgroundResource(R.color.blueaqua);
        //3.add it
		mainView.addView(outputView);

		
		

		//sans layout file, output fields:
		//for all of the output fields:
		for (int i = 0; i < outputFieldNames.length; i ++) {
			//row of views
			LinearLayout fieldView = new LinearLayout(this);
			fieldView.setOrientation(LinearLayout.HORIZONTAL);
			fieldView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			
			//for every set of output*, get the right values from the originals
			String outputFieldName = outputFieldNames[i];
			String outputInfoName = outputInfoNames[i];
			String outputUnitName = outputUnitNames[i];
			
			
			//create the views:
			
			//1. info
			ImageView infoButton = new ImageView(this);
			infoButton.setLayoutParams(new LinearLayout.LayoutParams((int)(32 * dpi_ratio), (int)(32 * dpi_ratio)));
			infoButton.setImageResource(R.drawable.info_icon);
			infoButton.setTag(outputInfoName);
			infoButton.setOnClickListener(infoButtonOnClickListener);
			if (outputInfoName == null || outputInfoName.length() == 0) {
				infoButton.setVisibility(View.INVISIBLE);
			}
			fieldView.addView(infoButton);
		
			//2. label
			TextView outputLabel = new TextView(this);
			LinearLayout.LayoutParams outputLabelParams = new LinearLayout.LayoutParams((int)(120 * sp_ratio), LayoutParams.WRAP_CONTENT);
			outputLabelParams.leftMargin = (int) (5 * dpi_ratio);
			outputLabel.setLayoutParams(outputLabelParams);
			outputLabel.setText(outputFieldName);
			outputLabel.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			// White text stands out against the blue-aqua background of outputView.
			outputLabel.setTextColor(Color.WHITE);
			fieldView.addView(outputLabel);

			//3. outputField
			EditText outputField = new EditText(this);
			LinearLayout.LayoutParams outputFieldParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			outputFieldParams.weight=1;
			outputField.setGravity(Gravity.RIGHT);
			outputField.setLayoutParams(outputFieldParams);
			// Not focusable, so the field shows results but cannot take focus or be edited, while
			// it keeps the same look as the input fields.
			outputField.setFocusable(false);
			fieldView.addView(outputField);
			
			//4. unit
			TextView outputUnitLabel = new TextView(this);
			LinearLayout.LayoutParams outputUnitLabelParams = new LinearLayout.LayoutParams((int)(50 * sp_ratio), LayoutParams.WRAP_CONTENT);
			outputUnitLabelParams.leftMargin = (int) (5 * dpi_ratio);
			outputUnitLabel.setLayoutParams(outputUnitLabelParams);
			outputUnitLabel.setText(outputUnitName);
			outputUnitLabel.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			outputUnitLabel.setTextColor(Color.WHITE);
			fieldView.addView(outputUnitLabel);
			
			
			// Output rows go into outputView rather than mainView, so they share its background.
			outputView.addView(fieldView);
			
			//put the views in their respective Lists
			outputLabels.add(outputLabel);
			outputFields.add(outputField);
			outputUnitLabels.add(outputUnitLabel);
		}
		
		//now prepare the views that require per-calculator optimization
		this.prepareViews();
		

		// The content is set only after prepareViews, so the first layout already includes its
		// visibility and size changes.
		setContentView(scrollView);

	}


	
	
	
	
	
	//the contents of the input and output fields must be stored and restored, e.g. across rotation
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The keys are positional (calculator_input_0, calculator_output_0 and so on). Restoring
		// them relies on the recreated activity building the same rows in the same order from the
		// same intent extras.
		super.onSaveInstanceState(outState);
		
		//save the states of the input and output fields
		for (int i = 0; i < inputFields.size(); i ++) {
			EditText inputField = inputFields.get(i);
			outState.putString("calculator_input_" + i, inputField.getText().toString());
		}
		for (int i = 0; i < outputFields.size(); i ++) {
			EditText outputField = outputFields.get(i);
			outState.putString("calculator_output_" + i, outputField.getText().toString());
		}
		// An open info dialog is rebuilt on restore, and onCreateDialog reads its page name.
		outState.putString("calculator_info_name", currentInfoName);
	}
	//same as above
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, so the lists already hold newly built fields to write into. A
		// missing key leaves that field as it was built.
		super.onRestoreInstanceState(savedInstanceState);
		
		//restore the states to the input and output fields
		for (int i = 0; i < inputFields.size(); i ++) {
			String key = "calculator_input_" + i;
			if (savedInstanceState.containsKey(key)) {
				EditText inputField = inputFields.get(i);
				inputField.setText(savedInstanceState.getString(key));
			}
		}
		for (int i = 0; i < outputFields.size(); i ++) {
			String key = "calculator_output_" + i;
			if (savedInstanceState.containsKey(key)) {
				EditText outputField = outputFields.get(i);
				outputField.setText(savedInstanceState.getString(key));
			}
		}
		// getString yields null when the key is absent.
		currentInfoName = savedInstanceState.getString("calculator_info_name");
		
	}

	//prepare the input, output and related data
	private void prepareCalculatorData() {

		// Each branch assigns all six arrays. Index i of the input arrays describes input row i.
		// Info names are asset page names without the .html suffix, and an empty string means the
		// row has no icon. The order here must match the inputFields indexes that calculate reads.
		if ("totalbiomass".equals(calculator)) {
			
			inputInfoNames = new String[] {
				"abw",
				"feeding_rate",
				"initial_stocking",
				"daily_feed",
				"total_feed"
			};
			// Labels and units are read from string resources, so they follow the device language.
			inputFieldNames = new String[] {
				getResources().getString(R.string.abw),
				getResources().getString(R.string.feeding_rate),
				getResources().getString(R.string.initial_stocking),
				getResources().getString(R.string.daily_feed),
				getResources().getString(R.string.total_feed)
			};
			inputUnitNames = new String[] {
				getResources().getString(R.string.g),
				getResources().getString(R.string.percent),
				getResources().getString(R.string.pcs),
				getResources().getString(R.string.kg),
				getResources().getString(R.string.kg)
			};
			// Three output rows match the three-element arrays that calculate returns for this
			// key: biomass text, survival rate and FCR.
			outputInfoNames = new String[] {
				"",
				"",
				""
			};
			outputFieldNames = new String[] {
				getResources().getString(R.string.total_biomass),
				getResources().getString(R.string.sr),
				getResources().getString(R.string.fcr)
			};
			outputUnitNames = new String[] {
				getResources().getString(R.string.kg),
				getResources().getString(R.string.percent),
				""
			};
			
		} else if ("sr".equals(calculator)) {			
			
			inputInfoNames = new String[] {
				"total_biomass",
				"initial_stocking",
				"abw",
			};
			inputFieldNames = new String[] {
				getResources().getString(R.string.total_biomass),
				getResources().getString(R.string.initial_stocking),
				getResources().getString(R.string.abw)
			};
			inputUnitNames = new String[] {
				getResources().getString(R.string.kg),
				getResources().getString(R.string.no),
				getResources().getString(R.string.g)
			};
			outputInfoNames = new String[] {
				"survival_rate"
			};
			outputFieldNames = new String[] {
				getResources().getString(R.string.sr)
			};
			outputUnitNames = new String[] {
				getResources().getString(R.string.percent)
			};
			
		} else if ("dailyfeed".equals(calculator)) {
			
			inputInfoNames = new String[] {
				"initial_stocking",
				"feeding_rate",
				"abw",
				"sr"
			};
			inputFieldNames = new String[] {
				getResources().getString(R.string.initial_stocking),
				getResources().getString(R.string.feeding_rate),
				getResources().getString(R.string.abw),
				getResources().getString(R.string.sr)
			};
			inputUnitNames = new String[] {
				getResources().getString(R.string.no),
				getResources().getString(R.string.percent),
				getResources().getString(R.string.g),
				getResources().getString(R.string.percent)
			};
			outputInfoNames = new String[] {
				""
			};
			outputFieldNames = new String[] {
				getResources().getString(R.string.daily_feed)
			};
			outputUnitNames = new String[] {
				getResources().getString(R.string.kg)
			};
			
		} else if ("adg".equals(calculator)) {
			
			// Both ABW rows name the same abw page. Because the dialog id comes from the name,
			// tapping either icon shows one shared dialog.
			inputInfoNames = new String[] {
				"abw",
				"abw",
				"number_of_days",
			};
			inputFieldNames = new String[] {
				getResources().getString(R.string.abw_initial),
				getResources().getString(R.string.abw_final),
				getResources().getString(R.string.number_of_days)
			};
			inputUnitNames = new String[] {
				getResources().getString(R.string.g),
				getResources().getString(R.string.g),
				""
			};
			outputInfoNames = new String[] {
				""
			};
			outputFieldNames = new String[] {
				getResources().getString(R.string.adg)
			};
			outputUnitNames = new String[] {
				getResources().getString(R.string.g_per_day)
			};
			
		} else if ("freeammonia".equals(calculator)) {
			
			// Temperature and pH have empty info names, so only the TAN row gets an icon.
			inputInfoNames = new String[] {
				"",
				"",
				"tan"
			};
			inputFieldNames = new String[] {
				getResources().getString(R.string.temp),
				getResources().getString(R.string.pH),
				getResources().getString(R.string.tan)
			};
			inputUnitNames = new String[] {
				getResources().getString(R.string.degree_celcius),
				"",
				getResources().getString(R.string.mg_per_l)
			};
			outputInfoNames = new String[] {
				"",
				""
			};
			outputFieldNames = new String[] {
				getResources().getString(R.string.free_ammonia),
				getResources().getString(R.string.toxicity)
			};
			outputUnitNames = new String[] {
				getResources().getString(R.string.mg_per_l),
				""
			};
			
		} else if ("np".equals(calculator)) {
			
			inputInfoNames = new String[] {
				"tan",
				"nitrates",
				"phosphates"
			};
			inputFieldNames = new String[] {
				getResources().getString(R.string.tan),
				getResources().getString(R.string.nitrates),
				getResources().getString(R.string.phosphates)
			};
			inputUnitNames = new String[] {
				getResources().getString(R.string.mg_per_l),
				getResources().getString(R.string.mg_per_l),
				getResources().getString(R.string.mg_per_l)
			};
			outputInfoNames = new String[] {
				"",
				"",
				""
			};
			// np has three output rows but only two meaningful values. prepareViews hides field 1
			// and widens label 1, and hides label 2 and unit 2, so row 1 shows only the dominant
			// phytoplankton caption and row 2 shows only its text.
			outputFieldNames = new String[] {
				getResources().getString(R.string.np_ratio),
				getResources().getString(R.string.dominant_phytoplankton),
				""
			};
			outputUnitNames = new String[] {
				"",
				"",
				""
			};
			
		} else if ("aeration_production".equals(calculator)) {
			
			inputInfoNames = new String[] {
				"",
				"hp_installed"
			};
			// Total harvest has an empty info name, so only the hp row gets an icon.
			inputFieldNames = new String[] {
				getResources().getString(R.string.total_harvest),
				getResources().getString(R.string.hp_installed)
			};
			inputUnitNames = new String[] {
				getResources().getString(R.string.kg),
				getResources().getString(R.string.no)
			};
			outputInfoNames = new String[] {
				"",
				""
			};
			outputFieldNames = new String[] {
				getResources().getString(R.string.production),
				getResources().getString(R.string.production_level)
			};
			outputUnitNames = new String[] {
				getResources().getString(R.string.kg_per_hp),
				"",
			};
			
		} else if ("aeration_dailyfeed".equals(calculator)) {

			inputInfoNames = new String[] {
				"total_feed",
				"doc",
				"hp_installed"
			};
			inputFieldNames = new String[] {
				getResources().getString(R.string.total_feed),
				getResources().getString(R.string.doc),
				getResources().getString(R.string.hp_installed)
			};
			inputUnitNames = new String[] {
				getResources().getString(R.string.kg),
				getResources().getString(R.string.days),
				getResources().getString(R.string.no)
			};
			outputInfoNames = new String[] {
				"",
				""
			};
			outputFieldNames = new String[] {
				getResources().getString(R.string.daily_feed),
				getResources().getString(R.string.daily_feed_level)
			};
			outputUnitNames = new String[] {
				getResources().getString(R.string.kg_per_hp),
				""
			};
			
		} else if ("aerationcosts".equals(calculator)) {
			
			// Same five inputs in the same order as waterpumpingcosts below, and calculate applies
			// the same formula to both.
			inputInfoNames = new String[] {
				"average_daily_aeration",
				"doc",
				"hp_installed",
				"motor_efficiency",
				"cost_of_energy"
			};
			inputFieldNames = new String[] {
				getResources().getString(R.string.average_daily_aeration),
				getResources().getString(R.string.doc),
				getResources().getString(R.string.hp_installed),
				getResources().getString(R.string.motor_efficiency),
				getResources().getString(R.string.cost_of_energy)
			};
			inputUnitNames = new String[] {
				getResources().getString(R.string.hrs),
				getResources().getString(R.string.days),
				getResources().getString(R.string.no),
				getResources().getString(R.string.percent),
				getResources().getString(R.string.dollar_per_kwh)
			};
			outputInfoNames = new String[] {
				""
			};
			outputFieldNames = new String[] {
				getResources().getString(R.string.aeration_costs)
			};
			outputUnitNames = new String[] {
				getResources().getString(R.string.dollar)
			};
			
		} else if ("waterpumpingcosts".equals(calculator)) {
			
			inputInfoNames = new String[] {
				"average_daily_water_pumping",
				"doc",
				"hp_installed",
				"motor_efficiency",
				"cost_of_energy"
			};
			inputFieldNames = new String[] {
				getResources().getString(R.string.average_daily_water_pumping),
				getResources().getString(R.string.doc),
				getResources().getString(R.string.hp_installed),
				getResources().getString(R.string.motor_efficiency),
				getResources().getString(R.string.cost_of_energy)
			};
			inputUnitNames = new String[] {
				getResources().getString(R.string.hrs),
				getResources().getString(R.string.days),
				getResources().getString(R.string.no),
				getResources().getString(R.string.percent),
				getResources().getString(R.string.dollar_per_kwh)
			};
			outputInfoNames = new String[] {
				""
			};
			outputFieldNames = new String[] {
				getResources().getString(R.string.water_pumping_costs)
			};
			outputUnitNames = new String[] {
				getResources().getString(R.string.dollar)
			};
			
		}
	}

	//perform calculation using inputFields, and return the calculation results, based on the specified calculator
	private Object[] calculate() {
		// Branches that find a zero divisor return early with an all-null array sized to the
		// output rows, which the click handler shows as N/A in every row.
		Object results[] = null;
		if ("totalbiomass".equals(calculator)) {
			//get input values from inputFields
			double abw = Double.parseDouble(inputFields.get(0).getText().toString());
			double feeding_rate = Double.parseDouble(inputFields.get(1).getText().toString());
			double initial_stocking = Double.parseDouble(inputFields.get(2).getText().toString());
			double daily_feed = Double.parseDouble(inputFields.get(3).getText().toString());
			double total_feed = Double.parseDouble(inputFields.get(4).getText().toString());
			
			//Calculate Outputs

			if (feeding_rate == 0) {
				// A zero feeding rate would divide by zero in the next step, so all three outputs
				// become N/A.
				results = new Object[3];
				return results;
			}
			
			// The formula treats feeding rate as a percent of biomass: biomass = 100 × daily feed
			// ÷ rate, so 30 kg at 3 gives 1000 kg.
			double total_biomass = 100 * daily_feed / feeding_rate;
			// The integer instance rounds to whole kilograms. Biomass is therefore returned as a
			// String such as "1,000" and skips the two-decimal formatter.
			NumberFormat formatter = NumberFormat.getIntegerInstance();
			String total_biomass_text = formatter.format(total_biomass);
			
			
			Double FCR;
			if (total_biomass == 0) {
				FCR = null;
			} else {
				// With 1500 kg total feed and 1000 kg biomass, FCR = 1.5.
				FCR = total_feed / total_biomass;
			}

			Double SR;
			if (abw == 0 || initial_stocking == 0) {
				SR = null;						
			} else {
				// Biomass in kg × 1000 gives grams, ÷ ABW in grams gives a head count, and ÷
				// stocking × 100 gives a percent. For example, 1000 kg at 20 g is 50,000 out of
				// 100,000 stocked, so SR = 50. A zero ABW or stocking leaves SR null; that row
				// shows N/A while the other two values still show.
				SR = (1000 * total_biomass / abw) / initial_stocking * 100;
			}
			
			//return the three results: total biomass text, SR and FCR
			results = new Object[] {
				total_biomass_text,
				SR,
				FCR
			};
			
		} else if ("sr".equals(calculator)) {
			//get input values from inputFields
			double total_biomass = Double.parseDouble(inputFields.get(0).getText().toString());
			double initial_stocking = Double.parseDouble(inputFields.get(1).getText().toString());
			double abw = Double.parseDouble(inputFields.get(2).getText().toString());
			
			//Calculate Outputs
			

			//if zero
			if (abw == 0 || initial_stocking == 0) {
				// Same survival formula as in totalbiomass. A zero ABW or stocking makes the only
				// output N/A.
				results = new Object[1];
				return results;
			}
			Double SR = 100 * (total_biomass * 1000 / abw) / initial_stocking;
			
			//return values in array
			results = new Object[] {
				SR
			};
			
		} else if ("dailyfeed".equals(calculator)) {
			//get input values from inputFields
			double initial_stocking = Double.parseDouble(inputFields.get(0).getText().toString());
			double feeding_rate = Double.parseDouble(inputFields.get(1).getText().toString());
			double abw = Double.parseDouble(inputFields.get(2).getText().toString());
			double SR = Double.parseDouble(inputFields.get(3).getText().toString());
			
			//Calculate Outputs
			

			//no zero here
			double daily_feed = feeding_rate / 100 * (abw / 1000) * (SR / 100) * initial_stocking;

			// Daily feed in kg = rate% × ABW in kg × survival fraction × stocking. For example, 3,
			// 20 g, 80 and 100,000 give 0.03 × 0.02 × 0.8 × 100000 = 48 kg. The formula only
			// multiplies and divides by constants, so no input needs a zero guard.
			results = new Object[] {
				daily_feed
			};
			
		} else if ("adg".equals(calculator)) {
			//get input values from inputFields
			double abw_initial = Double.parseDouble(inputFields.get(0).getText().toString());
			double abw_final = Double.parseDouble(inputFields.get(1).getText().toString());
			double number_of_day = Double.parseDouble(inputFields.get(2).getText().toString());
			
			//Calculate Outputs
			

			if (number_of_day == 0) {
				results = new Object[1];
				return results;
			}
			// Gain per day: going from 5 g to 20 g over 30 days gives 0.5 g/day. A final weight
			// below the initial weight gives a negative value.
			double ADG = (abw_final - abw_initial) / number_of_day;

			results = new Object[] {
				ADG
			};
			
		} else if ("freeammonia".equals(calculator)) {

			EditText toxicityField = outputFields.get(1);
			
			// The toxicity field (output 1) is reset to black before parsing, so a failed parse
			// does not keep the colour of the previous verdict next to N/A.
			toxicityField.setTextColor(getResources().getColor(android.R.color.black));			
			
			//get input values from inputFields
			double T = Double.parseDouble(inputFields.get(0).getText().toString());
			double pH = Double.parseDouble(inputFields.get(1).getText().toString());
			double TAN = Double.parseDouble(inputFields.get(2).getText().toString());
			
			//free ammonia is shown with 3 fraction digits
			NumberFormat formatter = NumberFormat.getNumberInstance();
			// Free ammonia is returned as a three-decimal String, so it bypasses the two-decimal
			// formatter in the click handler.
			formatter.setMinimumFractionDigits(3);
			formatter.setMaximumFractionDigits(3);
			
			//Calculate Outputs
			
			//d = 10^(.0901821 + (2729.92/(T+ 273.15)) - pH) + 1
			double d = Math.pow(10, .0901821 + (2729.92 / (T + 273.15)) - pH) + 1;
			
			//Free Amonia = TAN / d
			if (d == 0) {
				results = new Object[2];
				return results;
			}
			// Free ammonia is TAN divided by d; for example, TAN 2 mg/L with d = 10 gives 0.2.
			double free_ammonia = TAN / d;

			String toxicity;
			// Bands: below 0.1 is Negligible, 0.1 up to and including 1 is Sub-lethal, and above 1
			// is Lethal, so the 0.2 from the example is Sub-lethal.
			int color;
			//If free amonia < 0.1 Then 
			if (free_ammonia < 0.1) {
				//Toxicity = "Negligible"
				toxicity = "Negligible";
				color = getResources().getColor(R.color.toxicity_negligible);
			} else if (free_ammonia <= 1) {
				//sub-lethal
				toxicity = "Sub-lethal";
				color = getResources().getColor(R.color.toxicity_sublethal);
			} else {
				//Lethal
				toxicity = "Lethal";
				color = getResources().getColor(R.color.toxicity_lethal);
			}
			// The colour is applied to the field directly because results carry only text.
			toxicityField.setTextColor(color);

			

			results = new Object[] {
				formatter.format(free_ammonia),
				toxicity
			};
			
		} else if ("np".equals(calculator)) {
			
			//reset the text size of the dominant phytoplankton field; longer texts get a smaller size below
			outputFields.get(2).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			
			//get input values from inputFields
			double tan = Double.parseDouble(inputFields.get(0).getText().toString());
			double nitrates = Double.parseDouble(inputFields.get(1).getText().toString());
			double phosphates = Double.parseDouble(inputFields.get(2).getText().toString());
			
			//Calculate Outputs
			

			if (phosphates == 0) {
				results = new Object[3];
				return results;
			}
			// The N:P ratio adds both nitrogen inputs and divides by phosphates. For example, TAN
			// 2 and nitrates 28 over phosphates 1 gives 30.
			double np_ratio = (tan + nitrates) / phosphates;
			
			String dominant;
			// A ratio of 30 falls in the inclusive middle band and keeps 18 sp. Ratios below 15 or
			// above 30 choose the longer captions and shrink them to 16 sp.
			if (np_ratio < 15) {
				outputFields.get(2).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				dominant = "Blue Green Algae and Dinoflagellates";
			} else if (np_ratio <= 30) {
				dominant = "Diatoms and green algae";
			} else {
				outputFields.get(2).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				dominant = "Nitrogen fixing Blue Green Algae";
			}
			
			// The empty string goes to the hidden output field 1 and the caption to field 2. The
			// ratio is a Double, so it gets two decimals.
			results = new Object[] {
				np_ratio,
				"",
				dominant
			};
			
		} else if ("aeration_production".equals(calculator)) {
			//get input values from inputFields
			double total_harvest = Double.parseDouble(inputFields.get(0).getText().toString());
			double hp_installed = Double.parseDouble(inputFields.get(1).getText().toString());
			
			//Calculate Outputs
			

			if (hp_installed == 0) {
				// Zero installed hp makes both rows N/A.
				results = new Object[2];
				return results;
			}
			double production = total_harvest / hp_installed;

			String production_level;
			// For example, 4000 kg over 10 hp is 400 kg/hp, rated Average. Exactly 300 and exactly
			// 500 also count as Average.
			if (production < 300) {
				production_level = "Low";
			} else if (production <= 500) {
				production_level = "Average";
			} else {
				production_level = "High";
			}

			results = new Object[] {
				production,
				production_level
			};
			
		} else if ("aeration_dailyfeed".equals(calculator)) {
			//get input values from inputFields
			double total_feed = Double.parseDouble(inputFields.get(0).getText().toString());
			double doc = Double.parseDouble(inputFields.get(1).getText().toString());
			double hp_installed = Double.parseDouble(inputFields.get(2).getText().toString());
			
			//Calculate Outputs

			if (doc == 0 || hp_installed == 0) {
				results = new Object[2];
				return results;
			}
			// kg per day per hp: 15000 kg over 100 days and 10 hp gives 15, which the inclusive
			// upper bound rates Average.
			double daily_feed = total_feed / doc / hp_installed;

			String daily_feed_level;
			if (daily_feed < 12) {
				daily_feed_level = "Low";
			} else if (daily_feed <= 15) {
				daily_feed_level = "Average";
			} else {
				daily_feed_level = "High";
			}			
			
			results = new Object[] {
				daily_feed,
				daily_feed_level
			};
			
		} else if ("aerationcosts".equals(calculator)) {
			double average_daily_aeration = Double.parseDouble(inputFields.get(0).getText().toString());
			double doc = Double.parseDouble(inputFields.get(1).getText().toString());
			double hp_installed = Double.parseDouble(inputFields.get(2).getText().toString());
			double motor_efficiency = Double.parseDouble(inputFields.get(3).getText().toString());
			double cost_of_energy = Double.parseDouble(inputFields.get(4).getText().toString());

			//Calculate Outputs
			
			if (motor_efficiency == 0) {
				// Only a zero efficiency is guarded; zero hours, days, hp or price simply give 0.
				results = new Object[1];
				return results;
			}
			// Cost = hours × days × price × (0.746 × hp) ÷ (efficiency / 100). For example, 12 h,
			// 100 days, 0.1 per kWh, 10 hp and 80 give 12 × 100 × 0.1 × 7.46 ÷ 0.8 = 1119.
			double aeration_costs = (average_daily_aeration * doc * cost_of_energy * (0.746 * hp_installed))
			/ (motor_efficiency / 100);

			results = new Object[] {
				aeration_costs
			};
			
		} else if ("waterpumpingcosts".equals(calculator)) {
			double average_daily_water_pumping = Double.parseDouble(inputFields.get(0).getText().toString());
			double doc = Double.parseDouble(inputFields.get(1).getText().toString());
			double hp_installed = Double.parseDouble(inputFields.get(2).getText().toString());
			double motor_efficiency = Double.parseDouble(inputFields.get(3).getText().toString());
			double cost_of_energy = Double.parseDouble(inputFields.get(4).getText().toString());
			
			//Calculate Outputs

			if (motor_efficiency == 0) {
				results = new Object[1];
				return results;
			}
			// Same formula as aeration costs, fed with pumping hours instead of aeration hours.
			double water_pumping_costs = (average_daily_water_pumping * doc * cost_of_energy * (0.746 * hp_installed))
			/ (motor_efficiency / 100);
			
			results = new Object[] {
				water_pumping_costs
			};
			
		}

		return results;
	}
	

	//do calculator-specific view modifications and such
	private void prepareViews() {
		// Called once from onCreate after both row loops, because it indexes the view lists by
		// position.
		if ("totalbiomass".equals(calculator)) {
			//get abw field and feedingRate field
			final EditText abwField = inputFields.get(0);
			// Lets a typed ABW fill in the feeding rate from a species table when focus leaves the
			// ABW field.
			abwField.setOnFocusChangeListener(new AbwFocusChangeListener());

		} else if ("np".equals(calculator)) { //the dominant phytoplankton text is shown in output field 2, under a wide label 1
			
			//hide output field 1
			outputFields.get(1).setVisibility(View.GONE);
			
			// Zero width with weight 1 lets label 1 take the space freed by the hidden field, with
			// the same 5-unit left margin as the other labels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			params.leftMargin = (int) (5 * getResources().getDisplayMetrics().density);
			outputLabels.get(1).setLayoutParams(params);

			//hide label and unit 2
			outputLabels.get(2).setVisibility(View.GONE);
			// With label and unit hidden, the caption field in row 2 spans the row apart from the
			// info icon slot.
			outputUnitLabels.get(2).setVisibility(View.GONE);
		}
	}
	
	//to maintain the focus listener for ABW field
	private class AbwFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Acts only when focus leaves the field, so the lookup runs on the finished ABW value
			// rather than on every keystroke.
			if (!hasFocus) {
				EditText abwField = inputFields.get(0);
				EditText feedingRateField = inputFields.get(1);

				try {
					// An empty or malformed ABW throws here, and the catch below leaves the
					// feeding-rate field unchanged.
					double abw = Double.parseDouble(abwField.getText().toString());
					double feedingRate = 0;
					
					double feedingRateArray[] = null;
					double abwArray[] = null;
					
					//find the feeding rate based on the new ABW entered
					if ("P. vannamei".equals(species)) {
						// Both species use the same ABW grid in grams; only their rate tables
						// differ. Any other species leaves both arrays null and skips the lookup.
						abwArray = new double[] {
							2, 3, 4, 5, 6, 7, 8, 9,
							10, 11, 12, 13, 14, 15,
							16, 17, 18, 19, 20, 21,
							22, 23, 24, 25, 26, 27,
							28, 29, 30
						};
						feedingRateArray = new double[] {
							8, 7, 6.1, 5.5, 5.1, 4.5, 4.3, 4,
							3.7, 3.5, 3.2, 3.1, 2.9, 2.5, 2.5,
							2.4, 2.2, 2.1, 1.8, 1.8, 1.7, 1.6,
							1.5, 1.5, 1.3, 1.3, 1.3, 1.3, 1.3
						};
					} else if ("P. monodon".equals(species)) {						
						abwArray = new double[] {
							2, 3, 4, 5, 6, 7, 8, 9,
							10, 11, 12, 13, 14, 15,
							16, 17, 18, 19, 20, 21,
							22, 23, 24, 25, 26, 27,
							28, 29, 30
						};
						feedingRateArray = new double[] {
							9.5, 5.8, 6.1, 5.3, 5.1, 4.1, 4.3, 4,
							3.3, 3.5, 3.2, 3, 2.8, 2.6, 2.5, 2.3,
							2.2, 2, 2.1, 1.8, 1.6, 1.5, 1.4, 1.5,
							1.3, 1.3, 1.3, 1.3, 1.3
						};
					}
					
					if (feedingRateArray != null && abwArray != null) {
						if (feedingRateArray.length == abwArray.length) {
							// Each rate covers ABWs below the midpoint to the next grid point. ABW
							// 4.4 passes the limits 2.5 and 3.5 but is below 4.5, so index 2 is
							// used, which is 6.1 for P. vannamei. Anything below 2.5, including
							// zero or a negative value, takes the first entry.
							for (int i = 0; i < feedingRateArray.length - 1; i ++) {
								double abwLimit = (abwArray[i] + abwArray[i + 1]) / 2;
								if (abw < abwLimit) {
									feedingRate = feedingRateArray[i];
									break;
								}
							}
							// Reaching here without a break means ABW is at or above the last
							// midpoint, 29.5, so the last rate applies. The zero test works
							// because no table entry is zero.
							if (feedingRate == 0) {
								feedingRate = feedingRateArray[feedingRateArray.length - 1];
							}
						} else {
							Log.e("CalculatorSheetActivity", "feedingRateArray.length = " + feedingRateArray.length + ", abwArray.length=" + abwArray.length);
						}
					}

					//and poke them into the feedingRate field
					if (feedingRate != 0) {
						// Replaces whatever rate the user typed, written through String.valueOf,
						// for example "6.1".
						feedingRateField.setText(String.valueOf(feedingRate));
					}
					
				} catch (NumberFormatException e) {
					//an invalid abw is ignored here, it will be discovered at calculation time
				}
			}
		}
	}
	
	
	/*  shows the info dialog for the info name stored in the tapped button's tag
	 */
	private class InfoButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View button) {
			// The tag was set from the row's info name in onCreate. currentInfoName must be
			// assigned before showDialog, because onCreateDialog reads it when an id is first
			// seen. The id is the name's hashCode, so a given name always maps to the same cached
			// dialog.
			String infoName = (String) button.getTag();


			//store it to currentInfoName
			currentInfoName = infoName;
			
			//show a dialog based on its name from onCreateDialog()
			showDialog(infoName.hashCode());
			
		}
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Runs before every showing, including reuse of a cached dialog, so each opening starts at
		// the top of the page rather than where the last reading stopped.
		WebView webView = (WebView) dialog.findViewById(R.id.webView);
		webView.scrollTo(0, 0);
	}
	
	// info dialog
	// built once per dialog id; afterwards the same dialog is shown again.
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		try {
			// Inflated with no parent because the builder's setView provides the dialog's
			// container.
			View alertDialogView= LayoutInflater.from(this).inflate(R.layout.calc_infodialog, null);  
			WebView webView = (WebView) alertDialogView.findViewById(R.id.webView);
			// A transparent WebView lets the dialog's own background show behind the page.
			webView.setBackgroundColor(Color.TRANSPARENT);
			// The page comes from currentInfoName at creation time, so "abw" loads abw.html from
			// the app's assets folder.
			webView.loadUrl("file:///android_asset/" + currentInfoName + ".html");

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			
			alertDialogBuilder.setCancelable(true);
			alertDialogBuilder.setView(alertDialogView);
			// The dismiss button cancels the dialog, the same result as back or any other cancel
			// that setCancelable(true) allows.
			alertDialogBuilder.setPositiveButton(R.string.dismiss, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			
			dialog = alertDialogBuilder.create();
			
		} catch (Exception e) {
		}
		
		// Any exception while inflating or building leaves dialog null, and that null is what gets
		// returned.
		return dialog;
	}

}
