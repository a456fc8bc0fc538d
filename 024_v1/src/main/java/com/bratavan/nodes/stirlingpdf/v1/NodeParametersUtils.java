/*
 * Gathers KNIME node-parameter helpers: a choices provider that lists response mappers, a
 * true/false string choice with a persistor that stores the value as a real boolean, and a
 * migration that gives old settings the raw response mapper. Subclasses plug in by supplying the
 * mapper array or the settings key.
 */
package com.bratavan.nodes.stirlingpdf.v1;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.migration.ConfigMigration;
import org.knime.node.parameters.migration.NodeParametersMigration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.choices.TypedStringChoice;
import org.knime.node.parameters.widget.choices.TypedStringChoicesProvider;

public final class NodeParametersUtils {

    private NodeParametersUtils() {
        // NB: Utility class
    }

    /**
     * The order of the returned array is the order in which the choices are offered.
     */
    public static abstract class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final NodeParametersInput context) {
            // Each mapper becomes a choice whose value is its identifier and whose display text is
            // its label.
            return Arrays.stream(getResponseMappers()).map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                    .toList();
        }

        /**
         * Called on every computeState, so the array may be built fresh each time.
         */
        public abstract ResponseMapper[] getResponseMappers();
    }

    /**
     * Offers "true" and "false" as strings so a boolean can be picked from a string choice.
     */
    public final static class BooleanChoicesProvider implements StringChoicesProvider {

        public BooleanChoicesProvider() {
        }

        @Override
        public List<String> choices(NodeParametersInput context) {
            // The order is fixed: "true" first, then "false".
            return Arrays.asList(Boolean.TRUE.toString(), Boolean.FALSE.toString());
        }

    }

    /**
     * The value is stored as a real boolean under getConfigKey, and the string form exists only in
     * the dialog.
     */
    public static abstract class BooleanChoicesPersistor implements NodeParametersPersistor<String> {

        public BooleanChoicesPersistor() {
        }

        @Override
        public String load(NodeSettingsRO settings) throws InvalidSettingsException {
            // A missing key makes getBoolean throw InvalidSettingsException, since no default is
            // given.
            return Boolean.toString(settings.getBoolean(getConfigKey()));
        }

        @Override
        public void save(String obj, NodeSettingsWO settings) {
            // parseBoolean maps anything but "true" (case ignored) to false.
            settings.addBoolean(getConfigKey(), Boolean.parseBoolean(obj));
        }

        @Override
        public String[][] getConfigPaths() {
            // A single path holding just the key, so exactly that one setting is claimed by this
            // persistor.
            return new String[][] { new String[] { getConfigKey() } };
        }

        /**
         * Must return the same key on every call, because load, save and getConfigPaths all use
         * it.
         */
        public abstract String getConfigKey();
    }

    /**
     * Fills in a mapper identifier for settings that lack one.
     */
    public static final class ResponseMapperMigration implements NodeParametersMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // Settings without a "resultFormat" string get the raw response mapper. Settings that
            // already have one are left alone.
            return Arrays.asList(ConfigMigration.builder(settings -> SimpleResponseMapper.IDENTIFIER)
                    .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }

    }

}
