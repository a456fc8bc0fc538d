/* Stand-in for the KNIME API (not KNIME's code): a view of a port's spec or object. */
package org.knime.core.webui.node.port;

import java.util.Optional;

import org.knime.core.webui.data.InitialDataService;
import org.knime.core.webui.data.RpcDataService;
import org.knime.core.webui.page.Page;

public interface PortView {

	Page getPage();

	Optional<InitialDataService<?>> createInitialDataService();

	Optional<RpcDataService> createRpcDataService();
}
