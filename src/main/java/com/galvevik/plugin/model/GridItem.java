package com.galvevik.plugin.model;

/**
 * One row of the gallery grid: a bucket header or an image, with the position of its section's
 * header and the section manager that lays it out.
 */
public class GridItem {

	public boolean isHeader;
	public int sectionFirstPosition;
	public int sectionManager;
}
