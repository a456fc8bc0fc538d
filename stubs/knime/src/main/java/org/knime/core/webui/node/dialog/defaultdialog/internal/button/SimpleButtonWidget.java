/* Stand-in for the KNIME API (not KNIME's code): a button (on a Void field) that triggers the providers waiting for its reference. */
package org.knime.core.webui.node.dialog.defaultdialog.internal.button;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.knime.node.parameters.updates.ButtonReference;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SimpleButtonWidget {

	/** The parts give references of the newer parameters API here. */
	Class<? extends ButtonReference> ref();
}
