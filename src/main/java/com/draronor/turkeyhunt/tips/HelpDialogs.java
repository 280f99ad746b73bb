/*
 * Builds the help overlays for six screens, each reading two flags from the default preferences:
 * the screen's own key and the shared "help_status". A dialog is built when either flag is true;
 * otherwise the method returns null, so callers must check for null and call show() themselves.
 * The Done button records the checkbox: checked clears both the screen's key and "help_status",
 * unchecked writes the screen's key back as true. SplashScreen seeds all these keys true on first
 * run, which is what lets the dialogs appear at all.
 */
package com.draronor.turkeyhunt.tips;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draronor.turkeyhunt.R;

/**
 * Holds only static factories. All six share the same flag check and Done handling and differ only
 * in the key, the string resource and, for home, the layout and inline images.
 */
public class HelpDialogs {

	/**
	 * Worked case: on first run both keys are true, so a dialog is returned. Pressing Done with
	 * the box checked sets help_status_home and help_status to false, and the next call returns
	 * null. With the box unchecked the dialog comes back next time.
	 */
	public static Dialog getHome(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);

		// The editor is created here but committed only inside the Done listener, once the user's
		// choice is known.
		final Editor editor = prefs.edit();

		boolean status = prefs.getBoolean("help_status_home", false);
		boolean statusParent = prefs.getBoolean("help_status", false);

		// Either flag is enough. So if another screen's dialog clears help_status, this one still
		// shows while help_status_home is true.
		if ((status == true) || (statusParent == true)) {

			final Dialog dialog = new Dialog(ctx,
					android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.help_dialog_large);
			dialog.setTitle("");
			// Dismissing with Back skips the Done listener. Nothing is committed, and the dialog
			// is built again on the next call.
			dialog.setCancelable(true);

			TextView tvHelpText = (TextView) dialog
					.findViewById(R.id.tvHelpText);
		     // Unlike the others, the home dialog uses the large layout and embeds three drawables
		     // in its text.
		     ImageSpan syncImg = new ImageSpan(ctx, R.drawable.pop_up_sync);
		     ImageSpan offlineImg = new ImageSpan(ctx, R.drawable.pop_up_offline);
		     ImageSpan onlineImg = new ImageSpan(ctx, R.drawable.pop_up_online);

	        SpannableString text = new SpannableString(ctx.getResources().getString(R.string.help_main_screen));      

	        // Each span covers one character at a fixed index of help_main_screen: sync at
	        // [185,186), online at [291,292) and offline at [293,294). These indices must match
	        // the string's text, and an index past its end makes setSpan throw
	        // IndexOutOfBoundsException.
	        text.setSpan(syncImg, 185, 186, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        text.setSpan(onlineImg, 291, 292, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        text.setSpan(offlineImg, 293, 294, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        
	        tvHelpText.setText(text, TextView.BufferType.SPANNABLE);

			final CheckBox userCheck = (CheckBox) dialog
					.findViewById(R.id.checkbox);
			Button done = (Button) dialog.findViewById(R.id.btnOK);

			done.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Checked means stop showing, and also clearing help_status means the shared
					// flag no longer forces any screen's dialog. Unchecked writes only
					// help_status_home back as true and leaves help_status as it was.
					if (userCheck.isChecked() == true) {
						editor.putBoolean("help_status_home", false);
						editor.putBoolean("help_status", false);
					} else {
						editor.putBoolean("help_status_home", true);
					}
					editor.commit();
					dialog.dismiss();
				}
			});
			return dialog;
		} else {
			// Null tells the caller that no help is due for this screen.
			return null;
		}
	}

	/**
	 * Same flag logic as getHome, keyed on help_status_map, using the plain help_dialog layout
	 * with no inline images.
	 */
	public static Dialog getMap(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);

		final Editor editor = prefs.edit();

		boolean status = prefs.getBoolean("help_status_map", false);
		boolean statusParent = prefs.getBoolean("help_status", false);

		if ((status == true) || (statusParent == true)) {

			final Dialog dialog = new Dialog(ctx,
					android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.help_dialog);
			dialog.setTitle("");
			dialog.setCancelable(true);

			TextView tvHelpText = (TextView) dialog
					.findViewById(R.id.tvHelpText);

	        // Wrapped as spannable but given no spans, so the text shows exactly as in the
	        // resource.
	        SpannableString text = new SpannableString(ctx.getResources().getString(R.string.help_map));      

	        tvHelpText.setText(text, TextView.BufferType.SPANNABLE);
	        
			final CheckBox userCheck = (CheckBox) dialog
					.findViewById(R.id.checkbox);
			Button done = (Button) dialog.findViewById(R.id.btnOK);

			done.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Checking the box here also clears help_status, yet screens whose own key is
					// still true keep showing their dialogs.
					if (userCheck.isChecked() == true) {
						editor.putBoolean("help_status_map", false);
						editor.putBoolean("help_status", false);
					} else {
						editor.putBoolean("help_status_map", true);
					}
					editor.commit();
					dialog.dismiss();
				}
			});
			return dialog;
		} else {
			return null;
		}
	}

	/**
	 * Filter-screen counterpart, keyed on help_status_filter.
	 */
	public static Dialog getFilter(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);

		final Editor editor = prefs.edit();

		boolean status = prefs.getBoolean("help_status_filter", false);
		boolean statusParent = prefs.getBoolean("help_status", false);

		if ((status == true) || (statusParent == true)) {

			final Dialog dialog = new Dialog(ctx,
					android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.help_dialog);
			dialog.setTitle("");
			dialog.setCancelable(true);

			TextView tvHelpText = (TextView) dialog
					.findViewById(R.id.tvHelpText);

	        SpannableString text = new SpannableString(ctx.getResources().getString(R.string.help_filter));      

	        tvHelpText.setText(text, TextView.BufferType.SPANNABLE);

			final CheckBox userCheck = (CheckBox) dialog
					.findViewById(R.id.checkbox);
			Button done = (Button) dialog.findViewById(R.id.btnOK);

			done.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Unchecked leaves help_status untouched, so an earlier true value keeps
					// forcing the other dialogs.
					if (userCheck.isChecked() == true) {
						editor.putBoolean("help_status_filter", false);
						editor.putBoolean("help_status", false);
					} else {
						editor.putBoolean("help_status_filter", true);
					}
					editor.commit();
					dialog.dismiss();
				}
			});
			return dialog;
		} else {
			return null;
		}
	}
	
	/**
	 * Measure-screen counterpart, keyed on help_status_measure.
	 */
	public static Dialog getMeasure(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);

		final Editor editor = prefs.edit();

		boolean status = prefs.getBoolean("help_status_measure", false);
		boolean statusParent = prefs.getBoolean("help_status", false);

		if ((status == true) || (statusParent == true)) {

			final Dialog dialog = new Dialog(ctx,
					android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.help_dialog);
			dialog.setTitle("");
			dialog.setCancelable(true);

			TextView tvHelpText = (TextView) dialog
					.findViewById(R.id.tvHelpText);

	        SpannableString text = new SpannableString(ctx.getResources().getString(R.string.help_measure));      

	        tvHelpText.setText(text, TextView.BufferType.SPANNABLE);

			final CheckBox userCheck = (CheckBox) dialog
					.findViewById(R.id.checkbox);
			Button done = (Button) dialog.findViewById(R.id.btnOK);

			done.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Both writes sit in one editor and reach storage together on commit.
					if (userCheck.isChecked() == true) {
						editor.putBoolean("help_status_measure", false);
						editor.putBoolean("help_status", false);
					} else {
						editor.putBoolean("help_status_measure", true);
					}
					editor.commit();
					dialog.dismiss();
				}
			});
			return dialog;
		} else {
			return null;
		}
	}
	
	/**
	 * Add-icon counterpart, keyed on help_status_addicon, which is the same key SplashScreen
	 * seeds.
	 */
	public static Dialog getAddIcon(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);

		final Editor editor = prefs.edit();

		boolean status = prefs.getBoolean("help_status_addicon", false);
		boolean statusParent = prefs.getBoolean("help_status", false);

		if ((status == true) || (statusParent == true)) {

			final Dialog dialog = new Dialog(ctx,
					android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.help_dialog);
			dialog.setTitle("");
			dialog.setCancelable(true);

			TextView tvHelpText = (TextView) dialog
					.findViewById(R.id.tvHelpText);

	        SpannableString text = new SpannableString(ctx.getResources().getString(R.string.help_addicon));      

	        tvHelpText.setText(text, TextView.BufferType.SPANNABLE);

			final CheckBox userCheck = (CheckBox) dialog
					.findViewById(R.id.checkbox);
			Button done = (Button) dialog.findViewById(R.id.btnOK);

			done.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (userCheck.isChecked() == true) {
						editor.putBoolean("help_status_addicon", false);
						editor.putBoolean("help_status", false);
					} else {
						editor.putBoolean("help_status_addicon", true);
					}
					editor.commit();
					dialog.dismiss();
				}
			});
			return dialog;
		} else {
			return null;
		}
	}
	
	/**
	 * Weather-screen counterpart, keyed on help_status_weather.
	 */
	public static Dialog getWeather(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);

		final Editor editor = prefs.edit();

		boolean status = prefs.getBoolean("help_status_weather", false);
		boolean statusParent = prefs.getBoolean("help_status", false);

		if ((status == true) || (statusParent == true)) {

			final Dialog dialog = new Dialog(ctx,
					android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.help_dialog);
			dialog.setTitle("");
			dialog.setCancelable(true);

			TextView tvHelpText = (TextView) dialog
					.findViewById(R.id.tvHelpText);

	        SpannableString text = new SpannableString(ctx.getResources().getString(R.string.help_weather));      

	        tvHelpText.setText(text, TextView.BufferType.SPANNABLE);

			final CheckBox userCheck = (CheckBox) dialog
					.findViewById(R.id.checkbox);
			Button done = (Button) dialog.findViewById(R.id.btnOK);

			done.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Example: after first run, checking here sets help_status_weather and
					// help_status to false. The other five keys are still true, so those dialogs
					// still appear until each is checked in turn.
					if (userCheck.isChecked() == true) {
						editor.putBoolean("help_status_weather", false);
						editor.putBoolean("help_status", false);
					} else {
						editor.putBoolean("help_status_weather", true);
					}
					editor.commit();
					dialog.dismiss();
				}
			});
			return dialog;
		} else {
			return null;
		}
	}
}
