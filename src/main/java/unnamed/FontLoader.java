/*
 * Loads a bitmap font resource into two static parallel arrays, character codes and glyph bitmaps,
 * and looks glyphs up by code. loadFont must run before glyphFor, because both arrays are only
 * created there.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FontLoader {
	
	public static int fontSize;
	
	/* 字符代码数组 */
	private static int[] glyphCodes;
	private static byte[][] glyphBits;
	public static boolean loaded = false;
	
	public static byte[] glyphFor(int code)
	{
		// A linear search; a code not in the table falls back to index 0, the first glyph.
		int n = 0;
		for (int i = 0; i < glyphCodes.length; i++)
		{
			if (code == glyphCodes[i])
			{
				n = i;
				break;
			}
		}
		return glyphBits[n];
	}
	
	public static void loadFont(String fontPath) throws IOException
	{	
		InputStream input = FontLoader.class.getResourceAsStream(fontPath);
		DataInputStream dataInput = new DataInputStream(input);
		fontSize = readUnsignedShort(dataInput);
		/* 提示字体大小 */
		System.out.println("FONTSIZE------------------>" + fontSize);
		// The size read from the header is only printed; glyph sizing always uses 16.
		fontSize = 16;
		int glyphCount = readUnsignedShort(dataInput);
		glyphCodes = new int[glyphCount];
		/* 提示字符数 */
		System.out.println("len---------------------->" + glyphCount);
		// Bytes per row, rounded up: 16 gives 2.
		int size = fontSize / 8 + (fontSize % 8 == 0 ? 0 : 1);
		glyphBits = new byte[glyphCount][];
		for (int i = 0; i < glyphCount; i++)
		{
			int hi = readUnsignedShort(dataInput);
			int lo = readUnsignedShort(dataInput);
			// Each code is built from two 16-bit halves read high first.
			glyphCodes[i] = (hi << 16) | lo;
			// (size*size)<<3 gives 32 bytes for a 16-pixel font, i.e. 16 rows of 2 bytes.
			glyphBits[i] = new byte[(size * size) << 3];
			for (int x = 0; x < (size * size) << 3; x++)
			{
				glyphBits[i][x] = (byte) readUnsignedByte(dataInput);
			}
		}
		dataInput.close();
		input.close();
		loaded = true;
	}
	
	private static int readUnsignedShort(DataInputStream input)
	{
		int high = readUnsignedByte(input);
		int low = readUnsignedByte(input);
		return (high << 8) | low;
	}

	/**
	 * A read error such as end of stream prints the trace and yields 0, so a truncated file fills
	 * with zero bytes instead of throwing.
	 */
	private static int readUnsignedByte(DataInputStream input)
	{
		try
		{
			return (input.readByte() & 0xFF);
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return 0;
	}
}
