/* Stand-in for the KNIME API (not KNIME's code): a file system a file selection may offer. */
package org.knime.core.webui.node.dialog.defaultdialog.internal.file;

public enum FileSystemOption {
	LOCAL
}
