/*
 * Reads a text file from the app's assets into one string, line by line, closing both readers
 * whatever happens.
 */
package com.talvonia.android.edo.util;

import android.content.Context;

import com.talvonia.android.edo.util.io.IOUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ResourceUtils
{
    public static String getFileFromAssets(Context context, String fileName)
    {
        String result = null;
        // Returns null, not an empty string, when the context is null, the name is empty, or
        // opening or reading fails.
        if(context != null && !StringUtils.isEmpty(fileName))
        {
            StringBuilder builder = new StringBuilder();
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;
            try
            {
                // No charset is given, so the platform default is used to decode the bytes.
                inputStreamReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
                bufferedReader = new BufferedReader(inputStreamReader);
                String line;
                while((line = bufferedReader.readLine()) != null)
                {
                    // readLine strips line terminators, so each line gets "\n" back: "a\r\nb"
                    // becomes "a\nb\n", and any non-empty result ends with a newline.
                    builder.append(line);
                    builder.append("\n");
                }
                result = builder.toString();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                IOUtils.closeQuietly(bufferedReader);
                IOUtils.closeQuietly(inputStreamReader);
            }
        }
        return result;
    }
}
