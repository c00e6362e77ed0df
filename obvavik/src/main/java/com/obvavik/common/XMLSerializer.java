package com.obvavik.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Stack;

/**
 * Writes XML by keeping a stack of open elements. startDocument must come first: calls that reach
 * enforceValid(true) throw InvalidStateException until then.
 */
public class XMLSerializer
{

	public static String XML_ENCODE_UTF16 = "UTF16LE";
	public static String XML_ENCODE_UTF8 = "UTF8";
	public static String XML_ENCODE_ISO_LATIN = "ISO-8859-1";
	public static String XML_DEFAULT_ENCODING = XML_ENCODE_UTF8;
	public static char XML_OPEN_TAG_OPEN = '<';
	public static String XML_TAG_CLOSE = ">\n";
	public static String XML_OPEN_TAG_END = "/>\n";
	public static String XML_CLOSE_TAG_OPEN = "</";
	public static char XML_TAB = '\t';	
		
	OutputStream m_stream;
	Charset m_encoding;
	boolean m_docStarted;
	OutputStreamWriter m_writer;
	ByteArrayOutputStream m_bufferStream; //will be non-NULL if we are buffering our output internally
	Stack<XMLElement> m_elements;
	XMLElement m_active;
	int m_level;
	
	private XMLSerializer(OutputStream stream, Charset encoding) 
	{
		super();
		m_stream = stream;
		m_encoding = encoding;
		m_docStarted = false;
		m_writer = null;
		m_bufferStream = null;
		m_elements = new Stack<XMLElement>();
		m_active = null;
	}

	public class InvalidStateException extends Exception
	{
		private static final long serialVersionUID = -5265378967451304140L;
	}


	/**
	 * Returns null when the charset name is unsupported or malformed. A null name makes
	 * Charset.forName throw IllegalArgumentException, which is not caught here.
	 */
	public static XMLSerializer createXMLSerializer(OutputStream stream, String charset)
	{
		try
		{
	        Charset encoding = Charset.forName(charset);
	        return new XMLSerializer(stream, encoding);
		}
		catch (UnsupportedCharsetException e)
        {
            e.printStackTrace();
        }
		catch(IllegalCharsetNameException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public OutputStream getStream() 
	{
		return m_stream;
	}


	public void setOutputStream(OutputStream stream) 
	{
		m_stream = stream;
	}

	public boolean isStateValid() 
	{
		return m_stream != null;
	}


	public boolean isDocumentStarted() 
	{
		return m_docStarted;
	}
	
	public void enforceValid(boolean checkStarted)
			throws InvalidStateException 
	{
		
		if( !isStateValid() || (checkStarted && !isDocumentStarted()) )
		{
			throw new InvalidStateException();
		}
	}


	private void emit(String s) throws IOException
	{
		m_writer.write(s);
	}
	
	private void emit(char c) throws IOException
	{
		m_writer.write(c);
	}

	
	/**
	 * Buffered mode collects output in memory and copies it to m_stream only in endDocument;
	 * otherwise output goes straight to m_stream. Level starts at 0, so the first element is at
	 * level 1.
	 */
	public void startDocument(boolean bufferOutput) throws InvalidStateException 
	{
		enforceValid(false);
		m_docStarted = true;
		m_level = 0;
		if( bufferOutput )
		{
			m_bufferStream = new ByteArrayOutputStream();
			m_writer = new OutputStreamWriter(m_bufferStream, m_encoding);
		}
		else
		{
			m_writer = new OutputStreamWriter(m_stream, m_encoding);
			m_bufferStream = null;
		}
	}


	/**
	 * Must be called before the first element for the declaration to lead the document.
	 */
	public void writeHeader() throws IOException, InvalidStateException 
	{
		enforceValid(true);
		emit("<?xml version=\"1.0\" encoding=\"" + m_encoding.name() + "\"?>\n");
	}

	/**
	 * Closes all open elements, flushes, and copies any buffer out. State is reset in finally even
	 * on failure so a new document can start, and the IOException is rethrown afterwards.
	 */
	public void endDocument() throws IOException, InvalidStateException 
	{
		enforceValid(true);
		IOException ioe = null;
		try
		{
			endAllElements();
			
			//need to flush anything still in the writer
			m_writer.flush();
			
			
			if(m_bufferStream != null)
			{
				//we need to write this buffer to the final output stream - this flushes the internal byte array buffers
				m_bufferStream.writeTo(m_stream);
			}
		}
		catch(IOException e)
		{
			ioe = e;
		}
		catch (InvalidStateException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			// The writer is closed only in buffered mode, because closing an OutputStreamWriter
			// also closes the stream beneath it, which would otherwise be the caller's m_stream.
			if( m_bufferStream != null )
			{
				//no more to write - flushing the writer is not needed anymore since the byte buffer is discarded, so just close
				try
				{
					m_writer.close();
				}
				catch(IOException e)
				{
					//ignore this exception
				}
				
			}
			m_bufferStream = null;
			m_writer = null;
			m_elements.clear();
			m_active = null;
			m_docStarted = false;
		}

		if( ioe != null)
			throw ioe;
	}

	/**
	 * Also drops m_stream, so isStateValid is false until setOutputStream is called again.
	 */
	public void cleanAndReset() 
	{
		try
		{
			if( m_bufferStream != null && m_writer != null)
				m_writer.close();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			m_bufferStream = null;
			m_writer = null;
			m_stream = null;
			m_elements.clear();
			m_active = null;
			m_docStarted = false;
		}
	}


	public void endAllElements() throws IOException, InvalidStateException 
	{
		if( !m_elements.empty() )
		{
			if( m_active == null )
			{
				assert(m_active != null);
				m_active = m_elements.pop();
			}
			
			//clean up any open tag for the first element...
			endElement();
			
			
			//now clean any remaining if there are any un-closed elements...
			while (!m_elements.empty()) 
			{
				endElement();
			}
		}
	}

	public boolean hasActive()
	{
		return m_active != null;
	}

	private void popActive()
	{
		if( !m_elements.empty() )
			m_elements.pop();
		
		if( m_elements.empty() )
		{
			m_active = null;
			m_level = -1;
		}
		else
		{
			m_active = m_elements.peek();
			m_level--;
		}
	}


	private void pushActive(String tag) 
	{
		// add to the stack, and set as our current tree tip....
		m_active = new XMLElement(tag);
		m_elements.push(m_active);
		
		m_level++;
	}


	/**
	 * Levels 0 and 1 get no tabs; from level 2, the count equals the level, so level 2 gets two
	 * tabs and level 3 gets three.
	 */
	private void emitTabs() throws IOException, InvalidStateException 
	{
		if( m_level > 1 )
		{
			for( int i=0; i< m_level; i++)
				emit(XML_TAB);
		}
	}

	
	/**
	 * The parent's open tag is ended with ">" first, since attributes cannot follow once a child
	 * begins. The parent is marked as having children, so endElement writes a full close tag. The
	 * new tag is left unterminated for attributes.
	 */
	public void startElement(String tag) throws IOException,
			InvalidStateException {
		
		closeOpenTag(false);
		
		if( hasActive() )
		{
			//we have a valid active element. Set it to have children...
			m_active.childAdded();
		}
		
		
		//add this as a new element and make it active...
		pushActive(tag);
		
		//append a tab
		emitTabs();
		
		//and append the start of the tag for this element;
		emit(XML_OPEN_TAG_OPEN);
		emit(tag);

	}

	
	/**
	 * appends a complete element (tag, attributes, data, children already appended as a string). Eg, this is shorthand for all that would be written with:
	 * 		startElement(), add data or more children, endElement();
	 * @param xmlElement content that you wish to append to the active element
	 */
	public void addCompleteElement(String xmlElement) throws IOException, InvalidStateException
	{
		// Does nothing without an active element. Ending the open tag here is what makes
		// endElement write "</name>" instead of "/>".
		if( hasActive()  )
		{		
			closeOpenTag(false);
			emit(xmlElement);
		}
	}

	/**
	 * appends a complete element (tag, attributes, data, children already appended as a string). Eg, this is shorthand for all that would be written with:
	 * 		startElement(), add data or more children, endElement();
	 * @param xml content that you wish to append to the active element
	 */
	public void addCompleteElement(StringBuilder xml) throws IOException, InvalidStateException
	{
		if( hasActive()  )
		{		
			closeOpenTag(false);
			emit(xml.toString());
		}
	}
	
	
	/**
	 * true ends the element with "/>", false writes ">" and leaves it open for content. Acts at
	 * most once per element.
	 */
	private void closeOpenTag(boolean bEndSelfContained) throws IOException, InvalidStateException 
	{
		enforceValid(true);
		
		if( hasActive()  && m_active.isOpenTagOpen() )
		{
			m_active.openTagClosed();
			if( bEndSelfContained )
			{
				emit(XML_OPEN_TAG_END);
			}
			else
				emit(XML_TAG_CLOSE);
		}
	}


	public void endElement() throws IOException, InvalidStateException 
	{
		if( hasActive() )
		{
			if( m_active.canQuickCloseTag() )
			{
				closeOpenTag(true);
			}
			else
			{
				emit(XML_CLOSE_TAG_OPEN);
				emit(m_active.getName());
				emit(XML_TAG_CLOSE);
			}
			
			//pop the element from our tree. Done with it....
			popActive();
		}
	}


	/**
	 * Ignored once the open tag has been ended or when no element is active.
	 */
	public void addAttribute(String name, String value) throws IOException,
			InvalidStateException {
		
		enforceValid(true);
		
		//append the attribute while the open tag still accepts them
		if( hasActive()  && m_active.canAddAttributes() )
		{		
			emit(" " + name + "=\"" + value + "\"");
		}
	}


	/**
	 * Each call adds another CDATA section on its own line, and it marks the element so it gets a
	 * full close tag.
	 */
	public void setData(String content) throws IOException,
			InvalidStateException {
		
		if( hasActive()  )
		{
			closeOpenTag(false);

			m_active.dataAdded();
			
			//tabify
			emitTabs();
			
			emit("<![CDATA[");
			emit(content);
			emit("]]>\n");
		}
	}
	
}
