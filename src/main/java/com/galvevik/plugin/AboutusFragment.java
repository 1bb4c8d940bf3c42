/*
 * Shows a static about page by inflating a layout and filling its TextView with an HTML string
 * resource, parsed in onActivityCreated once the view exists; inline images come from drawable
 * resources and other tags go through HTMLTagHandler.
 */
package com.galvevik.plugin;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drawchat.plugin.main.R;
import com.galvevik.plugin.utils.HTMLTagHandler;

/**
 * Fragment to show about us information 
 * Uses {@link HTMLTagHandler} to render the HTML text
 */
public class AboutusFragment extends Fragment {

	public static final String TAG = "AboutusFragment";

	/**
	 * The bundle is attached as fragment arguments, so the framework keeps it when it re-creates
	 * the fragment.
	 */
	public static AboutusFragment getInstance(Bundle bundle) {	
		AboutusFragment fragment = new AboutusFragment();
		fragment.setArguments(bundle);	
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_about_us, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TextView txtAbout = (TextView) getView().findViewById(R.id.aboutus);	

		String aboutText = getString(R.string.txt_about_us);
		txtAbout.setText(Html.fromHtml(aboutText, new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// An img tag's src is treated as a drawable resource name in the activity's
				// package, so src="logo" loads R.drawable.logo.
				Drawable d = getResources().getDrawable(
						getResources().getIdentifier(source, "drawable", getActivity().getPackageName()));
				try {
					// Html only draws an image whose bounds are set, so they are set to the
					// drawable's natural size; a NullPointerException here is logged and the
					// drawable is returned as is.
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				return d;
			}
		}, new HTMLTagHandler()));
		// Without a LinkMovementMethod the anchors in the HTML would show but not respond to taps.
		txtAbout.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
