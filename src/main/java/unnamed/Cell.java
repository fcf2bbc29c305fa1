package unnamed;

final class Cell {
	
	public byte kind;
	public short[] cells;
	
	/**
	 * lp, cellID and cellFlags are accepted but not stored.
	 */
	public Cell(ConfigLoader lp, byte cellID, byte kind, byte cellFlags, short[] cells)
	{
		this.kind = kind;
		this.cells = cells;
	}
}
