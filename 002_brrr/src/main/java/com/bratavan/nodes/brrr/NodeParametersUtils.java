/*
 * Provides small building blocks that node dialogs plug into the KNIME parameters framework. These
 * are state providers for a JSON validation message and for response mapper choices, and
 * persistors that either drop a field or store a boolean shown as a string. There is also a
 * migration that supplies a default mapper for settings without one, and a helper that builds the
 * response type choices. ValidateMessageProvider produces its message only on a button click.
 * DoNotPersistValidationMessage saves nothing and loads a hint, so a validation message never
 * survives a reload.
 */
package com.bratavan.nodes.brrr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.migration.ConfigMigration;
import org.knime.node.parameters.migration.NodeParametersMigration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.updates.ButtonReference;
import org.knime.node.parameters.updates.EffectPredicate;
import org.knime.node.parameters.updates.EffectPredicateProvider;
import org.knime.node.parameters.updates.ParameterReference;
import org.knime.node.parameters.updates.StateProvider;
import org.knime.node.parameters.widget.choices.StringChoice;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;

/**
 * Shared helper classes for node parameters.
 */
public final class NodeParametersUtils {

    private NodeParametersUtils() {}

    /**
     * Shows the schema validation result for a JSON parameter. It is recomputed only when the
     * referenced button is clicked, not on every edit of the value.
     */
    public static abstract class ValidateMessageProvider implements StateProvider<String> {

        /**
         * The schema is resolved by Utils relative to the concrete subclass.
         */
        private final String schemaFileName;
        private final Class<? extends ButtonReference> buttonRef;
        private final Class<? extends ParameterReference<String>> valueRef;
        private Supplier<String> valueSupplier;

        /**
         * Subclasses pass the schema file, the button that triggers validation and the reference
         * to the JSON string being checked.
         */
        protected ValidateMessageProvider(
                String schemaFileName,
                Class<? extends ButtonReference> buttonRef,
                Class<? extends ParameterReference<String>> valueRef) {

            this.schemaFileName = schemaFileName;
            this.buttonRef = buttonRef;
            this.valueRef = valueRef;
        }

        @Override
        public void init(final StateProviderInitializer initializer) {
            initializer.computeOnButtonClick(buttonRef);
            // computeState reads this supplier, and it is only assigned here, so init must run
            // before any computeState call.
            valueSupplier = initializer.getValueSupplier(valueRef);
        }

        @Override
        public String computeState(final NodeParametersInput parametersInput) {
            // The value is read at click time, so the latest edit is validated, and it is passed
            // to Utils unchanged.
            var value = valueSupplier.get();

            // getClass() passes the concrete subclass, not this abstract class.
            var errors = Utils.validateJsonBySchemaGetErrors(value, schemaFileName,
                    getClass());

            // An empty error list is the only success case; otherwise every error is listed,
            // separated by blank lines.
            if (errors.isEmpty()) {
                return "🟢 The JSON value is valid.";
            }

            // For example, two errors A and B give the header line, a blank line, "🔴 A", a blank
            // line and "🔴 B".
            return "The JSON value does not conform to the schema:\n\n" + errors.stream()
                    .map(err -> "🔴 " + err)
                    .collect(Collectors.joining("\n\n"));
        }
    }

    /**
     * Offers the response mappers as choices, keyed by identifier and shown by label.
     */
    public static abstract class ResponseMapperChoicesProvider
            implements StringChoicesProvider, EffectPredicateProvider {

        @Override
        public List<StringChoice> computeState(final NodeParametersInput context) {
            // Choices follow the order of getResponseMappers; no sorting is done here.
            return getResponseMappers().stream()
                    .map(m -> new StringChoice(m.identifier(), m.label()))
                    .toList();
        }

        @Override
        public EffectPredicate init(final PredicateInitializer i) {
            // The predicate holds only when there is a real choice, i.e. more than one mapper.
            // With zero or one mapper it is false.
            return i.getConstant(context -> getResponseMappers().size() > 1);
        }

        /**
         * Called on every computeState and every predicate evaluation.
         */
        public abstract List<ResponseMapper> getResponseMappers();

    }

    /** 
     * It only makes sense to persist the content of a value that was used as an input during node configuration (in the 
     * `load` method). It does not make sense to persist the json validation text itself, since it 
     * represents the validation status of the JSON value at the time of the last click on the validation button.
     */
    public static final class DoNotPersistValidationMessage implements NodeParametersPersistor<String> {

        /**
         * Returned by every load in place of any stored message.
         */
        public static final String INFO = "💡 Click “Validate JSON” to check the data against the schema.";

        /**
         * Loading always yields the hint text, whatever the settings contain.
         */
        @Override
        public String load(NodeSettingsRO settings) throws InvalidSettingsException {
            return INFO;
        }

        /**
         * Writing nothing means the next load falls back to INFO.
         */
        @Override
        public void save(String param, NodeSettingsWO settings) {
        }

        @Override
        public String[][] getConfigPaths() {
            // There are no config paths because the message owns no settings key.
            return new String[0][];
        }

    }

    /**
     * Offers "true" first and then "false", the strings that BooleanChoicesPersistor parses.
     */
    public static final class BooleanChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(Boolean.TRUE.toString(), Boolean.FALSE.toString());
        }
    }

    /**
     * Shows a boolean setting as the strings "true" and "false" while storing it as a real boolean
     * under getConfigKey().
     */
    public static abstract class BooleanChoicesPersistor implements NodeParametersPersistor<String> {

        @Override
        public String load(NodeSettingsRO settings) throws InvalidSettingsException {
            // There is no default, so a missing key throws InvalidSettingsException.
            return Boolean.toString(settings.getBoolean(getConfigKey()));
        }

        @Override
        public void save(String obj, NodeSettingsWO settings) {
            // Any string other than "true" (ignoring case) is stored as false.
            settings.addBoolean(getConfigKey(), Boolean.parseBoolean(obj));
        }

        @Override
        public String[][] getConfigPaths() {
            // Declares the single key so the framework can match this field to its stored boolean.
            return new String[][] {{getConfigKey()}};
        }

        public abstract String getConfigKey();
    }

    public static final class ResponseMapperMigration implements NodeParametersMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {

            // settings without a stored resultFormat default to the raw response mapper
            return Arrays.asList(
                    ConfigMigration.builder( settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null)
                    .build());
        }
    }

    /**
     * "auto" is always the first choice and matches ResponseTypeSelection.AUTO. Each given type is
     * both id and label, kept in the given order with duplicates. With no arguments, only "auto"
     * is offered.
     */
    public static List<StringChoice> getResponseTypeChoices(String... responseTypes) {
        // For example, "application/json" and "text/csv" give the choices auto, application/json
        // and text/csv, in that order.
        var choices = new ArrayList<StringChoice>();
        choices.add(new StringChoice("auto", "Auto-detect"));
        Arrays.stream(responseTypes).forEach(responseType -> {
            choices.add(new StringChoice(responseType, responseType));
        });
        return choices;
    }

    /**
     * A predicate that always holds, for effects that apply without a condition.
     */
    public static final class AlwaysTruePredicate implements EffectPredicateProvider {
        @Override
        public EffectPredicate init(final PredicateInitializer i) {
            return i.getConstant(t -> true);
        }
    }
}
