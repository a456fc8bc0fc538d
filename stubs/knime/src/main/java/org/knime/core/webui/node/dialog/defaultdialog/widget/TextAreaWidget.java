/* Stand-in for the KNIME API (not KNIME's code): a multi-line text setting. */
package org.knime.core.webui.node.dialog.defaultdialog.widget;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TextAreaWidget {

	int rows() default 3;
}
