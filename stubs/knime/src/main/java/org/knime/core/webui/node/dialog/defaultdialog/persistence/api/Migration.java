/* Stand-in for the KNIME API (not KNIME's code): names the migration that loads a setting from older settings. */
package org.knime.core.webui.node.dialog.defaultdialog.persistence.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Migration {

	Class<? extends NodeSettingsMigration<?>> value();
}
