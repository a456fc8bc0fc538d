/* Stand-in for the KNIME API (not KNIME's code): identifies a boolean setting that an @Effect follows. */
package org.knime.core.webui.node.dialog.defaultdialog.widget.updates;

public interface BooleanReference {
}
