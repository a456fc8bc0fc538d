/* Stand-in for the KNIME API (not KNIME's code): the calls a view page may make. */
package org.knime.core.webui.data;

public interface RpcDataService {
}
