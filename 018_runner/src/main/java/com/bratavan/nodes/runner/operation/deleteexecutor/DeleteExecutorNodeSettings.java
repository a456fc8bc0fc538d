/*
 * Stores the executor id and the result format for the delete-executor node. The result format is
 * an identifier chosen from the fixed MAPPERS array. The dialog lists the mappers through the
 * choices provider, and old settings without a format are migrated to "raw_response". The node
 * model resolves the identifier back to a mapper with getResponseMapper, after validateSettings
 * has confirmed that both values are present.
 */
package com.bratavan.nodes.runner.operation.deleteexecutor;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class DeleteExecutorNodeSettings implements DefaultNodeSettings {

    /**
     * A missing key loads the null default instead of failing the settings load. The empty-text
     * validation only affects the dialog, while validateSettings enforces the same rule at
     * configure time.
     */
    @Widget(title = "ID",
        description = """
					\tStringified ObjectId (hexadecimal string with 24 characters).
					See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
					""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * The default is the identifier of MAPPERS[0]. This works because static fields are
     * initialised before instance fields, regardless of declaration order.
     */
    @Widget(title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(value = DeleteExecutorNodeSettings.ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * A single mapper, so the dialog shows exactly one choice. The migration's "raw_response"
     * resolves only if it equals this mapper's identifier.
     */
    private final static ResponseMapper[] MAPPERS = {new SimpleResponseMapper.Builder().build()};

    private final static class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // Settings whose resultFormat is missing or null are given "raw_response"; existing
            // values are not touched.
            return Arrays.asList(ConfigMigration //
                .builder(settings -> "raw_response") //
                .withMatcher(t -> t.getString("resultFormat", null) == null) //
                .build());

        }

    }

    private final static class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
            throws StateComputationFailureException {

            // Choices appear in array order, with the identifier as the stored value and the label
            // as the shown text.
            return Arrays.stream(MAPPERS)
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();

        }

    }

    ResponseMapper getResponseMapper() {

        // Returns the first mapper whose identifier equals resultFormat. An unmatched or null
        // format throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)) //
            .findFirst().orElseThrow();

    }

    String getResponseType() {

        // This node always passes an empty response type to the mapper.
        return "";

    }

    void validateSettings() throws InvalidSettingsException {

        // The id is checked before the format, so when both are missing the ID message is
        // reported.
        if (id == null || id.isEmpty()) {

            throw new InvalidSettingsException("Value for “ID” is required.");

        }

        if (resultFormat == null || resultFormat.isEmpty()) {

            throw new InvalidSettingsException("Value for “Result Format” is required.");

        }

    }

}
