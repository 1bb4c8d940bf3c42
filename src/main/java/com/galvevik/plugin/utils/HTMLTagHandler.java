package com.galvevik.plugin.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Handles the tags that Html.fromHtml leaves to its caller: list items start a new bulleted line
 * and a list ends with a line break.
 */
public class HTMLTagHandler implements Html.TagHandler {

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (tag.equalsIgnoreCase("li") && opening) {
			output.append("\n\u2022 ");
		} else if ((tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) && !opening) {
			output.append("\n");
		}
	}
}
