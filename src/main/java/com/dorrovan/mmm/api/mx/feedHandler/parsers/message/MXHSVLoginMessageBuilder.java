/*
 * Declares the field layout of the login message, registered under code LI: user, password,
 * timestamp and protocol, with no repeating group.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.utils.BarakTimestamp;

public class MXHSVLoginMessageBuilder extends MXHSVFeedEventMessageParser {

      public MXHSVLoginMessageBuilder() {
            super(staticFields, dynamicFields);
      }

      static MessageField[] staticFields = {
                  new MessageField(16, 'A', "User"),
                  new MessageField(16, 'A', "Pwd"),
                  new MessageField(6, 'N', "Timestamp"),
                  new MessageField(2, 'X', "Protocol")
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
