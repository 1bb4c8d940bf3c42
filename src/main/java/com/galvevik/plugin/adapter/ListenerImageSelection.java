/*
 * Declares one method that returns a List of Integer values.
 */
package com.galvevik.plugin.adapter;

import java.util.List;

public interface ListenerImageSelection {

    List<Integer> getCursorImagesSelection();
}
