/*
 * Groups MDP3 template ids into message categories; translate maps a numeric id back to its
 * category through a table built once when the enum loads.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers;

import java.util.HashMap;
import java.util.Map;

public enum MDP3MessageType {
   Heartbeat(12),
   SecurityDefinition(27, 29, 41),
   SnapshotFullRefresh(38),
   IncRefresh(4, 32, 33, 34, 35, 36, 37, 42),
   SecurityStatus(30),
   QuoteRequest(39);

   private Integer[] ids;

   MDP3MessageType(Integer... ids) {
      this.ids = ids;
   }

   private static final Map<Integer, MDP3MessageType> mappingsByKey = new HashMap<Integer, MDP3MessageType>();

   static {
      for (MDP3MessageType type : values()) {
         for (Integer id : type.ids) {
            mappingsByKey.put(id, type);
         }
      }
   }

   /**
    * Returns null for any id not listed in a constant.
    */
   public static MDP3MessageType translate(int key) {
      try {
         return mappingsByKey.get(key);
      } catch (Exception ex) {
         return null;
      }
   }
}
