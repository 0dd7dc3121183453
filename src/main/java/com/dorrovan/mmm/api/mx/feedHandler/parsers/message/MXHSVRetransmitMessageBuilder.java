/*
 * Declares the field layout of the retransmission request, registered under code RT: a line field
 * followed by start and end fields, with no repeating group.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.utils.BarakTimestamp;

public class MXHSVRetransmitMessageBuilder extends MXHSVFeedEventMessageParser
{

      public MXHSVRetransmitMessageBuilder() {
            super(staticFields, dynamicFields);
      }
      /* RetransmitMessage RT */
      static MessageField[] staticFields = {
                  new MessageField(2, 'X', "Line"),
                  new MessageField(9, 'N', "Start"),
                  new MessageField(9, 'N', "End")
      };

      static MessageField[] dynamicFields = {};

      /**
       * This override does no work and returns null, so parsing this message type yields no
       * object.
       */
      @Override
      protected Object processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp) {
            return null;
      }
}
