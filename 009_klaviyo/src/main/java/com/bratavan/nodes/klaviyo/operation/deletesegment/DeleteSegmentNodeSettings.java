/*
 * Holds the dialog settings for the segment delete node: the segment id, the API revision sent as
 * a header, and the result format that picks a response mapper. The dialog offers one choice per
 * MAPPERS entry. A migration fills in a result format for settings saved without one. The model
 * calls validateSettings in configure before it uses getResponseMapper and getResponseType to
 * build the output.
 */
package com.bratavan.nodes.klaviyo.operation.deletesegment;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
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

@SuppressWarnings("restriction")
class DeleteSegmentNodeSettings implements DefaultNodeSettings {

    /**
     * Matches only loaded settings that have no resultFormat string and gives them raw_response.
     * getResponseMapper must then find that value among the MAPPERS identifiers.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                    ConfigMigration.builder((NodeSettingsRO loadSettings) -> "raw_response").withMatcher((NodeSettingsRO t) -> t.getString("resultFormat", null) == null).build()
                    );
        }
    }

    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            // Each mapper becomes one choice: its identifier is the stored value and its label the
            // shown text.
            return Arrays.stream(MAPPERS)//
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))//
                    .toList();
        }
    }

	/**
	 * loadDefaultIfAbsent makes settings saved without this key load the null default.
	 * validateSettings then rejects that null, just as the dialog's non-empty check rejects an
	 * empty entry.
	 */
	@Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent=true)
	@TextInputWidget(
            minLengthValidation = org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class
            )
	String id = null;

    /**
     * Sent unchanged as the revision request header. An empty value is rejected by
     * validateSettings.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent=true)
    @TextInputWidget(
            minLengthValidation = org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class
            )
    String revision = "2025-07-15";

    /**
     * MAPPERS is static, so it is initialised at class load, before this instance field reads its
     * first identifier, even though it is declared further down.
     */
    @Widget(title = "Result Format", description = """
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
     * Holds a single SimpleResponseMapper built with default builder settings, so the Result
     * Format choice has exactly one entry.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		    new SimpleResponseMapper.Builder()//
		            .build() //
    };

    /**
     * Returns the first mapper whose identifier equals resultFormat. orElseThrow raises
     * NoSuchElementException when none matches, for example a stored format that is not in
     * MAPPERS.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
                .filter(m -> (m.identifier().equals(resultFormat)))
                .findFirst()
                .orElseThrow();
    }

    /**
     * Always the empty string, handed unchanged to the mapper's getSpec and getTable.
     */
    String getResponseType() {
        return "";
    }

    void validateSettings() throws InvalidSettingsException {
        // The checks run in the order id, revision, result format, so only the first missing value
        // is reported. Whitespace-only strings pass, since only null and isEmpty are tested.
        if(id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
        }
        if(revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }
        if(resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

}
