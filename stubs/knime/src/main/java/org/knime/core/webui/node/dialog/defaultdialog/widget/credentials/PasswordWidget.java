/* Stand-in for the KNIME API (not KNIME's code): shows a Credentials setting as a password field only. */
package org.knime.core.webui.node.dialog.defaultdialog.widget.credentials;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PasswordWidget {

	String passwordLabel() default "";
}
