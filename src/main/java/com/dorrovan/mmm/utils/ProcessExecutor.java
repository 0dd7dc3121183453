/*
 * Runs the semicolon-separated command list from GlobalProperties one command after another
 * through cmd. Each command is restarted while its runs keep lasting longer than the configured
 * minimum and exiting with a known code. Batch files are launched with start /wait, so waitFor
 * covers the whole batch run. The remaining helpers pick the most recently modified matching file
 * in the working directory.
 */
package com.dorrovan.mmm.utils;

import com.dalrolio.capital.util.DateUtils;
import com.google.common.io.PatternFilenameFilter;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class ProcessExecutor {
  /**
   * Ordinals match exit values: 0 is OK, 1 is INACTIVE, 2 is BAD_EXECUTION and 3 is UNKNOWN.
   */
  public static enum ExitCode {
    OK, INACTIVE, BAD_EXECUTION, UNKNOWN
  }

  /**
   * Measured in seconds and compared with runTime, which is also in seconds.
   */
  private static final int minRunTime = GlobalProperties.getInstance().getMinRunTime();

  public static void main(String[] args) {
    ProcessExecutor executor = new ProcessExecutor();
    String processesToExecute = GlobalProperties.getInstance().getProcessToExecute();
    for (String processToExecute : processesToExecute.split(";")) {
      // runBulkInserter.bat runs exactly once; null means the number of runs is not limited.
      Integer times = processToExecute.equals("runBulkInserter.bat") ? 1 : null;
      executor.executeProcess(processToExecute, times);
    }
  }

  private void executeProcess(String processName, Integer times) {
    try{
      int counter =0;
      Process p;
      long runTime;
      do {
        System.out.println("Starting execution " + ++counter + " of " + processName + " @ " +  DateUtils.getFullTime());
        long start = System.nanoTime();
        // The command is split on whitespace into arguments. For example, "x.bat" becomes cmd, /c,
        // start, /wait, x.bat.
        p = new ProcessBuilder(("cmd /c " + (processName.endsWith("bat") ? "start /wait " : "") + processName).split("\\s+")).inheritIO().start();
        int exitValue = p.waitFor();
        // elapsed time in seconds
        runTime = (System.nanoTime() - start)/ 1000000000L;
        System.out.println(counter + " execution: " + processName + " ran for " + runTime/60 + " min" +  " and exited with code " + ExitCode.values()[exitValue]);
        p.destroy();
      } while (p.exitValue() != ExitCode.UNKNOWN.ordinal() && runTime > minRunTime && (times == null || counter < times));
      System.out.println("Exiting after " + counter + " iterations");
    } catch (Exception err) {
      err.printStackTrace();
    }
  }
  
  private void copyOutput(String suffix) throws IOException {
    long lastModified = -1;
    File lastModifiedFile = null;
    // Copies the newest output*.log file into ./logs, with the suffix added before ".log", but
    // only if the file is not empty.
    for (File file : new File("./").listFiles(new PatternFilenameFilter("output(.*).log"))) {
      if (file.lastModified() > lastModified) {
        lastModified = file.lastModified();
        lastModifiedFile = file;
      }
    }
    if (lastModifiedFile.length() > 0) {
      FileUtils.copyFile(lastModifiedFile, new File("./logs/" + lastModifiedFile.getName() + suffix +".log"));
    }
  }

  /**
   * Returns the first eight characters of the newest *.lastPlayed file name and deletes that file,
   * so the next call sees an older one. When no such file exists, the literal default is returned.
   */
  public String getLastPlayed() {
    long lastModified = -1;
    File lastModifiedFile = null;
    for (File file : new File("./").listFiles(new PatternFilenameFilter("(.*).lastPlayed"))) {
      if (file.lastModified() > lastModified) {
        lastModified = file.lastModified();
        lastModifiedFile = file;
      }
    }
    String date = "YYYYMMDD";
    if (lastModifiedFile != null) {
      date = lastModifiedFile.getName().substring(0, 8);
      lastModifiedFile.delete();
    }
    return date;
  }
}
