/*
 * Lists the query commands and looks one up by its exact constant name through a map filled when
 * the enum loads. getByName returns null for an unknown name, whereas valueOf would throw
 * IllegalArgumentException.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util;

import java.util.HashMap;
import java.util.Map;

public enum IDQueryCommand {
    LoginUser,
    QueryWildCard,
    Subscribe,
    QuerySnap,
    QuerySnapAndSubscribe,
    QueryDepth,
    QueryDepthAndSubscribe,
    ListAdministrationInfo,
    ListUserPermission;

    private static final Map<String, IDQueryCommand> commands = new HashMap<String, IDQueryCommand>();
    static{
        for(IDQueryCommand queryCommand : IDQueryCommand.values()){
            commands.put(queryCommand.name(),queryCommand);
        }
    }
    public static IDQueryCommand getByName(String name){
        return commands.get(name);
    }
}
