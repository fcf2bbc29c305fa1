/*
 * Holds one event area read from a level stream: load fills its rectangle, id, type and flags,
 * then loadCommands builds the EventCommand array, and each command's parameter array ends with a
 * linked id slot. collides tests that rectangle against another, either as stored or shifted by
 * the Widget origin. The static side finds an event by id across three lists and saves or restores
 * switch states. saveAll writes an int count and short id with byte switch pairs, twice, and
 * loadRegistry reads that same layout back into savedSwitches.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Event trigger area: a rectangle plus a list of script commands read from a stream, with static
 * lookups and saving of ids and switch states.
 */
public final class SpriteLayer {
    public boolean running = false;
    public boolean triggered = false;
    public boolean waiting = false;
    public int awaitedId;
    public boolean awaited = false;
    /**
     * Position in commands used by getCurrentCommand; reset puts it back to 0.
     */
    public int commandIndex;
    /**
     * Stays -1 until load reads the type byte from the stream.
     */
    public byte type = -1;
    public byte flags;
    /**
     * Four shorts read by load in order; collides shifts the first two as a position and passes
     * the last two unchanged.
     */
    public short[] bounds = new short[4];
    private EventCommand[] commands = null;
    private EventCommand currentCommand = null;
    public int eventId;
    /**
     * switch0 is the value saveAll writes for each event; all three start at 1.
     */
    public byte switch0 = 1;
    public byte switch1 = 1;
    public byte switch2 = 1;
    /**
     * Filled only by loadRegistry, keyed by an Integer of the event id with a Byte switch value,
     * and cleared at the start of each load.
     */
    public static IntKeyTable savedSwitches = new IntKeyTable();

    public final EventCommand getCurrentCommand() {
        // commandIndex must stay below commands.length.
        return commands[commandIndex];
    }

    public final int getCommandCount() {
        // Throws NullPointerException until loadCommands has built the array.
        return commands.length - 1;
    }

    /**
     * Only the command position and the triggered flag restart; running, waiting and the switches
     * keep their values.
     */
    public final void reset() {
        commandIndex = 0;
        triggered = false;
    }

    public final EventCommand peekCommand() {
        return null;
    }

    public final byte getType() {
        return type;
    }

    public final short getFlags() {
        return flags;
    }

    /**
     * Reads four bounds shorts, a short id, a type byte and a flag byte, then hands the same
     * stream to loadCommands, so the command block must follow the header directly. On IOException
     * the trace is printed and the fields read so far stay set.
     */
    public final void load(DataInputStream stream, Mover entry) {
        try {
            bounds[0] = stream.readShort();
            bounds[1] = stream.readShort();
            bounds[2] = stream.readShort();
            bounds[3] = stream.readShort();
            eventId = stream.readShort();
            type = stream.readByte();
            flags = stream.readByte();
            loadCommands(stream);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    public final void loadCommands(DataInputStream stream) {
        try {
            short linkedIdCount;
            // The linked id table is read first, with one spare slot beyond the count; idIndex
            // walks it once for each command that takes a linked id.
            short[] linkedIds = new short[(linkedIdCount = stream.readShort()) + 1];
            for (int j = 0; j < linkedIdCount; j++) {
                linkedIds[j] = stream.readShort();
            }
            int idIndex = 0;
            short commandTotal = stream.readShort();
            commands = new EventCommand[commandTotal];
            for (int commandIndex = 0; commandIndex < commandTotal; commandIndex++) {
                short commandId;
                // A negative command id reads nothing more and leaves a null slot in commands.
                if ((commandId = stream.readShort()) >= 0) {
                    short paramKind = stream.readShort();
                    byte paramCount;
                    // values has one slot beyond the parameters, and that last slot carries the
                    // linked id; e.g. paramCount 2 gives length 3 with the id at index 2.
                    Object[] values = new Object[(paramCount = stream.readByte()) + 1];
                    // Parameter kind 100 takes the next linked id in stream order unless the
                    // command is 203; every other command gets Short 0 in that slot.
                    if (paramKind == 100 && commandId != 203) {
                        values[paramCount] = new Short(linkedIds[idIndex]);
                        idIndex++;
                    } else {
                        values[paramCount] = new Short((short) 0);
                    }
                    for (int paramIndex = 0; paramIndex < paramCount; paramIndex++) {
                        // Each parameter is three UTF strings, a type name, its text and one that
                        // is read and dropped, followed by a flag byte.
                        String typeName = stream.readUTF();
                        String valueText = stream.readUTF();
                        stream.readUTF();
                        byte paramFlag = stream.readByte();
                        // For command 1000, a flag-2 parameter with a positive path length is
                        // followed by path data. The values array is then replaced with one slot
                        // larger; values set earlier are kept and the trailing id moves to its end.
                        if (commandId == 1000 && paramFlag == 2) {
                            short pathLength = stream.readShort();
                            System.out.println(new StringBuffer().append("Event.loadOrds(moveLinLen)").append(pathLength).toString());
                            if (pathLength > 0) {
                                AnimationFrame frame;
                                (frame = new AnimationFrame()).load(stream, pathLength);
                                Object[] earlier = values;
                                (values = new Object[paramCount + 2])[paramIndex + 1] = frame;
                                System.arraycopy(earlier, 0, values, 0, paramIndex);
                                values[paramCount + 1] = earlier[paramCount];
                            }
                        }
                        // Type names other than the six below leave the slot null. Parse failures
                        // throw NumberFormatException, which the IOException handler does not
                        // catch.
                        if (typeName.equals("int")) {
                            int parsed = Integer.parseInt(valueText);
                            values[paramIndex] = new Integer(parsed);
                        } else if (typeName.equals("byte")) {
                            int parsed;
                            // A value above 127 prints a message and leaves the slot null; a value
                            // below -128 reaches Byte.parseByte, which throws.
                            if ((parsed = Integer.parseInt(valueText)) > 127) {
                                System.out.println(new StringBuffer().append("Event.loadOrds()\u4e8b\u4ef6id\u4e3a\uff1a").append(eventId).append("\u7684\u6307\u4ee4id\u4e3a").append(commandId).append("\u7684\u811a\u672c\u53c2\u6570\u6570\u636e\u4f20\u8f93\u9519\u8bef\uff1a").append(parsed).append("\u503c\u8d85\u51fa byte\u6700\u5927\u503c\uff1a127").toString());
                            } else {
                                byte byteValue = Byte.parseByte(valueText);
                                values[paramIndex] = new Byte(byteValue);
                            }
                        } else if (typeName.equals("short")) {
                            short shortValue = Short.parseShort(valueText);
                            values[paramIndex] = new Short(shortValue);
                        } else if (typeName.equals("boolean")) {
                            // Booleans are stored exactly like bytes, as a Byte holding the parsed
                            // number.
                            int parsed;
                            if ((parsed = Integer.parseInt(valueText)) > 127) {
                                System.out.println(new StringBuffer().append("Event.loadOrds()\u4e8b\u4ef6id\u4e3a\uff1a").append(eventId).append("\u7684\u6307\u4ee4id\u4e3a").append(commandId).append("\u7684\u811a\u672c\u53c2\u6570\u6570\u636e\u4f20\u8f93\u9519\u8bef\uff1a").append(parsed).append("\u503c\u8d85\u51fa byte\u6700\u5927\u503c\uff1a127").toString());
                            } else {
                                byte byteValue = Byte.parseByte(valueText);
                                values[paramIndex] = new Byte(byteValue);
                            }
                        } else if (typeName.equals("String")) {
                            values[paramIndex] = valueText;
                        } else if (typeName.equals("long")) {
                            long longValue = Long.parseLong(valueText);
                            values[paramIndex] = new Long(longValue);
                        }
                    }
                    // Stored at the loop's own index, so skipped negative ids keep their
                    // positions.
                    commands[commandIndex] = new EventCommand(commandId, values);
                }
            }
            return;
        } catch (IOException e) {
            // On a read error the trace is printed and commands keeps whatever entries were built
            // before it.
            e.printStackTrace();
            return;
        }
    }

    /**
     * With absolute false the stored position is shifted by Widget.originX and originY before the
     * overlap test; with true the bounds are used as stored.
     */
    public final boolean collides(int x, int y, int w, int h, boolean absolute) {
        int offsetY;
        int offsetX;
        offsetY = 0;
        offsetX = 0;
        if (!absolute) {
            offsetX = Widget.originX;
            offsetY = Widget.originY;
        }
        if (Screen.overlaps(bounds[0] + offsetX, bounds[1] + offsetY, bounds[2], bounds[3], x, y, w, h)) return true;
        return false;
    }

    /**
     * Nulls each slot but keeps the array, so getCommandCount still works while getCurrentCommand
     * then returns null.
     */
    public final void clearCommands() {
        if (commands != null) {
            int length = commands.length;
            for (int i = 0; i < length; i++) {
                commands[i] = null;
            }
        }
    }

    /**
     * Searches GlobalEvents.events, then the layer of each Mover in SpiritManager.sprites that has
     * one, then EventManager.allEvents. The first matching eventId wins, so an id present in two
     * lists resolves to the earlier list.
     */
    public static SpriteLayer findById(int id) {
        Vector layers;
        int size = (layers = GlobalEvents.events).size();
        for (int i = 0; i < size; i++) {
            SpriteLayer layer;
            if ((layer = (SpriteLayer) layers.elementAt(i)).eventId == id) return layer;
        }
        Vector sprites;
        int size1 = (sprites = SpiritManager.sprites).size();
        for (int i = 0; i < size1; i++) {
            Mover entry;
            if ((entry = (Mover) sprites.elementAt(i)).layer != null) {
                if (entry.layer.eventId == id) return entry.layer;
            }
        }
        int size2 = EventManager.allEvents.size();
        for (int i = 0; i < size2; i++) {
            SpriteLayer layer;
            if ((layer = (SpriteLayer) EventManager.allEvents.elementAt(i)).eventId == id) return layer;
        }
        // With no match anywhere a message is printed and null is returned, so callers must handle
        // null.
        System.out.println("spriteLayer.getSpriteAt(xxxxxxxxxxxxxxxxxxxxxxxxxxx\u83b7\u53d6\u4e8b\u4ef6\u65f6   \u672c\u5173\u5361 \u4e2d  \u6ca1\u6709 \u8fd9\u4e2aid\u7684 \u4e8b\u4ef6xxxxxxxxxxxxxxxxxxxxxxxxxx)");
        return null;
    }

    /**
     * Writes a count and id/switch0 pairs from GlobalEvents, then from the scene sprite index.
     * Null entries are counted but not written, which can throw off a reader that trusts the
     * count.
     */
    public static void saveAll(DataOutputStream stream) throws IOException, IllegalAccessException {
        Vector layers;
        int size = (layers = GlobalEvents.events).size();
        stream.writeInt(size);
        for (int i = 0; i < size; i++) {
            SpriteLayer layer;
            if ((layer = (SpriteLayer) layers.elementAt(i)) != null) {
                stream.writeShort(layer.eventId);
                stream.writeByte(layer.switch0);
            }
        }
        // The second section's count is the table's size field, written before the walk.
        int count = SpiritManager.spriteLayers.size;
        LayerIterator iter = SpiritManager.spriteLayers.iterator();
        stream.writeInt(count);
        while (true) {
            LayerIterator iter2 = iter;
            int hasNext;
            // step back through the slots until a non-empty one is found
            scan: {
                if (iter.pending == null) {
                    do {
                        if (iter2.index-- <= 0) {
                            hasNext = 0;
                            break scan;
                        }
                    } while ((iter2.pending = iter2.items[iter2.index]) == null);
                    hasNext = 1;
                } else {
                    hasNext = 1;
                }
            }
            if (hasNext == 0) break;
            SpriteLayer layer;
            // Only eventId and switch0 are written; switch1, switch2 and the run state are not
            // saved.
            int eventId = (layer = (SpriteLayer) iter.current()).eventId;
            byte state = layer.switch0;
            stream.writeShort(eventId);
            stream.writeByte(state);
        }
    }

    public static void loadRegistry(DataInputStream stream) throws IOException {
        // Cleared first, so ids absent from this stream don't keep values from an earlier load.
        savedSwitches.clear();
        int n = stream.readInt();
        for (int i = 0; i < n; i++) {
            short id = stream.readShort();
            byte value = stream.readByte();
            savedSwitches.put(new Integer(id), new Byte(value));
        }
        // The second section matches the one saveAll writes from the scene sprite index; its pairs
        // go into the same table as the first section's.
        int n2 = stream.readInt();
        for (int i = 0; i < n2; i++) {
            short id = stream.readShort();
            byte value = stream.readByte();
            savedSwitches.put(new Integer(id), new Byte(value));
        }
        System.out.println(222);
    }
}
