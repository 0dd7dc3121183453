/*
 * Reacts to an indices-changed notification by asking the Sivron agent to refresh indices into the
 * IndexesAndWeights object given at construction; the handler keeps no other state and reads no
 * message data itself.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.sml;

import com.dorrovan.mmm.api.sivron.agent.SivronAgent;
import com.dorrovan.mmm.api.sivron.agent.sml.pushpublic.IndicesChangedMsgHandler;
import com.dorrovan.mmm.model.IndexesAndWeights;

public class FHIndicesChangedMsgHandler implements IndicesChangedMsgHandler {
	private final SivronAgent sivronAgent;
	private final IndexesAndWeights indicesAndWeights;

	public FHIndicesChangedMsgHandler(SivronAgent sivronAgent, IndexesAndWeights indicesAndWeights) {
		this.sivronAgent = sivronAgent;
		this.indicesAndWeights = indicesAndWeights;
	}
	@Override
	public void handle() {
		sivronAgent.fetchIndices(indicesAndWeights);
	}

}
