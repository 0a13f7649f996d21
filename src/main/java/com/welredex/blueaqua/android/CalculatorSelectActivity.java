/*
 * Lists calculators for the species passed in the launching intent and opens the one picked. With
 * domain "aerationperformance" it lists two aeration calculators; any other domain, or none, gives
 * the nine-entry top list. Names and aliases are parallel arrays indexed by list position. Picking
 * the "aerationperformance" entry relaunches this activity with that domain, and every other entry
 * opens CalculatorSheetActivity with the species, alias and display name.
 */
package com.welredex.blueaqua.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class CalculatorSelectActivity extends Activity {
	/**
	 * Display labels, index-aligned with calculatorAliases; the two arrays must keep the same
	 * length and order.
	 */
	private String[] calculatorNames;
	/**
	 * Keys passed on to the next screen; the entry at each position belongs to the label at the
	 * same position in calculatorNames.
	 */
	private String[] calculatorAliases;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.calculators);
		
		// The launching intent must carry extras, because getExtras() is dereferenced directly; a
		// missing "species" or "domain" just yields null.
		final String species = getIntent().getExtras().getString("species");
		final String domain = getIntent().getExtras().getString("domain");
		
		setTitle("Acme Farms - " + getResources().getString(R.string.calculator) + " - " + species);
		
		// A null or unknown domain falls through to the full nine-entry list.
		if("aerationperformance".equals(domain)) {
			calculatorNames = new String[] {
					"Production (kg)/hp",
					"Daily Feed (kg)/hp"
			};
			
			calculatorAliases = new String[] {
					"aeration_production",
					"aeration_dailyfeed"
			};
		}else {
			calculatorNames = new String[] {
					"Total Biomass/ SR/ FCR",
					"SR (%)",
					"Daily Feed (kg)",
					"ADG (g/day)",
					"Free Ammonia (mg/l)",
					"N:P Ratio",
					"Aeration Performance",
					"Aeration Costs ($)",
					"Water Pumping Costs ($)"
			};
			
			calculatorAliases = new String[] {
					"totalbiomass",
					"sr",
					"dailyfeed",
					"adg",
					"freeammonia",
					"np",
					"aerationperformance",
					"aerationcosts",
					"waterpumpingcosts"
			};
		}
		
		final ListView calculatorListView = (ListView) findViewById(R.id.calculatorListView);
		
		// getView restyles each row built by the stock layout with the app's text color list and
		// background, applying them on reused rows as well.
		calculatorListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, calculatorNames) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				
				TextView text = (TextView) view.findViewById(android.R.id.text1);
				text.setTextColor(getResources().getColorStateList(R.drawable.list_item_titlecolor));
				view.setBackgroundResource(R.drawable.list_item_bgcolor);
				
				return view;
			}
		});
		
		calculatorListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		calculatorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes both arrays. For example, position 6 gives
				// "aerationperformance", and position 3 gives "adg" with the label "ADG (g/day)".
				String calculatorAlias = calculatorAliases[position];
				String calculatorName = calculatorNames[position];
				
				if("aerationperformance".equals(calculatorAlias)) {
					// Opens a second copy of this screen limited to the aeration sub-list, keeping
					// the same species; back returns to the full list.
					Intent intent = new Intent(CalculatorSelectActivity.this, CalculatorSelectActivity.class);
					intent.putExtra("species", species);
					intent.putExtra("domain", "aerationperformance");
					startActivity(intent);
				}else {
					Intent intent = new Intent(CalculatorSelectActivity.this, CalculatorSheetActivity.class);
					intent.putExtra("species", species);
					intent.putExtra("calculator", calculatorAlias);
					intent.putExtra("calculatorName", calculatorName);
					startActivity(intent);
				}
			}
		});
	}
}
