/*
 * Contract for a tool bound to a module context of type Y. It offers a name, a connected state and
 * a module manager setter, and takes its recovery hooks from Recoverable.
 */
package com.dorrovan.mmm.modules.tools;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.modules.ModuleContext;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.Recoverable;

public interface ToolIfc<T extends Tradable, Y extends ModuleContext> extends Recoverable {

	public Y getModuleContext();

	public String getName();

	public void connected();

	public boolean isConnected();

	public void setModuleManager(ModuleManager moduleManager);

}
