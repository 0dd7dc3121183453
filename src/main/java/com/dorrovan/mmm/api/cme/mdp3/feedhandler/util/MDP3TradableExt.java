/*
 * Extends the CME tradable extension with a list of delta messages, each kept with the sequence
 * number of its packet.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.util;

import com.dorrovan.mmm.api.cme.feedhandler.util.CMETradableExt;

import java.util.ArrayList;
import java.util.List;

public class MDP3TradableExt extends CMETradableExt {
    public final List<MDP3MessageAndPacketSeqNum> deltaMessages = new ArrayList<MDP3MessageAndPacketSeqNum>();
}
