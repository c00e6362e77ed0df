/*
 * Reads a raw resource into a String, line by line.
 */
package com.obvavik.sln_core.conv;

import android.content.Context;

import com.obvavik.common.StreamHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceHelpers
{
    static public String readRawFile(int res_id, Context context)
    {
        InputStream istream = context.getResources().openRawResource(res_id);
        InputStreamReader in = new InputStreamReader( istream);
        BufferedReader buf_reader = new BufferedReader(in);
        StringBuilder ret_text = new StringBuilder();

        try
        {
            String line;
            while (( line = buf_reader.readLine()) != null)
            {
                // readLine strips line terminators and none are added back, so "a\nb" becomes
                // "ab".
                ret_text.append(line);
            }
        }
        catch (IOException e)
        {
            // On a read error the text read so far is returned.
            e.printStackTrace();
        }
        finally
        {
            // Only the underlying stream is closed, not the reader wrappers.
            StreamHelper.safeCloseStream(istream);
        }

        return ret_text.toString();
    }
}
