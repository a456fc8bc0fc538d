/* Stand-in for the KNIME API (not KNIME's code): shows, hides, enables or disables a setting under a condition. */
package org.knime.core.webui.node.dialog.defaultdialog.widget.updates;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Effect {

	/** The effect holds while the boolean setting with this reference is true. */
	Class<? extends BooleanReference> predicate();

	EffectType type();

	enum EffectType {
		SHOW, HIDE, ENABLE, DISABLE
	}
}
