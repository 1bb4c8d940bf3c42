package com.galvevik.plugin.model;

/**
 * An image of the gallery; imageUri is its file path.
 */
public class ImageO extends GridItem {

	public String imageId;
	public String imageName;
	public String imageUri;
}
