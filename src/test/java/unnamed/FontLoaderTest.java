/*
 * Loads the shipped 16-pixel font and checks how glyphs fall back. A code point with no glyph of
 * its own gets the 32-byte first glyph, so 0xE000 and 0xE001 return equal bytes. Characters that
 * do have glyphs, such as 'A', return different ones.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class FontLoaderTest {
   @Test
   public void loadsTheShippedFontAndFallsBackToTheFirstGlyph() throws Exception {
      FontLoader.loadFont("/engine/systemdata/Font12.dat");

      assertTrue(FontLoader.loaded);
      assertEquals(16, FontLoader.fontSize);
      byte[] unknown = FontLoader.glyphFor(0xE000);
      assertEquals(32, unknown.length);
      // the prompt's characters have glyphs of their own, not the fallback box
      assertFalse(Arrays.equals(unknown, FontLoader.glyphFor('\u58f0')));
      assertFalse(Arrays.equals(unknown, FontLoader.glyphFor('A')));
      assertArrayEquals(unknown, FontLoader.glyphFor(0xE001));
   }
}
