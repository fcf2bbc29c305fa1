package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class FontLoaderTest {
   @Test
   public void loadsGlyphsByCodeAndFallsBackToTheFirst() throws Exception {
      File file = new File(FontLoaderTest.class.getResource("/").toURI().getPath(), "font-test.dat");
      DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
      out.writeShort(12);
      out.writeShort(2);
      int[] codes = {'A', 0x4E2D};
      for (int g = 0; g < 2; g++) {
         out.writeShort(codes[g] >>> 16);
         out.writeShort(codes[g] & 0xFFFF);
         for (int i = 0; i < 32; i++) {
            out.writeByte(g * 100 + i);
         }
      }
      out.close();

      FontLoader.loadFont("/font-test.dat");

      assertTrue(FontLoader.loaded);
      assertEquals(16, FontLoader.fontSize);
      assertEquals(100, FontLoader.glyphFor(0x4E2D)[0]);
      assertEquals(131, FontLoader.glyphFor(0x4E2D)[31] & 0xFF);
      assertArrayEquals(FontLoader.glyphFor('A'), FontLoader.glyphFor('?'));
   }
}
