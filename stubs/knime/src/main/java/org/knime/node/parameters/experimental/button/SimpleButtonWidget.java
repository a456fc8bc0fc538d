/* Stand-in for the KNIME API (not KNIME's code): a button (on a Void field) that triggers the providers waiting for its reference. */
package org.knime.node.parameters.experimental.button;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.knime.node.parameters.updates.ButtonReference;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SimpleButtonWidget {

	Class<? extends ButtonReference> ref();
}
