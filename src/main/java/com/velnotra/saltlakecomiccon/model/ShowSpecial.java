/*
 * A serializable holder for a show special's name, description and image.
 */
package com.velnotra.saltlakecomiccon.model;

import java.io.Serializable;

public class ShowSpecial implements Serializable
{
	public String name;
	public String description;
	public String image;
	
	public ShowSpecial()
	{
		
	}
}
