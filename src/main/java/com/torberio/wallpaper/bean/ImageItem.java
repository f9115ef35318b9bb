/*
 * Serializable record of one image's id, thumbnail path, source path and selection flag, with an
 * explicit serialVersionUID.
 */
package com.torberio.wallpaper.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

	private static final long serialVersionUID = -7188270558443739436L;
	public String imageId;
	public String thumbnailPath;
	public String sourcePath;
	public boolean isSelected = false;

}
