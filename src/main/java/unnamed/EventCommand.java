/*
 * Holds a command's type id and its untyped argument list, read back by index. isZero, getShort
 * and getInt cast, so they throw ClassCastException unless the value is a Byte, Short or Integer;
 * getByte and getString go through toString instead.
 */
package unnamed;

public final class EventCommand {
   int typeId = 0;
   Object[] values = null;

   public EventCommand(short typeId, Object[] values) {
      this.typeId = typeId;
      this.values = values;
   }

   public final boolean isZero(int index) {
      return ((Byte)this.values[index]).byteValue() == 0;
   }

   public final byte getByte(int index) {
      return Byte.parseByte(this.values[index].toString());
   }

   public final short getShort(int index) {
      return (Short)this.values[index];
   }

   public final int getInt(int index) {
      return (Integer)this.values[index];
   }

   public final String getString(int index) {
      return this.values[index].toString();
   }
}
