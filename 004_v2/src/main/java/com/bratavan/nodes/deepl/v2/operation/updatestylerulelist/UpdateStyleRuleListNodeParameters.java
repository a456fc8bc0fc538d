/*
 * Holds the dialog settings for a PATCH request that updates one style rule list, checks them, and
 * turns them into HttpRequestParams. The style ID fills the {style_id} path placeholder, the body
 * text is sent as JSON, and the result format string picks one of the response mappers built in
 * the static block. validate throws on the first missing or schema-invalid value. getRequestParams
 * reads the same fields, so the request it builds reflects whatever the fields hold when it is
 * called.
 */
package com.bratavan.nodes.deepl.v2.operation.updatestylerulelist;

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
import org.knime.core.data.def.LongCell.LongCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

final class UpdateStyleRuleListNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "Style Id", description = """
            The unique ID of the style rule list
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String styleId = null;

    @Widget(title = "Body", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;
    /**
     * Being static, this is read from the body_example.json resource beside this class once, at
     * class initialisation. That happens before any instance field initialiser runs, so body can
     * use it even though it is declared later.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateStyleRuleListNodeParameters.class);
    /**
     * Resource name that Utils.validateJsonBySchema resolves against this class when validate
     * runs.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Style Id:</b> A unique ID assigned to a style rule.</li>
            \t<li><b>Name:</b> Name associated with the style rule.</li>
            \t<li><b>Creation Time:</b> The creation time of the style rule in the ISO 8601-1:2019 format (e.g.: <tt>2021-08-03T14:16:18.329Z</tt>).</li>
            \t<li><b>Updated Time:</b> The time of the style rule when it was last updated in the ISO 8601-1:2019 format (e.g.: <tt>2022-08-03T14:16:18.329Z</tt>).</li>
            \t<li><b>Language:</b> The language that the style rules are applied to.</li>
            \t<li><b>Version:</b> The version of the style rule. Incremented when the style rule is updated.</li>
            \t<li><b>Configured Rules:</b> The enabled rules for the style rule list including what option was selected for each rule. This schema combines rules from all supported languages.</li>
            \t<li><b>Custom Instructions:</b> List of custom instructions enabled for the style rule list.</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            \t<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>
            </ul>
            """ )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UpdateStyleRuleListNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Feeds the Result Format choices from the same MAPPERS list that getRequestParams searches,
     * so the dialog and the lookup draw from one list.
     */
    private static final class UpdateStyleRuleListNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return UpdateStyleRuleListNodeParameters.MAPPERS;
        }
    }

    /**
     * Filled once in the static block and never reassigned. Its order matters because the default
     * result format is element 0.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // Transform To Table mapper
        MAPPERS.add(new TransformToTableMapper.Builder() //
                .useJoltMapping("""
                    [{"operation":"shift","spec":{"style_id":"rows[0][0]","name":"rows[0][1]","creation_time":"rows[0][2]","updated_time":"rows[0][3]","language":"rows[0][4]","version":"rows[0][5]","configured_rules":"rows[0][6]","custom_instructions":"rows[0][7]"}}]""") //
                .addBodyColumn(new DataColumnSpecCreator("Style Id", StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Name", StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Creation Time", ZonedDateTimeCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Updated Time", ZonedDateTimeCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Language", StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Version", LongCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Configured Rules", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Custom Instructions", JSONCellFactory.TYPE).createSpec()) //
                .build());

        // Simple Response Mapper
        MAPPERS.add(new SimpleResponseMapper.Builder() //
                .withBody() //
                .addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCellFactory.TYPE).createSpec()) //
                .build());

        // Adds any extra mappers registered for the operation id updateStyleRuleList, so the final
        // list can hold more than the two built here.
        ExtensionResponseMapper.matchingOperationId("updateStyleRuleList")
                .forEach(MAPPERS::add);

        // Sort mappers by their priority
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks run in order and stop at the first failure, so the schema check is reached only
        // when the body is non-empty.
        if (styleId == null || styleId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Style Id” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("PATCH");
        builder.setPath("/v3/style_rules/{style_id}");
        // The parameter name must match the {style_id} placeholder in the path set above.
        builder.addParam(new Param(ParamType.PATH, "style_id", styleId));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.setResponseType("application/json");
        // Looks up the mapper for resultFormat in the same sorted list the dialog offers.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
