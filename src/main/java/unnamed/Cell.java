package unnamed;

final class Cell {
	
	public byte kind;
	public short[] values;
	
	/**
	 * loader, id and flags are accepted but not stored.
	 */
	public Cell(ConfigLoader loader, byte id, byte kind, byte flags, short[] values)
	{
		this.kind = kind;
		this.values = values;
	}
}
