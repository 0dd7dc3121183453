/*
 * Declares the fixed layout of the underlying instrument key message, registered under code JE, as
 * four static fields and no repeating group.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.utils.BarakTimestamp;

public class MXHSVFeedUnderlyingInstrumentKeyMessageParser extends MXHSVFeedInstrumentKeyMessageParser {
      public MXHSVFeedUnderlyingInstrumentKeyMessageParser() {
            super(staticFields, dynamicFields);
      }

      static MessageField[] staticFields = { new MessageField(1, 'A', "Exchange"),
                  new MessageField(2, 'X', "Group Instrument Symbol"),
                  new MessageField(4, 'X', "Instrument"),
                  new MessageField(30, 'X', "External Code")

      };

      static MessageField[] dynamicFields = {};

      /**
       * This override does no work and returns null, so parsing this message type yields no
       * object.
       */
      @Override
      public Object processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp) {
            return null;
      }

}
