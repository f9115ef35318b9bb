/*
 * Holds one banner as four strings set by setters; nothing here checks that type matches what data
 * contains, so readers must branch on type themselves.
 */
package com.torberio.wallpaper.bean;

/**
 * One banner of the home page; type tells what data holds (url, topic, app, text, class).
 */
public class BannerBean {
	private String pic;
	private String data;
	private String type;
	private String name;

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
