/* Stand-in for the KNIME API (not KNIME's code): computes choices that carry an extra text. */
package org.knime.core.webui.node.dialog.defaultdialog.widget.choices;

import java.util.List;

import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings.DefaultNodeSettingsContext;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;

public interface TypedStringChoicesProvider {

	List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException;
}
