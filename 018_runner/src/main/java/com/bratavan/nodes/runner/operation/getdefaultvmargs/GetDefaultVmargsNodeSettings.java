/*
 * Holds the dialog settings for the vmargs request: an optional KNIME version behind a checkbox,
 * and a result format that picks a response mapper from MAPPERS. The choices provider and
 * getResponseMapper both read MAPPERS, so the dropdown and execution share identifiers. Older
 * saved settings are upgraded by @Migrate defaults and by a migration that fills in a missing
 * result format.
 */
package com.bratavan.nodes.runner.operation.getdefaultvmargs;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;

/**
 * The GetDefaultVmargsNodeSettings class registers the persisted settings of this configuration.
 */
class GetDefaultVmargsNodeSettings implements DefaultNodeSettings {

    /**
     * Builds one dropdown entry per mapper, storing its identifier and showing its label.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                    .toList();
        }
    }

    /**
     * Marker reference that lets the version field's visibility follow the checkbox value.
     */
    private static final class KnimeVersionEnabledRef implements BooleanReference {
    }

    /**
     * loadDefaultIfAbsent makes settings saved without this key load as false instead of failing
     * to load.
     */
    @Widget(title = "Set KNIME Version", description = "Enable to set the optional field <b>KNIME Version</b>")
    @ValueReference(KnimeVersionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean knimeVersionEnabled = false;

    /**
     * Shown only while the checkbox is ticked. It stays null until the user types a value.
     */
    @Widget(title = "KNIME Version", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = KnimeVersionEnabledRef.class, type = Effect.EffectType.SHOW)
    String knimeVersion = null;

    /**
     * Defaults to the first mapper's identifier. Reading the static MAPPERS here works because
     * static fields are initialized before any instance is built.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are \
            available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following \
            columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Only one mapper is listed, so the dropdown offers a single body-only choice.
     */
    private static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    /**
     * When saved settings have no resultFormat string, the matcher fires and "raw_response" is
     * loaded. getResponseMapper then needs a mapper with exactly that identifier.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration
                    .builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null)
                    .build()
            );
        }
    }

    /**
     * Linear search by identifier where the first match wins. An unknown identifier throws
     * NoSuchElementException from orElseThrow.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    /**
     * Checks only the result format; the version value is not checked even when enabled.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * This one constant is used for the accept header and for the mapper's response type.
     */
    String getResponseType() {
        return "application/json";
    }

}
