/*
 * Orders ListObject items alphabetically by name through String.compareTo, which is
 * case-sensitive.
 */
package com.elvelia.ddnext.adapter;

import com.elvelia.ddnext.model.ListObject;

import java.util.Comparator;

public class ListObjectComparator  implements  Comparator<ListObject>
{

	@Override
	public int compare(ListObject first, ListObject second)
	{
	    return first.getName().compareTo(second.getName());  
	}
}
