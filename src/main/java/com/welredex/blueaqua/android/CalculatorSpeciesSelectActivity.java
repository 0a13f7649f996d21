/*
 * Lists the species names from a string array resource; tapping a row starts
 * CalculatorSelectActivity with that row's name in the species extra. The array is read once in
 * onCreate and captured by the click listener, so list positions map straight onto array indices.
 */
package com.welredex.blueaqua.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the species of R.array.species; a species opens the calculator list for it.
 */
public class CalculatorSpeciesSelectActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.species);

		setTitle("Acme Farms - " + getResources().getString(R.string.calculator));

		final String[] species = getResources().getStringArray(R.array.species);

		ListView speciesListView = (ListView) findViewById(R.id.speciesListView);
		speciesListView.setAdapter(new ArrayAdapter<String>(this, R.layout.species_textview, species));
		speciesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CalculatorSpeciesSelectActivity.this, CalculatorSelectActivity.class);
				// position indexes the same array the adapter shows, so the extra equals the
				// tapped row's text.
				intent.putExtra("species", species[position]);
				startActivity(intent);
			}
		});
	}
}
