/*
 * Loads per-strike-group interval values from a text file into a market's FarStrikeGroup objects,
 * but only while the static readInterval flag is on. The one-argument overload takes the file name
 * from GlobalProperties and skips an empty name. The two-argument overload parses the file line by
 * line and applies each value as it reads it.
 */
package com.dorrovan.mmm.utils;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.model.markets.options.FarStrikeGroup;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class SivronIntervalReader {
  private static boolean readInterval = false;

  public static boolean isReadInterval() {
    return readInterval;
  }

  public static void setReadInterval(boolean readInterval) {
    SivronIntervalReader.readInterval = readInterval;
  }

  public static void readFromFile(OptionsMarket market) {
    if (isReadInterval()) {
      String fileName = GlobalProperties.getInstance().getIntervalFileNameTA();
      if (!fileName.isEmpty()) readFromFile(market, fileName);
    }
  }

  public static void readFromFile(OptionsMarket market, String fileLocation) {
    if (isReadInterval()) {
      try {
        File file = new File(fileLocation);
        try (BufferedReader bufRdr  = new BufferedReader(new FileReader(file))) {
        String line;
        // each line: one-digit strike group number, a separator, then the interval value
        while((line = bufRdr.readLine()) != null) {
          // For a line "3 0.75", the first character 3 gives index 2, and the text from position 2
          // gives 0.75. Only group numbers 1 to 9 fit in one character.
          int index = Integer.parseInt(line.substring(0,1))-1;
          float value = Float.parseFloat(line.substring(2,line.length()).trim());
          // Every group must be a FarStrikeGroup for the cast to succeed; a null group is skipped.
          FarStrikeGroup strikeGroup = (FarStrikeGroup) market.getStrikeGroup(index);
          if (strikeGroup != null) strikeGroup.setInterval(value);
        }
        }
      } catch(Exception e) {
        // Any failure, such as a missing file, a malformed line or a failed cast, becomes an
        // error-severity PlatformException. Lines read before the failure have already been
        // applied.
        throw new PlatformException(e.getMessage(), ExceptionSeverity.error, e);
      }
    }
  }
}
