/*
 * Holds the dialog settings for the flow-message action lookup: the message Id, the API revision
 * header value and the result format. Each field is both a dialog widget and a persisted setting,
 * and the model reads id and revision directly when building the request. The result format is an
 * identifier that selects one of the response mappers in MAPPERS; the choices provider lists them,
 * and a migration fills in a value for saved settings that lack it. validateSettings repeats the
 * non-empty checks at configure time, and getResponseType fixes the media type used for both the
 * accept header and the mapping.
 */
package com.bratavan.nodes.klaviyo.operation.getactionidforflowmessage;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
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
class GetActionIdForFlowMessageNodeSettings implements DefaultNodeSettings {

    // Fields
    
    @Widget(title = "Id", description = """

    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    
    /**
     * Sent as the revision header; the default is used for new nodes and, through
     * loadDefaultIfAbsent, for saved settings that lack this key.
     */
    @Widget(title = "Revision", description = """
    API endpoint revision (format: YYYY-MM-DD[.suffix])
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    
    // Response
    
    @Widget(title = "Result Format", description = """
    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
    <p><b>Structured Table:</b> Returns a parsed table with data split into rows
    and columns.</p>
    <ul>
    	<li><b>Type:</b> </li>
    	<li><b>Id:</b> </li>
    </ul>
    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
    <ul>
    	<li><b>body:</b> Response body</li>
    	<li><b>status:</b> HTTP status code</li>
    </ul>
    """
    )
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Offers every entry of MAPPERS in array order, using the mapper identifier as the stored
     * value and its label as the shown text.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }
    
    /**
     * Lets settings saved without a resultFormat key load as "raw_response" instead of failing.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // The matcher is true only when getString returns its null fallback, meaning the key
            // is absent; the builder then yields the fixed value.
            return Arrays.asList(//
                ConfigMigration.builder(settings -> "raw_response").withMatcher(t -> t.getString("resultFormat", null) == null)
                    .build());
        }
    }

    /**
     * Static, so it is initialized when the class loads, before the resultFormat initializer above
     * reads MAPPERS[0], even though it is declared later.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new TransformToTableMapper.Builder()
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()).build(),
        new SimpleResponseMapper.Builder().withBody().build() };

    /**
     * A linear search by identifier; if resultFormat matches no mapper, orElseThrow raises
     * NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    void validateSettings() throws InvalidSettingsException {
        
        // id starts out null, so a newly added node fails here until an Id is entered.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * The JSON:API media type is used both for the accept header and for telling the mapper how to
     * read the body.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
