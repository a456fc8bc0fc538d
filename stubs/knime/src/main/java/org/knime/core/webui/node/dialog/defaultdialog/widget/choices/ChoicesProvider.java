/* Stand-in for the KNIME API (not KNIME's code): names the provider of the choices offered for a setting. */
package org.knime.core.webui.node.dialog.defaultdialog.widget.choices;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ChoicesProvider {

	/** A StringChoicesProvider or a TypedStringChoicesProvider, so left untyped. */
	Class<?> value();
}
