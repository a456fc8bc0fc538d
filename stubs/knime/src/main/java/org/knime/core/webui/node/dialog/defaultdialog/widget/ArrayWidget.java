/* Stand-in for the KNIME API (not KNIME's code): shows a WidgetGroup[] field as a list of rows. */
package org.knime.core.webui.node.dialog.defaultdialog.widget;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ArrayWidget {

	String addButtonText() default "";
}
