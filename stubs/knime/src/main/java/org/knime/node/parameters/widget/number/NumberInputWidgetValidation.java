/* Stand-in for the KNIME API (not KNIME's code): bounds of a number parameter, subclassed by the parts. */
package org.knime.node.parameters.widget.number;

public interface NumberInputWidgetValidation {

	abstract class MinValidation implements NumberInputWidgetValidation {
		public abstract double getMin();
	}

	abstract class MaxValidation implements NumberInputWidgetValidation {
		public abstract double getMax();
	}
}
