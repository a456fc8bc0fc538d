/* Stand-in for the KNIME API (not KNIME's code): bounds of a number setting, subclassed by the parts. */
package org.knime.core.webui.node.dialog.defaultdialog.widget.validation;

public interface NumberInputWidgetValidation {

	abstract class MinValidation implements NumberInputWidgetValidation {
		public abstract double getMin();
	}

	abstract class MaxValidation implements NumberInputWidgetValidation {
		public abstract double getMax();
	}
}
