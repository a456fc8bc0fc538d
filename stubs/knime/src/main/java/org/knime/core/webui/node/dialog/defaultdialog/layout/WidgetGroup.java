/* Stand-in for the KNIME API (not KNIME's code): marks a class whose fields form a group of widgets, e.g. an array row. */
package org.knime.core.webui.node.dialog.defaultdialog.layout;

public interface WidgetGroup {
}
