/*
 * Holds the dialog settings for the push-token node: the revision header value, the JSON body and
 * the chosen result format. The format is stored as a mapper identifier. The choices provider
 * offers every entry of MAPPERS, and getResponseMapper looks the stored identifier up again at
 * configure and execute time. validateSettings is the check the node model runs before building
 * output specs.
 */
package com.bratavan.nodes.klaviyo.operation.createpushtoken;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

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

class CreatePushTokenNodeSettings implements DefaultNodeSettings {

    /**
     * Builds the dialog choices from MAPPERS, using each mapper's identifier as the stored value
     * and its label as the shown text. Adding a mapper to the array therefore makes it selectable
     * with no other change.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {


        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
        throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                .toList();
        }
    }

    /**
     * loadDefaultIfAbsent makes settings saved without this key load the default value instead of
     * failing.
     */
    @Widget(title="Revision", description="""
API endpoint revision (format: YYYY-MM-DD[.suffix])
""")
    @TextInputWidget(minLengthValidation=IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent=true)
    String revision = "2025-07-15";

    /**
     * Defaults to null. In that case the node model sends an empty POST body with no content type
     * instead of JSON.
     */
    @Widget(title="Body", description="""

""")
    @TextInputWidget(minLengthValidation=IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent=true)
    String body = null;

    /**
     * Defaults to the identifier of the only mapper in MAPPERS. The static array is initialised
     * before any instance field, so the index is valid here.
     */
    @Widget(title="Result Format", description="""
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
	<li><b>status:</b> HTTP status code</li>
</ul>
""")
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    @Migration(ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * For stored settings with no resultFormat entry, the literal raw_response is loaded.
     * getResponseMapper must then find a mapper with exactly that identifier, or it throws.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
                

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null)
                .build());
        }
    }

    /**
     * A single simple mapper without the body option, matching the description that lists only a
     * status column.
     */
    private static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder()
            .build()
    };

    /**
     * Returns the first mapper whose identifier equals resultFormat. If none matches, orElseThrow
     * raises NoSuchElementException, which configure and execute do not catch.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

    /**
     * Only presence is checked here; whether resultFormat names a known mapper is found out later
     * by getResponseMapper.
     */
    void validateSettings() throws InvalidSettingsException {
        if(this.revision == null || this.revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * The same value goes to the mapper's getSpec and getTable. Unlike the segment node, this
     * model sends no accept header with it.
     */
    String getResponseType() {
        return "";
    }

}
