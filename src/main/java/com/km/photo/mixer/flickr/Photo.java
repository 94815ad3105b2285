/*
 * Holds one search result. The title and the two image addresses are set in the constructor, while
 * id and owner stay null until setId and setOwner are called.
 */
package com.km.photo.mixer.flickr;

public class Photo
{
	private String title;

	private String thumbnailUrl;

	private String fullUrl;

	private String owner;

	private String id;

	public Photo(String title, String thumbnailUrl, String full)
	{
		this.thumbnailUrl = thumbnailUrl;
		this.title = title;
		this.fullUrl = full;
	}

	public String getId()
	{
		return id;
	}

	public String getOwner()
	{
		return owner;
	}

	public String getFullUrl()
	{
		return fullUrl;
	}

	public String getThumbnailUrl()
	{
		return thumbnailUrl;
	}

	public String getTitle()
	{
		return title;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}
}
