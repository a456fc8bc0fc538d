/* Stand-in for the KNIME API (not KNIME's code): computes the ids of the choices of a string setting. */
package org.knime.core.webui.node.dialog.defaultdialog.widget.choices;

import java.util.List;

import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings.DefaultNodeSettingsContext;

public interface StringChoicesProvider {

	List<String> choices(DefaultNodeSettingsContext context);
}
