/* Stand-in for the KNIME API (not KNIME's code): the language a code editor highlights. */
package org.knime.node.parameters.widget.text;

public enum CodeEditorWidgetLanguage {
	PLAINTEXT, JSON
}
