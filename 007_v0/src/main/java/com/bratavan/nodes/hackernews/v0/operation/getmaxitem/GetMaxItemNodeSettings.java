/*
 * Holds the max item node's single dialog setting, the result format, and maps it to a response
 * mapper. The choices offered, the default and the lookup all come from MAPPERS, so only
 * identifiers of listed mappers resolve. A migration supplies the value when saved settings lack
 * it.
 */
package com.bratavan.nodes.hackernews.v0.operation.getmaxitem;

import com.bratavan.nodes.hackernews.v0.ResponseMapper;
import com.bratavan.nodes.hackernews.v0.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;

class GetMaxItemNodeSettings implements DefaultNodeSettings {

    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            // Turns each mapper into one choice, storing its identifier and showing its label.
            return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                    .toList();
        }

    }

    /**
     * The default is the first mapper's identifier. The static MAPPERS array is ready at class
     * loading, before this instance field is set, even though it is declared below.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Holds one mapper, configured to include the response body.
     */
    private static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
            };

    /**
     * This migration matches settings with no string stored under "resultFormat" and gives them
     * the value "raw_response".
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                    ConfigMigration.builder((NodeSettingsRO settings) -> "raw_response") //
                            .withMatcher(t -> t.getString("resultFormat", null) == null) //
                            .build());
        }
    }

    /**
     * Picks the first mapper whose identifier equals resultFormat. With no match, or a null value,
     * orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    /**
     * A null or empty format is rejected here with a message naming the dialog field, before
     * configure looks up a mapper.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
}
