package com.obvavik.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Splits a file into numbered chunk files and appends chunk streams back onto a file; IO errors
 * are printed and reported as false.
 */
public class ChunkedFileManager {
	
	public static final int DEFAULT_CHUNK_SIZE = 1000000;
			
	public static boolean createChunks(File masterFile, File dir, String baseFileName, long chunkSize)
	{
		
		final int BUFFER_SIZE = 4056;
		
		boolean bSuccess = true;
		
		FileOutputStream target = null;
		FileInputStream source = null;
		
		try 
		{
		    byte[] chunk = new byte[BUFFER_SIZE];
		    source = new FileInputStream(masterFile);
		    int bytesInFile = 0;
		    int bytes = 0;
		    int chunkID = 0;
		    // The first chunk is opened before any read, so an empty master file still produces
		    // one empty chunk with ID 0.
		    target = startChunk(dir, chunkID++, baseFileName);

		    // read the file and create chunks from it, dynamically creating new chunks. . . 
		    while( ( bytes = source.read( chunk ) ) > 0 )
		    {
		    	// A new chunk starts when this read would push the current one past chunkSize;
		    	// e.g. chunkSize 10000 with 4056-byte reads gives chunks of 8112 bytes.
		    	if( bytesInFile + bytes > chunkSize )
				{
		    		StreamHelper.safeCloseStream(target);
		    		target = startChunk(dir, chunkID++, baseFileName);
					bytesInFile = 0;
				}
		    	target.write(chunk, 0, bytes);
		    	bytesInFile += bytes;
		     }
		 } 
		 catch (IOException e) 
		 {
			 bSuccess = false;
			 e.printStackTrace();
		 }
		 finally
		 {
			 StreamHelper.safeCloseStream(source);
			 StreamHelper.safeCloseStream(target);
		 }
		return bSuccess;
	}

	static public FileOutputStream startChunk(File dir, int chunkID, String baseFileName) throws FileNotFoundException 
	{
		String newName;
		// The name is the base name up to its last dot, then "_" and the ID: "report.dat" with ID
		// 2 becomes "report_2.slnchnk"; a name with no dot is kept whole.
		int loc = baseFileName.lastIndexOf('.');
		if( loc == -1 )
			loc = baseFileName.length();
		
		//build the name...
		newName = baseFileName.substring(0, loc) + "_" + chunkID + ".slnchnk";
		
		//create the file in the directory....
		return new FileOutputStream( new File( dir, newName ) );
	}


	/**
	 * Copies until read returns no bytes. Neither stream is closed here; the caller owns both, and
	 * a false return may follow a partial write.
	 */
	static public boolean addChunkToFile(FileOutputStream dstStream, InputStream srcStream) 
	{
		final int BUFFER_SIZE = 4056;
		byte[] chunk = new byte[BUFFER_SIZE];
		
		int bytes = 0;
		
		try 
		{
			// copy the source stream into the destination file. . . 
			while( ( bytes = srcStream.read( chunk ) ) > 0 )
			    	dstStream.write(chunk, 0, bytes);

		 } 
		 catch (IOException e) 
		 {
			 e.printStackTrace();
			 return false;
		 }
		 
		return true;
	}

}
