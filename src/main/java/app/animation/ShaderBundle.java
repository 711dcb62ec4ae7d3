/*
 * Fills an attribute name list plus vertex and fragment shader source from either a line-based
 * text stream or a binary stream of marked sections. Both loaders write the same public fields,
 * and builder, tokenizer, line and chars are scratch state that each call reuses. Unrecognised
 * lines or markers are logged under the inherited tag instead of being thrown.
 */
package app.animation;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public final class ShaderBundle extends Asset
{
	public StringBuilder builder;
	public StringTokenizer tokenizer;
	public String line;
	public String vertexSource;
	public String fragmentSource;
	public String attributes[];
	public char []chars;
	public int attributeCount;

	public ShaderBundle()
	{
		super();
		typeName = "Shaders";
		vertexSource = new String();
		fragmentSource = new String();
	}

	/**
	 * Expects a line 'attributes N name1 ... nameN' and blocks opened by 'shader: vertex' or
	 * 'shader: fragment' and closed by 'shader end', keeping each block line with a newline
	 * appended.
	 */
	public final void parseText(InputStream in) throws IOException
	{
		InputStreamReader inputReader = new InputStreamReader(in);
		BufferedReader reader = new BufferedReader(inputReader);
		try {
			line = reader.readLine();
			while (line != null) {
				if (line.startsWith("attributes ")) {
					tokenizer = new StringTokenizer(line);
					tokenizer.nextToken();
					// If the line holds fewer than N names, nextToken throws
					// NoSuchElementException.
					attributes = new String[Integer.parseInt(tokenizer.nextToken())];
					attributeCount = 0;
					while (attributeCount < attributes.length) {
						attributes[attributeCount] = tokenizer.nextToken();
						attributeCount++;
					}
				} else if (line.startsWith("shader: ")) {
					tokenizer = new StringTokenizer(line);
					tokenizer.nextToken();

					switch (tokenizer.nextToken()) {
					case "vertex":
						builder = new StringBuilder();
						line = reader.readLine();
						while (!line.equals("shader end")) {
							builder.append(line);
							builder.append('\n');
							line = reader.readLine();
						}
						vertexSource = builder.toString();
						break;
					case "fragment":
						builder = new StringBuilder();
						line = reader.readLine();
						while (!line.equals("shader end")) {
							builder.append(line);
							builder.append('\n');
							line = reader.readLine();
						}
						fragmentSource = builder.toString();
						break;
					default:
						Log.d(tag, "Shader: create - error 1!");
					}
				} else
					Log.d(tag, "Shader: create - error 2!");
				// After a shader block, this steps past the 'shader end' line.
				line = reader.readLine();
			}
		} 
		finally 
		{
			reader.close();
		}
	}
	
	/**
	 * Reads exactly three sections in any order, counting them in the inherited section field.
	 */
	public final void readBinary(DataInputStream is) throws IOException
	{
		section = 0;
		while (section < 3)
		{
			// each section starts with a marker: 510 attributes, 520 vertex, 530 fragment
			int marker = is.readInt();
			if (marker == 510)
			{
				attributes = new String[is.readInt()];
				for (int j = 0; j < attributes.length; ++j)
				{
					attributes[j] = is.readUTF();
				}
			}
			else if (marker == 520)
			{
				// An int length then that many two-byte chars, so a length of 3 consumes 6 bytes.
				chars = new char[is.readInt()];
				for (int j = 0; j < chars.length; ++j)
				{
					chars[j] = is.readChar();
				}
				vertexSource = new String(chars);
			}
			else if (marker == 530)
			{
				chars = new char[is.readInt()];
				for (int j = 0; j < chars.length; ++j)
				{
					chars[j] = is.readChar();
				}
				fragmentSource = new String(chars);
			}
			else
			{
				// No payload is read for an unknown marker, yet it still counts as one of the
				// three sections.
				Log.d(tag, "Shader: load - error!");
			}
			++section;
		}
	}
}
