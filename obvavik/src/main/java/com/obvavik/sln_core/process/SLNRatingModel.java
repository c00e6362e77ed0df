package com.obvavik.sln_core.process;

import android.content.Context;
import android.util.SparseArray;

import com.obvavik.common.ChunkedFileManager;
import com.obvavik.common.StreamHelper;
import com.obvavik.sln_core.ResourceIDBundle;
import com.obvavik.sln_core.conv.XMLHelper;
import com.obvavik.sln_core.user.SLNUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.opencv.core.Size;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SLNRatingModel
{
	/**
	 * id for classifier chunks
	 */
	private int[] m_id_classifier_chunks;
	/**
	 * id for ratings.xml file
	 */
	private int m_id_ratings;
	/**
	 * ratings loaded flag
	 */
	private boolean m_ratingsLoaded;
	/**
	 * classifier loaded flag
	 */
	private boolean m_classifierReady;
	/**
	 * default classifier name
	 */
	private String m_classifierName;
	/**
	 * holds the ratings
	 */
	private SparseArray<Float> m_ratings;
	/**
	 * holds the classifier abs file path
	 */
	private String m_eigenClassifier;
	/**
	 * mean face size
	 */
	private Size m_stdFaceSize;
	
	/**
	 * The face size defaults to 50x50 until a ratings doc supplies face_width or face_height.
	 */
	public SLNRatingModel(int[] classifierChunks, int ratings, String classifierName)
	{
		m_id_classifier_chunks = classifierChunks;
		m_id_ratings = ratings;
		m_ratingsLoaded = false;
		m_classifierReady = false;
		m_classifierName = classifierName;
		m_eigenClassifier = null;
		
		m_ratings = new SparseArray<Float>();
		m_stdFaceSize = new Size(50, 50);
	}
	
	private void onRatingsLoaded()
	{
		//called after successful parse of doc
		m_ratingsLoaded = true;
	}
	
	public boolean isRatingsLoaded()
	{
		return m_ratingsLoaded;
	}
	
	public boolean isClassifierFileReady()
	{
		return m_classifierReady;
	}
	
	/**
	 * Ready only once both the classifier file exists and the ratings have been parsed.
	 */
	public boolean isModelReady()
	{
		return( isRatingsLoaded() && isClassifierFileReady() );
	}
	
	/**
	 * Null until the classifier file has been written without an exception.
	 */
	public String getClassifierFile()
	{
		return( (isClassifierFileReady()) ? m_eigenClassifier : null );
	}
	
	public SparseArray<Float> getRatings()
	{
		return m_ratings;
	}
	
	/**
	 * Null for labels that have no rating entry.
	 */
	public Float getRating(Integer label)
	{
		return m_ratings.get(label);
	}
	
	public Size getFaceSize()
	{
		return m_stdFaceSize;
	}
	
	/**
	 * Writes the classifier file before loading the ratings. Each step can succeed or fail on its
	 * own.
	 */
	public void prepareModel(Context context, SLNUser user)
	{
		createClassifierFile(context, user);
		loadRatings(context);
	}
	
	/**
	 * Does nothing once the file is ready. The chunks are appended in array order into one file,
	 * and the file is rebuilt when it is missing or the user reports a newer version or a
	 * different size. After an IOException the file is not marked ready and the user's version and
	 * size are left as they were, so the next prepareModel tries again.
	 */
	protected void createClassifierFile(Context context, SLNUser user)
	{
        //if the file dosen't exist let's create a proper file out of the chunks
        //copy chunks to the app's private directory. this way they will be cleared during deinstall
        //and the code won't have to worry about about removing the files it creates
        if(!m_classifierReady)
        {
            InputStream ins = null;
        	if(m_classifierName == null)
        		m_classifierName = "eigenfaces_sln_s.xml";
        	
        	File cascadeDir = context.getDir("cascade", Context.MODE_PRIVATE);
        	
    		//get the value of the latest version of the classifier...
    		String latestRatingVersion = context.getResources().getString(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.getRatingsVersionID());
    		if(latestRatingVersion == null)
    			latestRatingVersion = "";
        	
            File loc = new File(cascadeDir, m_classifierName);
        	
        	boolean bException = false;
            if(!loc.exists() || 
            		user.needRatingUpdate(latestRatingVersion, loc.length()) )
            {
            	FileOutputStream os = null;
		        try
				{
		        	//copy the chunks into the file
		        	os = new FileOutputStream(loc);
		        	for(int rID : m_id_classifier_chunks)
		        	{
			        	ins = context.getResources().openRawResource(rID);
			        	ChunkedFileManager.addChunkToFile(os, ins);
			        	ins.close(); ins = null;
		        	}
		        	os.close(); os = null;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					bException = true;
				}
				finally
				{
					StreamHelper.safeCloseStream(ins);
					StreamHelper.safeCloseStream(os);
					if(!bException)
					{
						user.setCurRatingSize(loc.length());
						user.setCurRatingVersion(latestRatingVersion);
					}
				}
            }
            
            if(!bException)
            {
        		m_classifierReady = true;
        		m_eigenClassifier = loc.getAbsolutePath();
            }
        }
	}
	
	/**
	 * The resource is decoded as UTF-8 through the reader. The loaded flag is set only from
	 * endDocument, so a failed parse leaves the model not ready.
	 */
	protected void loadRatings(Context context)
	{
		InputStream ins = null;
		try
		{
			ins = context.getResources().openRawResource(m_id_ratings);
            Reader rd = new InputStreamReader(ins, "UTF8");
            InputSource is = new InputSource(rd);
            is.setEncoding("UTF8");
            parseRatingsXML(is);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		finally
		{
			StreamHelper.safeCloseStream(ins);
		}
	}
	
	protected void parseRatingsXML(InputSource is)
	{
        SAXParserFactory factory = null;
		try
		{
			// If the parser does not support these features, setFeature throws. That is ignored
			// and parsing continues.
			factory = SAXParserFactory.newInstance();
			//do not resolve external entities
			try
			{
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (Exception e)
			{
				//parser does not support these features
			}
	        SAXParser saxParser = factory.newSAXParser();
	        saxParser.parse(is, new DefaultHandler()
			{
				/**
				 * False until the ratings doc element has started
				 */
				private boolean m_bValidStart = false;
	
				@Override
				public void startDocument()
				{
					// Each parse starts from an empty map, so reloading replaces the ratings
					// instead of merging them.
					m_ratings.clear();
					m_bValidStart = false;
				}
	
				@Override
				public void endDocument()
				{
					//clean up parser
					m_bValidStart = false;
					//fire ratings loaded event
					onRatingsLoaded();
				}
	
				@Override
				public void startElement(String uri, String localName, String qName, Attributes a)
				{
					String lname = XMLHelper.getElemName(uri, localName, qName);
					if(lname.equalsIgnoreCase("ratings_doc"))
					{
						//find doc attributes
						for(int i = 0; i < a.getLength(); i++)
						{
					    	String an = XMLHelper.getElemName(a.getURI(i), a.getLocalName(i), 
					    			a.getQName(i));
							// A bad value keeps the current size as the fallback.
							if(an.equalsIgnoreCase("face_width"))
								m_stdFaceSize.width = XMLHelper.parseInt(a.getValue(i), (int)m_stdFaceSize.width);
							if(an.equalsIgnoreCase("face_height"))
								m_stdFaceSize.height = XMLHelper.parseInt(a.getValue(i), (int)m_stdFaceSize.height);
						}
						//doc has started
						m_bValidStart = true;
					}
					else
					{
						//look for a rating element
						if(m_bValidStart && lname.equalsIgnoreCase("rating_item"))
						{
							Float fRating = null;
							Integer nLabel = null;
							
							//rating element found
							for(int i = 0; i < a.getLength(); i++)
							{
						    	String an = XMLHelper.getElemName(a.getURI(i), a.getLocalName(i), 
						    			a.getQName(i));
								if(an.equalsIgnoreCase("rating"))
									fRating = XMLHelper.parseFloat(a.getValue(i));
								else if(an.equalsIgnoreCase("label"))
									nLabel = XMLHelper.parseInteger(a.getValue(i));
								
								if(fRating != null && nLabel != null)
									break;
							}
							//add the rating to the list of ratings
							if(fRating != null && nLabel != null)
								m_ratings.put(nLabel, fRating);
						}
					}
				}
			});
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		} catch (SAXException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}		
	}
}
