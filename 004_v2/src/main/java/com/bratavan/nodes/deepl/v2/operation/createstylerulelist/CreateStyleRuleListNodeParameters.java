/*
 * Holds the settings for the style rule list node: a JSON body edited as text, plus the choice of
 * response mapper. validate checks that the body is present and matches the bundled JSON schema.
 * getRequestParams then sends the body as-is in a POST to /v3/style_rules. The static MAPPERS
 * list, sorted by priority, drives both the Result Format choices and the mapper selection.
 */
package com.bratavan.nodes.deepl.v2.operation.createstylerulelist;

import com.bratavan.nodes.deepl.v2.ExtensionResponseMapper;
import com.bratavan.nodes.deepl.v2.HttpRequestNodeParameters;
import com.bratavan.nodes.deepl.v2.NodeParametersUtils;
import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;
import com.bratavan.nodes.deepl.v2.TransformToTableMapper;
import com.bratavan.nodes.deepl.v2.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;

/**
 * Unlike a form-based node, the whole request body is one free-text JSON field rather than
 * separate parameters.
 */
@SuppressWarnings("restriction")
final class CreateStyleRuleListNodeParameters implements HttpRequestNodeParameters {

    
    /**
     * Settings without this key load the example body as the default.
     */
    @Migrate(loadDefaultIfAbsent = true)
    @Widget( title = "Body", description = "\n")
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Read once at class load from the resource body_example.json via Utils.readToString. The
     * class is initialized before any instance exists, so the body default is already set.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateStyleRuleListNodeParameters.class );
    /**
     * Only a resource name; validate passes it with this class to the schema check.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
   

     
    /**
     * Defaults to the identifier of whichever mapper sorts first in MAPPERS.
     */
    @Widget( title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" + 
            "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n" +
            "and columns.</p>\n" +
            "<ul>\n" +
            "\t<li><b>Style Id:</b> A unique ID assigned to a style rule.</li>\n" +
            "\t<li><b>Name:</b> Name associated with the style rule.</li>\n" +
            "\t<li><b>Creation Time:</b> The creation time of the style rule in the ISO 8601-1:2019 format (e.g.: <tt>2021-08-03T14:16:18.329Z</tt>).</li>\n" +
            "\t<li><b>Updated Time:</b> The time of the style rule when it was last updated in the ISO 8601-1:2019 format (e.g.: <tt>2022-08-03T14:16:18.329Z</tt>).</li>\n" +
            "\t<li><b>Language:</b> The language that the style rules are applied to.</li>\n" +
            "\t<li><b>Version:</b> The version of the style rule. Incremented when the style rule is updated.</li>\n" +
            "\t<li><b>Configured Rules:</b> The enabled rules for the style rule list including what option was selected for each rule. This schema combines rules from all supported languages.</li>\n" +
            "\t<li><b>Custom Instructions:</b> List of custom instructions enabled for the style rule list.</li>\n" +
            "</ul>\n" +
            "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" +
            "<ul>\n" +
            "\t<li><b>body:</b> Response body</li>\n" +
            "\t<li><b>status:</b> HTTP status code</li>\n" +
            "\t<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>\n" +
            "</ul>\n" +
            "")
    @ChoicesProvider(CreateStyleRuleListNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class) 
    String resultFormat = MAPPERS.get(0).identifier();
    
    /**
     * Filled and sorted once in the static block; shared by the choices provider and
     * getRequestParams.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
    	// The shift places the eight response fields into row 0 at indexes 0 to 7, in the same
    	// order the columns are added. For example, "version" goes to index 5, the Long "Version"
    	// column, and "configured_rules" goes to index 6, a JSON column.
    	MAPPERS.add(new TransformToTableMapper.Builder()
    			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"style_id\":\"rows[0][0]\",\"name\":\"rows[0][1]\",\"creation_time\":\"rows[0][2]\",\"updated_time\":\"rows[0][3]\",\"language\":\"rows[0][4]\",\"version\":\"rows[0][5]\",\"configured_rules\":\"rows[0][6]\",\"custom_instructions\":\"rows[0][7]\"}}]")
    	    			.addBodyColumn(new DataColumnSpecCreator("Style Id", StringCell.TYPE).createSpec())
    	    			.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
    	    			.addBodyColumn(new DataColumnSpecCreator("Creation Time", ZonedDateTimeCellFactory.TYPE).createSpec())
    	    			.addBodyColumn(new DataColumnSpecCreator("Updated Time", ZonedDateTimeCellFactory.TYPE).createSpec())
    	    			.addBodyColumn(new DataColumnSpecCreator("Language", StringCell.TYPE).createSpec())
    	    			.addBodyColumn(new DataColumnSpecCreator("Version", LongCell.TYPE).createSpec())
    	    			.addBodyColumn(new DataColumnSpecCreator("Configured Rules", JSONCellFactory.TYPE).createSpec())
    	    			.addBodyColumn(new DataColumnSpecCreator("Custom Instructions", JSONCellFactory.TYPE).createSpec())
    	    			.build());
    	MAPPERS.add(new SimpleResponseMapper.Builder()
    			.withBody()
    			.addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.TYPE).createSpec())
    			.build());
    	// Adds any extension mappers registered for the "createStyleRuleList" operation id.
    	MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("createStyleRuleList"));
		// A stable ascending sort by priority; ties keep insertion order, and the first element
		// becomes the resultFormat default.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority)); //define evaluation order
    }

    /**
     * Gives the dialog the same sorted list that getRequestParams picks from.
     */
    private static final class CreateStyleRuleListNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers(){
			return MAPPERS;
		}
	 }



    /**
     * The checks run in order: a non-empty body, then schema conformance, then a result format;
     * the first failure throws.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cBody\u201d is required.");
        }
        // Runs only on a non-empty body, so schema errors are reported separately from a missing
        // body.
        if ( !Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass()) ) {
            throw new InvalidSettingsException("\u201cBody\u201d does not conform to the JSON schema.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    
    /**
     * Builds the request straight from the fields without further checks, so validate must pass
     * first for a well-formed body.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/v3/style_rules");
        // With a JSON body type, the text from the Body field is the entire payload and no
        // separate params are added.
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(this.body);
        builder.setResponseType("application/json");
        // The selected resultFormat decides which of the sorted mappers turns the response into
        // the output table.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
       
}
