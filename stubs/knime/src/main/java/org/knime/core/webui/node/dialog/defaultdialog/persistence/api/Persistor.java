/* Stand-in for the KNIME API (not KNIME's code): names the persistor that loads and saves a setting. */
package org.knime.core.webui.node.dialog.defaultdialog.persistence.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Persistor {

	Class<? extends NodeSettingsPersistor<?>> value();
}
