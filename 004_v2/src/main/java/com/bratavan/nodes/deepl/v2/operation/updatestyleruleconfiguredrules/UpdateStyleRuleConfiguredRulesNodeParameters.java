/*
 * Holds the settings of the Update Style Rule Configured Rules node and turns them into a PUT
 * request that replaces the configured rules of one style rule list. The style id fills the path
 * placeholder, and the JSON body is sent as entered once validate has confirmed that required
 * values are present and that the body matches the bundled schema. A static list of response
 * mappers, built and sorted at class load, serves three roles: it feeds the Result Format choices,
 * supplies their default, and provides the mapper picked at request time.
 */
package com.bratavan.nodes.deepl.v2.operation.updatestyleruleconfiguredrules;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

final class UpdateStyleRuleConfiguredRulesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Null by default, so validate fails until an id is entered. Settings saved without this key
     * load that null default.
     */
    @Widget(title = "Style Id", //
            description = """
                    The unique ID of the style rule list
                    """ //
    ) //
    @Migrate(loadDefaultIfAbsent = true) //
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class) //
    String styleId = null;

    @Widget(title = "Body", //
            description = """
                    The enabled rules for the style rule list including what option was selected for each rule. This schema combines rules from all supported languages.
                    """ //
    ) //
    @TextAreaWidget(rows = 15) //
    @Migrate(loadDefaultIfAbsent = true)
    String body = BODY_DEFAULT_VALUE;
    /**
     * Loaded once at class load by Utils.readToString. It is static, so it is already set when the
     * instance field above copies it.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateStyleRuleConfiguredRulesNodeParameters.class);
    /**
     * Only the name is stored; validate passes it with this class to Utils.validateJsonBySchema.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Defaults to the identifier of the first mapper after the static block's sort, which is the
     * one with the lowest priority value. The list always has at least the two built-in mappers,
     * so get(0) has an element. ResponseMapperMigration handles values from older settings.
     */
    @Widget(title = "Result Format", //
            description = """
                    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                    and columns.</p>
                    <ul>
                    	<li><b>Style Id:</b> A unique ID assigned to a style rule.</li>
                    	<li><b>Name:</b> Name associated with the style rule.</li>
                    	<li><b>Creation Time:</b> The creation time of the style rule in the ISO 8601-1:2019 format (e.g.: <tt>2021-08-03T14:16:18.329Z</tt>).</li>
                    	<li><b>Updated Time:</b> The time of the style rule when it was last updated in the ISO 8601-1:2019 format (e.g.: <tt>2022-08-03T14:16:18.329Z</tt>).</li>
                    	<li><b>Language:</b> The language that the style rules are applied to.</li>
                    	<li><b>Version:</b> The version of the style rule. Incremented when the style rule is updated.</li>
                    	<li><b>Configured Rules:</b> The enabled rules for the style rule list including what option was selected for each rule. This schema combines rules from all supported languages.</li>
                    	<li><b>Custom Instructions:</b> List of custom instructions enabled for the style rule list.</li>
                    </ul>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                    	<li><b>body:</b> Response body</li>
                    	<li><b>status:</b> HTTP status code</li>
                    	<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>
                    </ul>
                    """ //
    ) //
    @ChoicesProvider(UpdateStyleRuleConfiguredRulesNodeParametersResponseMapperChoicesProvider.class) //
    @Migration(NodeParametersUtils.ResponseMapperMigration.class) //
    String resultFormat = MAPPERS.get(0).identifier();
    /**
     * Mutable and shared across instances. Only the static block writes it; the provider, the
     * default above and getRequestParams read it.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    /**
     * Returns MAPPERS itself, so the dialog offers exactly the mappers getRequestParams can pick
     * from.
     */
    private static final class UpdateStyleRuleConfiguredRulesNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    static {
        // Structured Table. The shift spec places eight top-level response fields into row 0 at
        // fixed indices, and the body columns below must follow that order. For example,
        // "version":3 lands in slot 5, the sixth column "Version", declared as a long. The two
        // time fields are declared as zoned date-times, and configured_rules and
        // custom_instructions keep their nested content in JSON columns.
        MAPPERS.add(new TransformToTableMapper.Builder().useJoltMapping("""
                                        [{"operation":"shift","spec":{"style_id":"rows[0][0]","name":"rows[0][1]","creation_time":"rows[0][2]","updated_time":"rows[0][3]","language":"rows[0][4]","version":"rows[0][5]","configured_rules":"rows[0][6]","custom_instructions":"rows[0][7]"}}]""")
                .addBodyColumn(new DataColumnSpecCreator("Style Id", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Creation Time", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Updated Time", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Language", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Version", LongCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Configured Rules", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Custom Instructions", JSONCellFactory.TYPE).createSpec()).build());

        // Raw Response: the body plus the X-Trace-ID header as a string column.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody() //
                .addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.TYPE).createSpec()) //
                .build());

        // Adds mappers registered for this operation id, if any; this is the same id that appears
        // in the factory keywords.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("updateStyleRuleConfiguredRules"));

        // Ascending by priority, and stable, so ties keep the order they were added in. Whatever
        // ends up first becomes the default result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));

    }

    /**
     * Stops at the first failing check. The schema check runs only after the body is known to be
     * not empty, and an empty Result Format is reported only when every earlier check has passed.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (styleId == null || styleId.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Style Id” is required.");
        }

        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Body” is required.");
        }

        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Result Format” is required.");
        }

    }

    /**
     * Uses the current settings as they are, without calling validate. The PATH parameter name
     * matches the brace in the path, so both must change together. The mapper is chosen from
     * MAPPERS by the resultFormat identifier.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        var b = new HttpRequestParams.Builder();
        b.setMethod("PUT");
        b.setPath("/v3/style_rules/{style_id}/configured_rules");
        b.addParam(new Param(ParamType.PATH, "style_id", this.styleId));
        b.setBodyType(BodyType.JSON);
        b.setJsonBody(this.body);
        b.setResponseType("application/json");
        b.pickResponseMapper(MAPPERS, this.resultFormat);
        return b.build();
    }
}
