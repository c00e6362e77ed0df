/*
 * Splits a file into numbered chunk files and appends chunk data onto an output stream.
 * createChunks copies the source in buffered blocks and calls startChunk whenever a block would
 * push the current chunk past chunkSize; addChunkToFile appends one chunk, so rebuilding means
 * calling it per chunk in ID order.
 */
package com.obvavik.common.filechunks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.obvavik.common.StreamHelper;

public class ChunkedFileManager
{	
	public static final int DEFAULT_CHUNK_SIZE = 1000000;
	
	public static boolean createChunks(File sourceFile, File destDir, String destFileName, long chunkSize)
	{
		boolean bSuccess = true;
		
		FileInputStream fileIn = null;
		FileOutputStream chunkOut = null;
		try 
		{
			fileIn = new FileInputStream(sourceFile);
			byte[] data = new byte[4056];
			int numRead = 0;
			int chunkTotal = 0;
			int curChunk = 0;
			chunkOut = startChunk(destDir, curChunk++, destFileName);
			while((numRead = fileIn.read(data)) > 0)
			{	
				// Rolls over before writing, so a read block is never split; with chunkSize 10000
				// and full 4056-byte reads, each chunk holds 8112 bytes.
				if(chunkTotal + numRead > chunkSize ) 
				{
					StreamHelper.safeCloseStream(chunkOut);
					chunkOut = startChunk(destDir, curChunk++, destFileName);
					chunkTotal = 0;
				}
				
				chunkOut.write(data, 0, numRead);
				chunkTotal += numRead;
			}
		} 
		catch (IOException e) 
		{
			// Chunks written before the failure stay on disk.
			bSuccess = false;
			e.printStackTrace();
		}
		finally 
		{
			StreamHelper.safeCloseStream(fileIn);
			StreamHelper.safeCloseStream(chunkOut);
		}
		
		return bSuccess;
	}
	
	public static FileOutputStream startChunk(File destDir, int chunkID, String fileName) throws FileNotFoundException 
	{
		// For "report.txt" with ID 2 this gives "report_2.slnchnk"; a name without a dot keeps its
		// whole text.
		int loc = fileName.lastIndexOf('.');
		if(loc == -1) loc = fileName.length();
		// Add the chunk ID to the name
		String newName = fileName.substring(0, loc) + "_" + chunkID + ".slnchnk";
		return new FileOutputStream( new File(destDir, newName) );
	}

	public static boolean addChunkToFile(FileOutputStream fileOut, InputStream dataIn)
	{
		try 
		{
			int numRead = 0;
			byte[] data = new byte[4056];
			while((numRead = dataIn.read(data)) > 0)
			{				
				fileOut.write(data, 0, numRead);
			}
			// Closes neither stream; the caller owns both.
			return true;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		
		return false;
	}
}
