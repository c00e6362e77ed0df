/*
 * Holds the running sum and number of ratings for one rating group. getAverage divides the two and
 * returns 0 when count is not positive, so an empty group never divides by zero.
 */
package com.obvavik.sln_core.user;

/**
 * Storage for an aggregated rating group.
 */
public class RatingGroupItem
{
	public float total;
	public int count;
		
	public RatingGroupItem()
	{
		set(0.0f, 0);
	}
	public RatingGroupItem(float t, int c)
	{
		set(t, c);
	}
	
	/**
	 * Copies both fields, so later changes to the source do not affect this item.
	 */
	public RatingGroupItem(RatingGroupItem anInst)
	{
		total = anInst.total;
		count = anInst.count;
	}
	
	public void set(float t, int c)
	{
		total = t;
		count = c;
	}
	
	public float getAverage()
	{
		return (count > 0) ? total/count : 0.0f;
	}
}
