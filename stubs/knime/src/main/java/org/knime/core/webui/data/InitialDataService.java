/* Stand-in for the KNIME API (not KNIME's code): the data a view page gets when it opens. */
package org.knime.core.webui.data;

public interface InitialDataService<T> {
}
