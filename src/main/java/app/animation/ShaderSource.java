/*
 * Holds one shader's source and its kind: 'V' for vertex, 'F' for anything else, and 'N' until a
 * loader sets it. Text input names the kind on its first line, and the rest of the stream is the
 * source. Binary input gives the kind char, an int length, then that many chars.
 */
package app.animation;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public final class ShaderSource extends Asset
{
	public StringBuilder builder;
	public StringTokenizer tokenizer;
	public String line;
	public String source;
	public char type;
	public char []chars;
	

	public ShaderSource()
	{
		super();
		typeName = "Shader";
		source = new String();
		type = 'N';
	}

	public final void parseText(InputStream in) throws IOException
	{
		InputStreamReader inputReader = new InputStreamReader(in);
		BufferedReader reader = new BufferedReader(inputReader);
		try {
			// An empty stream returns null here, and is logged as an error like any other first line.
			line = reader.readLine();
			if (line != null && line.startsWith("type ")) {
				tokenizer = new StringTokenizer(line);
				tokenizer.nextToken();
				// Any word other than vertex, a misspelling included, yields 'F'.
				if (tokenizer.nextToken().equals("vertex")) {
					type = 'V';
				} else
					type = 'F';
				builder = new StringBuilder();
				line = reader.readLine();
				while (line != null) {
					builder.append(line);
					// Every line, the last included, gets a trailing newline, so lines a and b
					// become "a\nb\n".
					builder.append('\n');
					line = reader.readLine();
				}
				source = builder.toString();

			} else
				Log.d(tag, "Shader: create - error!");
		} 
		finally 
		{
			reader.close();
		}
	}
	
	public final void readBinary(DataInputStream is) throws IOException
	{
		type = is.readChar();
		chars = new char[is.readInt()];
		for (int j = 0; j < chars.length; ++j)
		{
			chars[j] = is.readChar();
		}
		source = new String(chars);
	}
}
