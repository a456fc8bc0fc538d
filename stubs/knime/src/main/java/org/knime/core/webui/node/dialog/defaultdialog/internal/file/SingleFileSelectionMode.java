/* Stand-in for the KNIME API (not KNIME's code): whether a file or a folder is selected. */
package org.knime.core.webui.node.dialog.defaultdialog.internal.file;

public enum SingleFileSelectionMode {
	FILE, FOLDER
}
