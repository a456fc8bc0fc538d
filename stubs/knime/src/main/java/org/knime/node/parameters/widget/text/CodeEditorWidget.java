/* Stand-in for the KNIME API (not KNIME's code): a text parameter edited as code. */
package org.knime.node.parameters.widget.text;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CodeEditorWidget {

	CodeEditorWidgetLanguage language() default CodeEditorWidgetLanguage.PLAINTEXT;

	int minRows() default 3;

	int maxRows() default 20;
}
