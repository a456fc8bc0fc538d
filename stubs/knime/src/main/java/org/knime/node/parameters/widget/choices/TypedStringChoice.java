/* Stand-in for the KNIME API (not KNIME's code): one choice with an extra text (type, icon or description; may be null). */
package org.knime.node.parameters.widget.choices;

public record TypedStringChoice(String id, String text, String extra) {
}
