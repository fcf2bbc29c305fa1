/*
 * Holds the numbers, texts, price, count and retry bookkeeping for one charge, and formats the
 * numbers, texts, count, price and tip as labelled lines for printing.
 */
package unnamed;

public final class ChargeInfo {
	public String freeNumber, freeContent, chargeNumber, chargeContent, chargeTip;
	public int chargeCount, unitPrice;
	public boolean pending;
	public int sentCount = 0;
	public int retryCount = 0;
	public long timestamp;

	public ChargeInfo() {
		// All five strings start empty, so toString prints an empty value rather than "null" for
		// any string that was never set.
		freeNumber = chargeNumber = chargeTip = chargeContent = freeContent = "";
	}

	public final String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("免费号码:").append(freeNumber).append("\n");
		sb.append("免费内容:").append(freeContent).append("\n");
		sb.append("收费号码:").append(chargeNumber).append("\n");
		sb.append("收费内容:").append(chargeContent).append("\n");
		sb.append("收费条数:").append(chargeCount).append("\n");
		sb.append("收费单价:").append(unitPrice).append("\n");
		sb.append("收费提示语:").append(chargeTip).append("\n\n");

		return sb.toString();
	}
}
