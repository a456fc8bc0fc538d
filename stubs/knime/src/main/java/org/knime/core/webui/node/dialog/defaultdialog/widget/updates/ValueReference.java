/* Stand-in for the KNIME API (not KNIME's code): gives a setting a reference that effects follow. */
package org.knime.core.webui.node.dialog.defaultdialog.widget.updates;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ValueReference {

	Class<? extends BooleanReference> value();
}
