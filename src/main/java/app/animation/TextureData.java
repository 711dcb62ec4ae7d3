/*
 * Holds raw texture bytes and dimensions, which default to 1 by 1. load copies a whole stream into
 * data and leaves width and height unchanged. readBinary reads width, height, a byte count and
 * then the bytes.
 */
package app.animation;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class TextureData extends Asset
{
	public DataInputStream input;
	public byte[] data;
	public ArrayList<Byte> bytes = new ArrayList<Byte>();
	public int width, height;

	public TextureData()
	{
		super();
		typeName = "Texture";
		width = 1;
		height = 1;
	}

	public final void load(InputStream in) throws IOException
	{
		input = new DataInputStream(in);
		bytes = new ArrayList<Byte>();
		// Copies the stream to its end, one byte at a time, then unboxes the bytes into data.
		try {
			for (int next = input.read(); next != -1; next = input.read())
				bytes.add((byte) next);
		} finally {
			input.close();
		}
		// Sized only after the copy, since the stream length is not known beforehand.
		data = new byte[bytes.size()];
		for (int count = 0; count < bytes.size(); ++count) {
			data[count] = bytes.get(count);
		}
	}
	
	public final void readBinary(DataInputStream is) throws IOException
	{
		width = is.readInt();
		height = is.readInt();
		// A count of zero leaves data empty.
		data = new byte[is.readInt()];
		for (int k = 0; k < data.length; ++k)
			data[k] = is.readByte();
	}
}
