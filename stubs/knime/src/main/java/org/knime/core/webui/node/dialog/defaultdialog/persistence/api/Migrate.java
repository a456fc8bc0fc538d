/* Stand-in for the KNIME API (not KNIME's code): how to treat a setting whose key is absent. */
package org.knime.core.webui.node.dialog.defaultdialog.persistence.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Migrate {

	/** Keep the field's initial value when its key is absent (instead of failing). */
	boolean loadDefaultIfAbsent() default false;
}
