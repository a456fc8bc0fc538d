/* Stand-in for the KNIME API (not KNIME's code): one choice: the stored id and the text shown. */
package org.knime.node.parameters.widget.choices;

public record StringChoice(String id, String text) {
}
