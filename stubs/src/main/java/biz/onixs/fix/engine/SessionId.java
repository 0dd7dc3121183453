package biz.onixs.fix.engine;

/**
 * Stands in for OnixS's SessionId: the pair of CompIDs naming a FIX session.
 */
public class SessionId {

	private final String senderCompId;
	private final String targetCompId;

	SessionId(String senderCompId, String targetCompId) {
		this.senderCompId = senderCompId;
		this.targetCompId = targetCompId;
	}

	@Override
	public String toString() {
		return senderCompId + "->" + targetCompId;
	}
}
