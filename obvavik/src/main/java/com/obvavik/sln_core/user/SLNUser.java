/*
 * Keeps one user's profile and persists it as XML in the app's private "user" directory. The
 * profile holds version strings and sizes for the EULA, classifier and rating data, an auto-flash
 * preference, per-group rating sums and an achievement. Setters set a dirty flag, and saveUser
 * writes the file only when that flag is set, clearing it on success. addRating adds to the
 * matching group and recomputes the achievement through AchievementManager, calling the listener
 * when the level or sub-level changes. loadUser feeds the file to a SAX handler that first resets
 * the achievement and ratings, then copies attributes into the fields.
 */
package com.obvavik.sln_core.user;

import android.content.Context;

import com.obvavik.common.StreamHelper;
import com.obvavik.common.XMLSerializer;
import com.obvavik.sln_core.common.BinaryFlagHelper;
import com.obvavik.sln_core.common.Env.enumRatingGroup;
import com.obvavik.sln_core.conv.XMLHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Cannonical object for user storage and display.
 */
public class SLNUser
{		
    /**
     * Called through notifyAchievementChanged when a recomputation changes the level or sub-level.
     */
    public interface AchievementListener
    {
    	public void onAchievement();
    }
    
    /**
     * m_state is a set of bit flags recording which tags are open. Data is read only from
     * user_profile directly inside user_doc, and from user_preferences or rating_group directly
     * inside that profile.
     */
    private DefaultHandler m_xmlHandler = new DefaultHandler()
    {
    	private static final int FLAG_UNKNOWN = 0x00000000;
    	private static final int FLAG_STARTED = 0x00000001;
    	private static final int FLAG_DOCUMENT_TAG = 0x00000002;
    	private static final int FLAG_USER_TAG = 0x00000004;
    	private static final int FLAG_RATING_GROUP_TAG = 0x00000008;
    	private static final int FLAG_USER_PREFS_TAG = 0x00000010;
    	
    	private int m_state = FLAG_UNKNOWN;
    	
    	private void setStarted(boolean bStarted)
    	{
    		if (bStarted)
    			m_state = BinaryFlagHelper.addFlag(m_state, FLAG_STARTED);
    		else
    			m_state = BinaryFlagHelper.removeFlag(m_state, FLAG_STARTED);    		
    	}
    	
    	private void setDocumentTagStarted(boolean bStarted)
    	{
    		if (bStarted)
    			m_state = BinaryFlagHelper.addFlag(m_state, FLAG_DOCUMENT_TAG);
    		else
    			m_state = BinaryFlagHelper.removeFlag(m_state, FLAG_DOCUMENT_TAG);    		
    	}
    	
    	private void setUserStarted(boolean bStarted)
    	{
    		if (bStarted)
    			m_state = BinaryFlagHelper.addFlag(m_state, FLAG_USER_TAG);
    		else
    			m_state = BinaryFlagHelper.removeFlag(m_state, FLAG_USER_TAG); 
    	}
    	
    	private void setUserPrefsStarted(boolean bStarted)
    	{
    		if (bStarted)
    			m_state = BinaryFlagHelper.addFlag(m_state, FLAG_USER_PREFS_TAG);
    		else
    			m_state = BinaryFlagHelper.removeFlag(m_state, FLAG_USER_PREFS_TAG); 
    	}
    	
    	private void setRatingGroupStarted(boolean bStarted)
    	{
    		if (bStarted)
    			m_state = BinaryFlagHelper.addFlag(m_state, FLAG_RATING_GROUP_TAG);
    		else
    			m_state = BinaryFlagHelper.removeFlag(m_state, FLAG_RATING_GROUP_TAG); 
    	}
    	
    	private boolean hasStarted()
    	{
    		return BinaryFlagHelper.hasFlag(m_state, FLAG_STARTED);
    	}
    	
    	private boolean hasDocumentTagStarted()
    	{
    		return BinaryFlagHelper.hasFlag(m_state, FLAG_DOCUMENT_TAG);
    	}
    	
    	private boolean hasUserStarted()
    	{
    		return BinaryFlagHelper.hasFlag(m_state, FLAG_USER_TAG);
    	}
    	
    	private boolean hasUserPrefsStarted()
    	{
    		return BinaryFlagHelper.hasFlag(m_state, FLAG_USER_PREFS_TAG);
    	}
    	
    	private boolean hasRatingGroupStarted()
    	{
    		return BinaryFlagHelper.hasFlag(m_state, FLAG_RATING_GROUP_TAG);
    	}
    	
    	private boolean canStartUserTag()
    	{
    		// Refuses a user_profile while another is still open, so a nested profile's attributes
    		// are ignored.
    		return this.hasStarted() && this.hasDocumentTagStarted() && !this.hasUserStarted();
    	}
    	
    	private boolean canStartUserChildTag()
    	{
    		// A child is accepted only when no other child is open, so a rating_group nested
    		// inside user_preferences is skipped.
    		return this.hasStarted() && this.hasDocumentTagStarted() && this.hasUserStarted()
    					&& !this.hasUserPrefsStarted() && !this.hasRatingGroupStarted();
    	}
    	    	
        @Override
        public void startDocument()
        {
        	// Resetting here zeroes every rating group and the achievement, so groups missing from
        	// the file read as zero and the user is marked dirty. Version strings and auto-flash
        	// are not reset, so they keep their old values when the file omits them.
        	SLNUser.this.clearUser();
        	this.setStarted(true);
        }
        
        @Override
        public void endDocument()
        {
        	this.setStarted(false);
        	// Clears every flag, including those of tags that were never closed, so the next parse
        	// starts from a clean state.
        	m_state = FLAG_UNKNOWN;
        }
               
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attrs)
        {
        	final String itemName = XMLHelper.getElemName(uri, localName, qName);
        	// user_doc is accepted in any state, with no check of the other flags.
        	if (itemName.equalsIgnoreCase("user_doc"))
        	{
        		this.setDocumentTagStarted(true);
        	}
        	else if (this.canStartUserTag() && itemName.equalsIgnoreCase("user_profile"))
        	{
        		for (int i = 0; i < attrs.getLength(); ++i)
        		{
        			final String attrName = XMLHelper.getElemName(attrs.getURI(i), attrs.getLocalName(i), attrs.getQName(i));
        			if (attrName.equalsIgnoreCase("eula-version"))
        				m_eulaVersion = attrs.getValue(i);
        			else if (attrName.equalsIgnoreCase("classifier-version"))
        				m_classifierVersion = attrs.getValue(i);
        			else if (attrName.equalsIgnoreCase("classifier-size"))
        				m_classifierSize = XMLHelper.parseLong(attrs.getValue(i), 0L);
        			else if (attrName.equalsIgnoreCase("rating-version"))
        				m_ratingVersion = attrs.getValue(i);
        			else if (attrName.equalsIgnoreCase("rating-size"))
        				m_ratingSize = XMLHelper.parseLong(attrs.getValue(i), 0L);
        		}
        		
        		this.setUserStarted(true);
        	}
        	else if (this.canStartUserChildTag() && itemName.equalsIgnoreCase("user_preferences"))
        	{
        		for (int i = 0; i < attrs.getLength(); ++i)
        		{        			
        			final String attrName = XMLHelper.getElemName(attrs.getURI(i), attrs.getLocalName(i), attrs.getQName(i));
        			if (attrName.equalsIgnoreCase("auto-flash"))
        			{
        				// Only the first auto-flash attribute is read. Boolean.parseBoolean yields
        				// true only for "true" in any case, and any other text gives false.
        				m_bAutoFlashOn = Boolean.parseBoolean(attrs.getValue(i));
        				break;
        			}
        		}
        		
        		this.setUserPrefsStarted(true);
        	}
        	else if (this.canStartUserChildTag() && itemName.equalsIgnoreCase("rating_group"))
        	{
        		// These defaults remain whenever the total or count attribute is absent.
        		enumRatingGroup type = null;
        		float total = 0.0f;
        		int count = 0;
        		for (int i = 0; i < attrs.getLength(); ++i)
        		{        			
        			final String attrName = XMLHelper.getElemName(attrs.getURI(i), attrs.getLocalName(i), attrs.getQName(i));
        			if (attrName.equalsIgnoreCase("type"))
        				type = enumRatingGroup.fromString(attrs.getValue(i));
        			else if (attrName.equalsIgnoreCase("total"))
        				total = XMLHelper.parseFloat(attrs.getValue(i), total);
        			else if (attrName.equalsIgnoreCase("count"))
        				count = XMLHelper.parseInt(attrs.getValue(i), count);
        		}
        		
        		// A missing or unrecognised type updates nothing. Only existing map entries are
        		// changed, and their values are replaced rather than added, so a repeated type
        		// keeps the last values read.
        		if (type != null)
        		{
        			RatingGroupItem cur = m_ratingGroups.get(type);
        			if (cur != null)
        			{
        				cur.total = total;
        				cur.count = count;
        			}
        		}
        		
        		// The flag is set even for a skipped group so that the matching end tag clears it
        		// and later siblings are accepted.
        		this.setRatingGroupStarted(true);
        	}
        }
        
        @Override
        public void endElement(String uri, String localName, String qName)
        {
        	// Flags are cleared by tag name alone, without checking whether that tag was accepted
        	// on open.
        	final String itemName = XMLHelper.getElemName(uri, localName, qName);
        	if (itemName.equalsIgnoreCase("user_doc"))
        	{
        		this.setDocumentTagStarted(false);
        	}
        	else if (itemName.equalsIgnoreCase("user_profile"))
        	{
        		this.setUserStarted(false);
        	}
        	else if (itemName.equalsIgnoreCase("rating_group"))
        	{
        		this.setRatingGroupStarted(false);
        	}
        	else if (itemName.equalsIgnoreCase("user_preferences"))
        	{
        		this.setUserPrefsStarted(false);
        	}
        }
    };
    
    //user information
	String m_eulaVersion;
	String m_classifierVersion;
	/**
	 * Sizes are compared with the caller's values in needClassifierUpdate and needRatingUpdate.
	 */
	long m_classifierSize;
	String m_ratingVersion;
	long m_ratingSize;
	boolean m_bAutoFlashOn;
	
	//map of rating group/<aggregate rating> pairs.
	HashMap<enumRatingGroup, RatingGroupItem> m_ratingGroups = new HashMap<enumRatingGroup, RatingGroupItem>();
	
	//user results
	SLNAchievement m_achieve;
	
	//save state
	boolean m_dirty;
	/**
	 * Set when the rating counts may have changed; updateAchievementLevel recomputes only while it
	 * is set.
	 */
	boolean m_levelDirty;
	
	AchievementListener m_listener;
	
	//construction
	private SLNUser()
	{
	    // Fills an entry for every group before clearUser runs, so clearUser, addRating and the
	    // parser always find an item. Entries are never replaced afterwards, so the items returned
	    // by getRatings stay the live ones.
	    for (enumRatingGroup group : enumRatingGroup.values())
	    	m_ratingGroups.put(group, new RatingGroupItem());

	    // clearUser marks the new user dirty, so a first saveUser writes the file even if nothing
	    // else was set.
	    clearUser();
	    m_listener = null;
	    m_bAutoFlashOn = false;
	    m_eulaVersion = "";
	    m_classifierVersion = "";
	    m_classifierSize = 0;
	    m_ratingVersion = "";
	    m_ratingSize = 0;
	}
	
	public static SLNUser createUser()
	{
		return new SLNUser();
	}
	
	/**
	 * Installs a new SLNAchievement and zeroes the counts but leaves versions and preferences
	 * alone. m_levelDirty is cleared, so the fresh achievement is not recomputed until ratings are
	 * added or a load happens.
	 */
	public void clearUser()
	{
		this.setDirty(true);
		m_levelDirty = false;
		m_achieve = new SLNAchievement();
		
	    for (enumRatingGroup group : enumRatingGroup.values())
	    {
	    	RatingGroupItem cur = m_ratingGroups.get(group);
	    	if (cur != null)
	    		cur.set(0.0f, 0);
	    }
	}
	
	//eula
	public boolean needEulaUpdate(String curEulaVersion)
	{
		// An update is needed whenever the strings differ at all, not only when the caller's
		// version is newer.
		return (m_eulaVersion.compareTo(curEulaVersion) != 0);
	}
	
	public void setCurEulaVersion(String curEulaVersion)
	{
		this.setDirty(true);
		m_eulaVersion = curEulaVersion;
	}
	
	//classifier xml
	public void setCurClassifierVersion(String version)
	{
		this.setDirty(true);
		m_classifierVersion = version;
	}

	public void setCurClassifierSize(long size)
	{
		this.setDirty(true);
		m_classifierSize = size;
	}

	public boolean needClassifierUpdate(String version, long size)
	{
		// Either a different size or a different version string requires an update.
		return (size != m_classifierSize || m_classifierVersion.compareTo(version) != 0);
	}

	//rating xml
	public void setCurRatingVersion(String version)
	{
		this.setDirty(true);
		m_ratingVersion = version;
	}

	public void setCurRatingSize(long size)
	{
		this.setDirty(true);
		m_ratingSize = size;
	}

	public boolean needRatingUpdate(String version, long size)
	{
		return (size != m_ratingSize || m_ratingVersion.compareTo(version) != 0);
	}
	
	//xml user preferences
	public boolean getAutoFlash()
	{
		return m_bAutoFlashOn;
	}
	
	public void setAutoFlash(boolean enabled)
	{
		// Unlike the other setters, this one marks the user dirty only when the value actually
		// changes.
		if (m_bAutoFlashOn != enabled)
			this.setDirty(true);
		m_bAutoFlashOn = enabled;
	}
	
	//save state
	public boolean isDirty()
	{
		return m_dirty;
	}
	
	protected void setDirty(boolean dirty)
	{
		m_dirty = dirty;
	}
	
	public void setAchievementListener(AchievementListener listener)
	{
		m_listener = listener;
	}
	
	public void notifyAchievementChanged()
	{
		if (m_listener != null)
			m_listener.onAchievement();
	}
	
	//ratings and achievements
	public void addRating(float rating)
	{
		// Ratings outside every group's range still land in a group, because getGroupForRating
		// falls back to MEDIUM.
		enumRatingGroup group = getGroupForRating(rating);
		RatingGroupItem item = m_ratingGroups.get(group);
		if (item != null)
		{
			++item.count;
			item.total += rating;
		}
		
		this.setLevelDirty(true);
		this.setDirty(true);
		// The recomputation runs at once, so the listener can be called from inside addRating.
		this.updateAchievementLevel();
	}
	
	public SLNAchievement getAchievementLevel()
	{
		// Applies any pending recomputation, then returns the stored object itself, so callers see
		// later updates through it.
		this.updateAchievementLevel();
		return m_achieve;
	}
	
	protected void setLevelDirty(boolean bDirty)
	{
		m_levelDirty = bDirty;
	}
	
	protected boolean isLevelDirty()
	{
		return m_levelDirty;
	}
	
	protected void updateAchievementLevel()
	{
		if (this.isLevelDirty())
		{
			// The listener runs only when the level or sub-level changed, while the pending flag
			// is cleared in every case.
			if (AchievementManager.updateAchievement(m_achieve, getTotalRatingCount()))
				this.notifyAchievementChanged();
			this.setLevelDirty(false);
		}
	}
	
	public static enumRatingGroup getGroupForRating(float rating)
	{
        for (enumRatingGroup group : enumRatingGroup.values())
        {
        	// Ranges are half-open, so a rating equal to one group's maximum falls into the next
        	// group that starts there. A rating matching no group, including NaN, which fails
        	// every comparison, returns MEDIUM.
        	if (rating >= group.getMinVal() && rating < group.getMaxVal())
        		return group;
        }
		
		return enumRatingGroup.MEDIUM;
	}
	
	public int getTotalRatingCount()
	{
		int count = 0;
        // Sums the counts across all groups. This total is the input to AchievementManager.
        for (RatingGroupItem val : m_ratingGroups.values())
        	count += val.count;
        
        return count;
	}
	
	public Map<enumRatingGroup, RatingGroupItem> getRatings()
	{
		// Returns the live map, so changes made through it alter this user without marking it
		// dirty.
		return m_ratingGroups;
	}
		
	//write to and read from file storage
	private String getSaveFileName()
	{
		return "user_profile.xml";
	}
	
	private File getSaveLoc(Context context)
	{
		//paths and context
		File userDir = context.getDir("user", Context.MODE_PRIVATE);
		// Context.getDir creates the private "user" directory when it does not exist.
		File loc = new File(userDir, this.getSaveFileName());
		return loc;
	}
	
	
    public boolean saveUser(Context context)
    {
    	boolean bSuccess = true;

		if (this.isDirty())
		{
			// Dirty stays set after a failed write, so a later save tries again.
		    bSuccess = writeUserXML(this.getSaveLoc(context));
			this.setDirty(!bSuccess);
		}
		
		return bSuccess;
    }
    
    public void loadUser(Context context)
    {
    	InputStream fileStream = null;
        try
        {
        	File loc = this.getSaveLoc(context);    		
        	// A missing file is caught below, nothing is parsed, and the fields keep their current
        	// values.
        	fileStream = new FileInputStream(loc);
            // The reader decodes the bytes as UTF-8, matching the encoding writeUserXML writes
            // with.
            Reader reader = new InputStreamReader(fileStream, "UTF8");
            InputSource xmlSource = new InputSource(reader);
            xmlSource.setEncoding("UTF8");
            this.parseUserXML(xmlSource);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs on every path. Parse errors never reach this method because parseUserXML
            // catches them.
            StreamHelper.safeCloseStream(fileStream);   
        }
        
        // Set even when loading failed, so the next getAchievementLevel call recomputes from
        // whatever counts are now held.
        this.setLevelDirty(true);
    }
    
    private void parseUserXML(InputSource xmlSource)
    {
    	SAXParserFactory xmlFactory;
    	SAXParser xmlParser;
		try
		{
			xmlFactory = SAXParserFactory.newInstance();
			//keep the parser from resolving external entities
			try
			{
				xmlFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (ParserConfigurationException | SAXException e)
			{
				//feature not supported by this parser
			}
			xmlParser = xmlFactory.newSAXParser();
			// Parse errors are printed and swallowed. Because startDocument has already reset the
			// ratings, a parse that fails partway leaves only the values read before the failure.
			xmlParser.parse(xmlSource, m_xmlHandler);
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
    }

    private boolean writeUserXML(File loc)
    {
        FileOutputStream xmlOut;

		try
		{
			// If the file cannot be opened the method returns false, and saveUser keeps the dirty
			// flag set.
			xmlOut = new FileOutputStream(loc);
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
			return false;
		}

		boolean bSuccess = false;		
        // Writes the same nesting the SAX handler accepts: user_preferences and the rating_group
        // elements inside user_profile, which sits inside user_doc.
        final XMLSerializer serializer = XMLSerializer.createXMLSerializer(xmlOut, "UTF8");
        try
        {
        	serializer.startDocument(false);
        	
        	serializer.startElement("user_doc");
        	
        	serializer.startElement("user_profile");
        	serializer.addAttribute("eula-version", m_eulaVersion);
        	serializer.addAttribute("classifier-version", m_classifierVersion);
        	serializer.addAttribute("classifier-size", Long.toString(m_classifierSize));
        	serializer.addAttribute("rating-version", m_ratingVersion);
        	serializer.addAttribute("rating-size", Long.toString(m_ratingSize));
        	
        	serializer.startElement("user_preferences");
        	serializer.addAttribute("auto-flash", Boolean.toString(m_bAutoFlashOn));
        	serializer.endElement();
        	
            // Writes one rating_group per group in enum order. The type text is read back through
            // enumRatingGroup.fromString.
            for (enumRatingGroup key : enumRatingGroup.values())
            {
         		RatingGroupItem val = m_ratingGroups.get(key);
         		if (val != null)
         		{
	         		//group tag
	         		serializer.startElement("rating_group");
	         		serializer.addAttribute("type", key.toString());
	         		// Float.toString gives enough digits to parse back to the same float, so
	         		// totals survive a save and load unchanged.
	         		serializer.addAttribute("total", Float.toString(val.total));
	         		serializer.addAttribute("count", Integer.toString(val.count));
	         		serializer.endElement();
         		}
            }
            // The first call closes user_profile and the next closes user_doc.
            serializer.endElement();
            
            serializer.endElement();
        	serializer.endDocument();
            // The stream is closed before success is recorded, so a failure while closing counts
            // as a failed save.
            xmlOut.close();
            
            bSuccess = true;
        }
        catch (XMLSerializer.InvalidStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        // The stream is closed here only on failure, because the success path has already closed
        // it.
        if (!bSuccess)
            StreamHelper.safeCloseStream(xmlOut);
        
        return bSuccess;
    }
    
}
