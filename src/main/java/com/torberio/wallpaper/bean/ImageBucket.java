/*
 * Public-field group of image items with a name, a count and a selection flag.
 */
package com.torberio.wallpaper.bean;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
	public boolean selected = false;
}
