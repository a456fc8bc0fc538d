/* Stand-in for the KNIME API (not KNIME's code): validations of a text setting. */
package org.knime.core.webui.node.dialog.defaultdialog.widget.validation;

public interface TextInputWidgetValidation {

	abstract class PatternValidation implements TextInputWidgetValidation {

		/** Marks a text setting that must not be empty. */
		public static class IsNotEmptyValidation extends PatternValidation {
		}
	}
}
