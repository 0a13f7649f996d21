/*
 * Drives the calculator screens under Robolectric. The species list leads to a calculator list,
 * sometimes a second list, and then a sheet built from the species and calculator extras. Helpers
 * build a sheet directly, type values into its inputs, press the view that follows the input rows
 * and join the outputs with "|", so one string asserts every output. Tests cover worked examples,
 * N/A on zero or blank divisors, band edges of the status outputs, feeding-rate fill on focus
 * loss, a help dialog across recreation, and field values across recreation.
 */
package com.welredex.blueaqua.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
	/**
	 * Clicks a row the way a user would, passing the row view from the adapter, and returns the
	 * intent that click started, or null if it started none.
	 */
	private static Intent clickRow(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * setup runs create, start and resume, so the controller's activity is ready for typing and
	 * clicks.
	 */
	private static ActivityController<CalculatorSheetActivity> sheet(String calculator, String species) {
		return Robolectric.buildActivity(CalculatorSheetActivity.class, new Intent().putExtra("species", species)
				.putExtra("calculator", calculator).putExtra("calculatorName", calculator)).setup();
	}

	/** Fills the inputs, presses Calculate and returns the outputs' texts. */
	private static String calculate(CalculatorSheetActivity sheet, String... inputs) {
		for (int i = 0; i < inputs.length; i++) {
			sheet.inputFields.get(i).setText(inputs[i]);
		}
		((android.view.ViewGroup) sheet.inputFields.get(0).getParent().getParent()).getChildAt(inputs.length).performClick();
		StringBuilder out = new StringBuilder();
		for (EditText field : sheet.outputFields) {
			// A separator goes before an output only once the text is non-empty, so a blank middle
			// output shows as "||" (as in the np example), while a blank first output leaves no
			// mark.
			out.append(out.length() > 0 ? "|" : "").append(field.getText());
		}
		return out.toString();
	}

	private static String calculate(String calculator, String... inputs) {
		// Checks that don't depend on species all use P. vannamei.
		return calculate(sheet(calculator, "P. vannamei").get(), inputs);
	}

	@Test
	public void speciesListLeadsThroughCalculatorListsToSheet() {
		Activity species = Robolectric.buildActivity(CalculatorSpeciesSelectActivity.class).setup().get();
		// The list has two species; row 1, the second one, is carried through the rest of the
		// flow.
		assertEquals(2, ((ListView) species.findViewById(R.id.speciesListView)).getCount());
		Intent select = clickRow(species, R.id.speciesListView, 1);
		assertEquals("P. monodon", select.getStringExtra("species"));

		Activity calculators = Robolectric.buildActivity(CalculatorSelectActivity.class, select).setup().get();
		// Nine calculators for that species; row 6 opens a domain sub-list rather than a sheet, so
		// the same activity class is built again from that intent.
		assertEquals(9, ((ListView) calculators.findViewById(R.id.calculatorListView)).getCount());
		Intent aeration = clickRow(calculators, R.id.calculatorListView, 6);
		assertEquals("aerationperformance", aeration.getStringExtra("domain"));

		Activity subList = Robolectric.buildActivity(CalculatorSelectActivity.class, aeration).setup().get();
		Intent sheetIntent = clickRow(subList, R.id.calculatorListView, 1);
		// Row 1 of the aeration sub-list opens the daily-feed aeration sheet, and the species
		// extra comes through both list levels unchanged.
		assertEquals(CalculatorSheetActivity.class.getName(), sheetIntent.getComponent().getClassName());
		assertEquals("aeration_dailyfeed", sheetIntent.getStringExtra("calculator"));
		assertEquals("P. monodon", sheetIntent.getStringExtra("species"));

		CalculatorSheetActivity sheet = Robolectric.buildActivity(CalculatorSheetActivity.class, sheetIntent).setup().get();
		assertEquals("Blue Aqua - Daily Feed (kg)/hp", sheet.getTitle());
		// Labels are 18sp, so their pixel size is 18 times scaledDensity, compared within 0.01.
		assertEquals(18 * sheet.getResources().getDisplayMetrics().scaledDensity, sheet.inputLabels.get(0).getTextSize(), 0.01);
		assertEquals("15.00|Average", calculate(sheet, "13500", "90", "10"));
	}

	@Test
	public void eachCalculatorComputesWorkedExample() {
		// Each line pairs one calculator's inputs with its expected outputs; formats differ per
		// output, such as 1,000 with grouping and no decimals, 50.00 with two decimals and 0.065
		// with three.
		assertEquals("1,000|50.00|1.50", calculate("totalbiomass", "20", "3", "100000", "30", "1500"));
		assertEquals("50.00", calculate("sr", "1000", "100000", "20"));
		assertEquals("30.00", calculate("dailyfeed", "100000", "3", "20", "50"));
		assertEquals("0.50", calculate("adg", "2", "12", "20"));
		assertEquals("0.065|Negligible", calculate("freeammonia", "28", "8", "1"));
		assertEquals("15.00||Diatoms and green algae", calculate("np", "3", "27", "2"));
		assertEquals("400.00|Average", calculate("aeration_production", "4000", "10"));
		assertEquals("15.00|Average", calculate("aeration_dailyfeed", "13500", "90", "10"));
		assertEquals("1,119.00", calculate("aerationcosts", "12", "100", "10", "80", "0.1"));
		// Both cost calculators give the same result for the same inputs.
		assertEquals("1,119.00", calculate("waterpumpingcosts", "12", "100", "10", "80", "0.1"));
	}

	@Test
	public void zeroDivisorsGiveNotAvailable() {
		// A zero divisor shows N/A instead of Infinity or NaN; here a zero second input makes all
		// three outputs N/A.
		assertEquals("N/A|N/A|N/A", calculate("totalbiomass", "20", "0", "100000", "30", "1500"));
		// With the first and fourth inputs zero, the first output is a plain 0 while the others
		// are N/A, so each output is judged on its own divisor.
		assertEquals("0|N/A|N/A", calculate("totalbiomass", "0", "3", "100000", "0", "1500"));
		assertEquals("N/A", calculate("sr", "1000", "100000", "0"));
		assertEquals("N/A", calculate("adg", "2", "12", "0"));
		assertEquals("N/A|N/A|N/A", calculate("np", "3", "27", "0"));
		assertEquals("N/A|N/A", calculate("aeration_production", "4000", "0"));
		assertEquals("N/A|N/A", calculate("aeration_dailyfeed", "13500", "0", "10"));
		assertEquals("N/A", calculate("aerationcosts", "12", "100", "10", "0", "0.1"));
		assertEquals("N/A", calculate("waterpumpingcosts", "12", "100", "10", "0", "0.1"));
		// A blank input also gives N/A instead of an error.
		assertEquals("N/A", calculate("adg", "2", "", "20"));
	}

	@Test
	public void toxicityAndLevelBandsAtTheirEdges() {
		// With this pH the divisor is exactly 2, so free ammonia is half of TAN.
		String pH = String.valueOf(.0901821 + (2729.92 / (25 + 273.15)));
		// One sheet serves several calculations, so each calculate call overwrites the previous
		// inputs and outputs.
		CalculatorSheetActivity ammonia = sheet("freeammonia", "P. vannamei").get();
		// TAN 0.19 gives 0.095 free ammonia, under 0.1, so the status is negligible.
		assertEquals("0.095|Negligible", calculate(ammonia, "25", pH, "0.19"));
		// The status text is colored by band, and each band's color resource is checked.
		assertEquals(ammonia.getResources().getColor(R.color.toxicity_negligible), ammonia.outputFields.get(1).getCurrentTextColor());
		// Exactly 0.100 is already sub-lethal, and 1.000 from TAN 2 still is; only 2.000001,
		// giving just over 1, turns lethal.
		assertEquals("0.100|Sub-lethal", calculate(ammonia, "25", pH, "0.2"));
		assertEquals("1.000|Sub-lethal", calculate(ammonia, "25", pH, "2"));
		assertEquals(ammonia.getResources().getColor(R.color.toxicity_sublethal), ammonia.outputFields.get(1).getCurrentTextColor());
		assertEquals("1.000|Lethal", calculate(ammonia, "25", pH, "2.000001"));
		assertEquals(ammonia.getResources().getColor(R.color.toxicity_lethal), ammonia.outputFields.get(1).getCurrentTextColor());

		// Each row names a calculator, the value fed to it and the expected band; values sit just
		// below, on and just above each edge, such as 14.99, 15, 30 and 30.01 for np, which shows
		// both edges belong to the middle band.
		String[][] bands = { { "np", "14.99", "Blue Green Algae and Dinoflagellates" }, { "np", "15", "Diatoms and green algae" },
				{ "np", "30", "Diatoms and green algae" }, { "np", "30.01", "Nitrogen fixing Blue Green Algae" },
				{ "aeration_production", "299.99", "Low" }, { "aeration_production", "300", "Average" },
				{ "aeration_production", "500", "Average" }, { "aeration_production", "500.01", "High" },
				{ "aeration_dailyfeed", "11.99", "Low" }, { "aeration_dailyfeed", "12", "Average" },
				{ "aeration_dailyfeed", "15", "Average" }, { "aeration_dailyfeed", "15.01", "High" } };
		for (String[] band : bands) {
			// The calculators take different numbers of inputs, so band[1] goes first and the rest
			// are fixed 0 or 1 values; the count must match for calculate to press the right view.
			String out = "np".equals(band[0]) ? calculate("np", band[1], "0", "1")
					: "aeration_production".equals(band[0]) ? calculate(band[0], band[1], "1") : calculate(band[0], band[1], "1", "1");
			// Only the trailing band label is checked, and the failure message shows the whole
			// output.
			assertTrue(band[0] + " " + band[1] + ": " + out, out.endsWith("|" + band[2]));
		}
	}

	/**
	 * Clears the feeding-rate field, types the weight and calls the weight field's focus-loss
	 * listener directly, then returns whatever ended up in the feeding-rate field.
	 */
	private static String feedingRateFor(String species, String abw) {
		CalculatorSheetActivity sheet = sheet("totalbiomass", species).get();
		EditText abwField = sheet.inputFields.get(0);
		sheet.inputFields.get(1).setText("");
		abwField.setText(abw);
		abwField.getOnFocusChangeListener().onFocusChange(abwField, false);
		return sheet.inputFields.get(1).getText().toString();
	}

	@Test
	public void abwFillsFeedingRateFromNearestTableWeight() {
		// 4.4 and 4.5 give different rates, so the switch between neighboring table weights lies
		// between them; each species has its own table, and an unknown species or an unparsable
		// weight leaves the field empty.
		assertEquals("8.0", feedingRateFor("P. vannamei", "0"));
		assertEquals("6.1", feedingRateFor("P. vannamei", "4.4"));
		assertEquals("5.5", feedingRateFor("P. vannamei", "4.5"));
		assertEquals("1.3", feedingRateFor("P. vannamei", "40"));
		assertEquals("9.5", feedingRateFor("P. monodon", "2"));
		assertEquals("5.8", feedingRateFor("P. monodon", "3"));
		assertEquals("", feedingRateFor("Other", "3"));
		assertEquals("", feedingRateFor("P. vannamei", "abc"));
	}

	@Test
	public void infoButtonOpensItsHelpPage() throws Exception {
		// The info button is the first child of the row that holds the fourth label, and its tag
		// names the help page.
		ActivityController<CalculatorSheetActivity> controller = sheet("aerationcosts", "P. vannamei");
		CalculatorSheetActivity sheet = controller.get();
		android.view.View info = ((android.view.ViewGroup) sheet.inputLabels.get(3).getParent()).getChildAt(0);
		assertEquals("motor_efficiency", info.getTag());
		// Robolectric's showDialog skips the dialog's onCreate, which Android runs before
		// onPrepareDialog, so the dialog is built and shown here the way Android does.
		sheet.currentInfoName = (String) info.getTag();
		// The dialog id is the hashCode of the help name, the same id the saved dialog state below
		// uses.
		Dialog dialog = sheet.onCreateDialog(sheet.currentInfoName.hashCode());
		dialog.show();
		sheet.onPrepareDialog(sheet.currentInfoName.hashCode(), dialog);
		assertEquals("file:///android_asset/motor_efficiency.html",
				shadowOf((WebView) dialog.findViewById(R.id.webView)).getLastLoadedUrl());
		// Also checks that the asset exists and contains the page's heading text.
		assertTrue(new String(sheet.getAssets().open("motor_efficiency.html").readAllBytes()).contains("Motor efficiency"));

		// On rotation Android rebuilds the open dialog from the saved state; Robolectric's showDialog
		// records none, so the state is written here the way Android's saveManagedDialogs writes it.
		int id = sheet.currentInfoName.hashCode();
		Bundle state = new Bundle(), dialogs = new Bundle(), showing = new Bundle();
		showing.putBoolean("android:dialogShowing", true);
		showing.putBundle("android:dialogHierarchy", new Bundle());
		dialogs.putIntArray("android:savedDialogIds", new int[] {id});
		dialogs.putBundle("android:dialog_" + id, showing);
		controller.saveInstanceState(state);
		// The activity's own state is saved first, then the dialog bundle is added under the key
		// Activity reads on restore, and a new sheet is set up from that state.
		state.putBundle("android:savedDialogs", dialogs);
		Robolectric.buildActivity(CalculatorSheetActivity.class, controller.getIntent()).setup(state);
		// The dialog rebuilt on restore shows the same help page that was open before.
		assertEquals("file:///android_asset/motor_efficiency.html",
				shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void fieldsSurviveRecreation() {
		// recreate saves state, destroys the activity and builds a new one; both a typed input and
		// a computed output come back.
		ActivityController<CalculatorSheetActivity> controller = sheet("adg", "P. vannamei");
		calculate(controller.get(), "2", "12", "20");
		CalculatorSheetActivity recreated = controller.recreate().get();
		assertEquals("12", recreated.inputFields.get(1).getText().toString());
		assertEquals("0.50", recreated.outputFields.get(0).getText().toString());
	}
}
