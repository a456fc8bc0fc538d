/* Stand-in for the KNIME API (not KNIME's code): validations of a text parameter. */
package org.knime.node.parameters.widget.text;

public interface TextInputWidgetValidation {

	abstract class PatternValidation implements TextInputWidgetValidation {

		/** Marks a text parameter that must not be empty. */
		public static class IsNotEmptyValidation extends PatternValidation {
		}
	}
}
