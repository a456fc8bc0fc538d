/*
 * Holds the dialog settings for the delete-environment node: the environment id and a result
 * format that selects a ResponseMapper from a fixed array. The choices provider offers each
 * mapper's identifier and label in the dialog. The migration supplies "raw_response" for saved
 * settings that lack a format. getResponseMapper looks the stored identifier up again in the same
 * array. The node model calls validateSettings from configure, before either getter is used in
 * execute.
 */
package com.bratavan.nodes.runner.operation.deleteenvironment;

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
class DeleteEnvironmentNodeSettings implements DefaultNodeSettings {

    /**
     * Settings saved without this key load the null default, which validateSettings then rejects.
     * The widget also flags empty input in the dialog.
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
     * MAPPERS is static, so it is initialised before any instance exists even though it is
     * declared below. That makes the first mapper's identifier available as the default here.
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
    @ChoicesProvider(value = DeleteEnvironmentNodeSettings.ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Holds a single mapper built with default builder options. Its identifier must equal
     * "raw_response" for migrated settings to resolve; otherwise getResponseMapper throws.
     */
    private final static ResponseMapper[] MAPPERS = {new SimpleResponseMapper.Builder().build()};

    /**
     * The matcher fires only when resultFormat is absent or null in the stored settings. Any
     * stored value, even an unknown one, is left unchanged.
     */
    private final static class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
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

            return Arrays.stream(MAPPERS)
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();

        }

    }

    /**
     * Does a linear search by identifier. If nothing matches, orElseThrow raises
     * NoSuchElementException; a null resultFormat never matches, because equals(null) is false.
     */
    ResponseMapper getResponseMapper() {

        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)) //
            .findFirst().orElseThrow();

    }

    /**
     * The mapper always receives an empty response type, both for getSpec in configure and for
     * getTable in execute.
     */
    String getResponseType() {

        return "";

    }

    void validateSettings() throws InvalidSettingsException {

        if (id == null || id.isEmpty()) {

            throw new InvalidSettingsException("Value for “ID” is required.");

        }

        if (resultFormat == null || resultFormat.isEmpty()) {

            throw new InvalidSettingsException("Value for “Result Format” is required.");

        }

    }

}
