package com.obvavik.common;

/**
 *  defines the elements used as part of our tree structured XML writer
 * 
 |---------------------------------------------------*/
final class XMLElement
{
	String m_name;
	boolean m_hasData;
	boolean m_hasChildren;
	boolean m_openTagOpen;	// have we not yet closed the open tag (allowing for attributes)
	
	/**
	 * A new element starts with its open tag unterminated, so attributes can still be appended.
	 */
	public XMLElement(String name)
	{
		m_name = name;
		m_hasData = false;
		m_hasChildren = false;
		m_openTagOpen = true;
	}
	
	public String getName() 
	{
		return m_name;
	}

	public boolean hasData() 
	{
		return m_hasData;
	}

	public boolean hasChildren() 
	{
		return m_hasChildren;
	}

	public boolean isOpenTagOpen()
	{
		return m_openTagOpen;
	}

	public void childAdded()
	{
		m_hasChildren = true;
	}

	public void openTagClosed() 
	{
		m_openTagOpen = false;
	}

	public void dataAdded() 
	{
		m_hasData = true;
	}

	/**
	 * "/>" is only possible while nothing has followed the tag name. Attributes share this rule,
	 * so none are accepted once data or a child exists.
	 */
	public boolean canQuickCloseTag()
	{
		return !hasData() && !hasChildren() && isOpenTagOpen();
	}

	public boolean canAddAttributes()
	{
		return canQuickCloseTag();
	}
}
