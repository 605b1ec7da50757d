/*
 * Holds one ad entry's id, title, subtitle, link and image address as mutable fields filled
 * through setters. AdWallAdapter reads the title or the subtitle for display.
 */
package unnamed;

public final class AdItem {
	
	private int id;
	private String title;
	/**
	 * AdWallAdapter shows this instead of the title when the HK language is active.
	 */
	private String subtitle;
	private String url;
	private String imageUrl;

	/**
	 * @param imageUrl the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
