/*
 * Loads key=value pairs with java.util.Properties from a fixed agent.ini path when constructed.
 * getValue returns the raw string, or null when the key is absent; getTracePath reads the
 * TracePath key.
 */
package com.dorrovan.mmm.utils;

import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public class StupidIniReader {
    private Properties properties = new Properties();

    public StupidIniReader() throws IOException{
        //reads agent.ini from the c:/tools/jdk1.6.0/jdk1.6.0/bin directory
        properties.load(new FileReader("C:\\tools\\jdk1.6.0\\jdk1.6.0\\bin\\agent.ini"));
    }

    public String getValue(String paramName){
        return (String)properties.get(paramName);
    }


    public String getTracePath(){
        return getValue("TracePath");
    }



}
