/*
 * Holds the single user setting, the result format, and resolves it to one of a fixed list of
 * response mappers. The dialog's choices are generated from that list. A migration fills in a
 * value when saved settings lack the key. The node model calls validateSettings and then
 * getResponseMapper during configure, and calls getResponseMapper again during execute.
 */
package com.bratavan.nodes.hackernews.v0.operation.getnewstories;

import com.bratavan.nodes.hackernews.v0.ResponseMapper;
import com.bratavan.nodes.hackernews.v0.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;

/**
 * Settings of the "GetNewStories" node.
 * Get new stories
 *
 */
@SuppressWarnings("restriction")
class GetNewStoriesNodeSettings implements DefaultNodeSettings {

    /**
     * Offers one dialog choice per mapper. The mapper's identifier is the stored value and its
     * label is the displayed text.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {

            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    @Widget( title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Only one mapper is registered, built to include the response body. Its position in the array
     * makes it the default above.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build(),
    };

    /**
     * Applied when settings are loaded. The matcher reads resultFormat with a null default, so
     * only a missing or null entry triggers the replacement value.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // settings without a result format fall back to the raw response
            return Arrays.asList(
                ConfigMigration.builder(s -> "raw_response").withMatcher(t -> t.getString("resultFormat",  null) == null).build()
            );
        }
    }

    /**
     * Searches the mappers in order by identifier. A value that matches no mapper makes
     * orElseThrow raise NoSuchElementException instead of returning null.
     */
    ResponseMapper getResponseMapper() {

        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Rejects null or empty values with a message shown to the user. configure calls this before
     * it looks up the mapper.
     */
    void validateSettings() throws InvalidSettingsException {

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

}
