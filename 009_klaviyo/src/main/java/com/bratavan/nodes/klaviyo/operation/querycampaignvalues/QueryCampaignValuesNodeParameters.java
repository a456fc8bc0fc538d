/*
 * Holds the dialog settings of the campaign-values-report node and turns them into one HTTP
 * request description. The framework fills the annotated fields, with a nested persistor for the
 * sparse-fieldset array. validate() then checks the revision and the result format, and
 * getRequestParams() assembles the method, path, optional fieldset and page-cursor query
 * parameters, the revision header, the JSON body and the chosen response mapper. A static MAPPERS
 * list, built and sorted once at class load, feeds the Result Format choices, that field's default
 * and the mapper lookup.
 */
package com.bratavan.nodes.klaviyo.operation.querycampaignvalues;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * Parameters of the 'QUERY_CAMPAIGN_VALUES' node.
 *
 */
@SuppressWarnings("restriction")
final class QueryCampaignValuesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Saves the fieldset elements as one string array under a single settings key, keeping their
     * order, and rebuilds the elements from it on load.
     */
    private static final class Fields_Campaign_Values_ReportPersistor
            implements
                NodeParametersPersistor<Fields_Campaign_Values_Report[]> {
        /**
         * Taken from index 0 of FIELDS_CAMPAIGN_VALUES_REPORT_VALUES when this nested class is
         * initialised, so with {"id", "results"} the default is "id", not "results".
         */
        static final java.lang.String DEFAULT_ELEMENT_VALUE =
                QueryCampaignValuesNodeParameters.FIELDS_CAMPAIGN_VALUES_REPORT_VALUES[0];

        static final java.lang.String CONFIG_KEY =
                "fieldsCampaignValuesReport";

        @Override
        public Fields_Campaign_Values_Report[] load(
                final NodeSettingsRO settings)
                throws InvalidSettingsException {
            final String[] value;
            // A missing key yields the one-element default [id]; an empty stored array loads as an
            // empty array.
            value = settings.getStringArray(CONFIG_KEY,
                    new String[]{DEFAULT_ELEMENT_VALUE});
            return java.util.Arrays.stream(
                    value).map(e -> new Fields_Campaign_Values_Report(e))
                    .toArray(sz -> new Fields_Campaign_Values_Report[sz]);
        }

        @Override
        public void save(final Fields_Campaign_Values_Report[] obj,
                final NodeSettingsWO settings) {
            String[] value;
            // Each element's text is written unchanged, one array entry per element.
            value = java.util.Arrays.stream(obj).map(e -> e.text)
                    .toArray(sz -> new String[sz]);
            settings.addStringArray(CONFIG_KEY, value);
        }

        /**
         * Names the one settings key this persistor writes, as a path one segment long.
         */
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * array element of type Fields_Campaign_Values_Report
     */
    static final class Fields_Campaign_Values_Report implements WidgetGroup {

        /**
         * Every element offers the same two choices from the shared value list.
         */
        private static final class Fields_Campaign_Values_ReportChoicesProvider
                implements
                    StringChoicesProvider {
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_CAMPAIGN_VALUES_REPORT_VALUES);
            }
        }

        /**
         * No own title or description; the enclosing array field carries the visible title.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(
                         value = Fields_Campaign_Values_ReportChoicesProvider.class)
        String text;

        /**
         * Leaves text null; load() and the field default both go through the one-argument
         * constructor.
         */
        Fields_Campaign_Values_Report() {
        }

        Fields_Campaign_Values_Report(final java.lang.String text) {
            this.text = text;
        }
    }

    /**
     * Decides both whether the fieldset array is shown and whether its values are sent; settings
     * lacking this key load as false.
     */
    @Widget(title = "Set Fields[campaign Values Report]",
            description = "Enable to set the optional field <b>Fields[campaign Values Report]</b>")
    @ValueReference(FieldsCampaignValuesReportEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCampaignValuesReportEnabled = false;

    /**
     * Marker type that links the fieldset toggle to the SHOW effect on the array.
     */
    private static final class FieldsCampaignValuesReportEnabledRef
            implements
                BooleanReference {
    }

    /**
     * Visible only while its toggle is on; hidden values are kept but not sent. The default is one
     * element holding "id".
     */
    @Widget(title = "Fields[campaign Values Report]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCampaignValuesReportEnabledRef.class,
            type = Effect.EffectType.SHOW)
    @ArrayWidget(
                 elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
                 addButtonText = "Add")
    @Persistor(Fields_Campaign_Values_ReportPersistor.class)
    Fields_Campaign_Values_Report[] fieldsCampaignValuesReport =
            {new Fields_Campaign_Values_Report(Fields_Campaign_Values_ReportPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Must keep at least one entry, because the persistor's default reads index 0.
     */
    private static final java.lang.String[] FIELDS_CAMPAIGN_VALUES_REPORT_VALUES =
            {"id", "results"};

    /**
     * Decides both whether the page cursor field is shown and whether it is sent; it loads as
     * false when absent from the settings.
     */
    @Widget(title = "Set Page Cursor",
            description = "Enable to set the optional field <b>Page Cursor</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    /**
     * Marker type that links the cursor toggle to the SHOW effect on the cursor field.
     */
    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to null and has no input validation; it reaches the request only while its toggle
     * is on.
     */
    @Widget(title = "Page Cursor",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    /**
     * Sent as the revision header on every request; empty input is rejected both by the dialog and
     * by validate().
     */
    @Widget(title = "Revision",
            description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
                     minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Starts as null and becomes the JSON request body unchanged; validate() does not check it.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
                     minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String body = null;

    /**
     * Stores the identifier of the chosen mapper. Its default is computed per instance, after the
     * static block has filled and sorted MAPPERS, so it names the mapper that sorts first. Older
     * settings are converted by ResponseMapperMigration.
     */
    @Widget(
            title = "Result Format",
            description = ""
                    + "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
                    + "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
                    + "and columns.</p>\n"
                    + "<ul>\n"
                    + "\t<li><b>Type:</b> </li>\n"
                    + "\t<li><b>Attributes:</b> </li>\n"
                    + "\t<li><b>Relationships:</b> </li>\n"
                    + "</ul>\n"
                    + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
                    + "<ul>\n"
                    + "\t<li><b>body:</b> Response body</li>\n"
                    + "\t<li><b>status:</b> HTTP status code</li>\n"
                    + "</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(QueryCampaignValuesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Gives the shared choices provider the same MAPPERS list that the request picks from, so the
     * dialog choices and the lookup always agree.
     */
    private static final class QueryCampaignValuesNodeParametersResponseMapperChoicesProvider
            extends
                NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled only in the static block below; its sorted order fixes the default result format.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // A Jolt shift that moves data.type, data.attributes and data.relationships into row 0,
        // columns 0, 1 and 2, in the same order as the three columns added next. Data with type t,
        // an attributes object and a relationships object becomes one row: t as a string and the
        // two objects as JSON cells.
        MAPPERS.add(new TransformToTableMapper.Builder() //
                .useJoltMapping(
                        "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"attributes\":\"rows[0][1]\",\"relationships\":\"rows[0][2]\"}}}]") //
                .addBodyColumn(new DataColumnSpecCreator("Type",
                        StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Attributes",
                        JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Relationships",
                        JSONCellFactory.TYPE).createSpec()) //
                .build());
        // A raw-response mapper that keeps the response body.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
                .withBody() //
                .build());
        // Adds extension-supplied mappers registered for query_campaign_values; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper
                .matchingOperationId("query_campaign_values"));
        // Sorts in ascending order of priority, so index 0, the default, holds the smallest
        // priority value.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Applies validation rules to parameters.
     *
     * @throws InvalidSettingsException If validation fails.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // Revision is checked first, so if both values are missing only its message is thrown.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for \u201cRevision\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     * Transforms parameters to request parameters.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        // A new builder on each call; the result reflects the field values at call time.
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/campaign-values-reports");

        // Each selected element becomes a separate fields[campaign-values-report] query parameter.
        // The query key uses hyphens, unlike the camel-case settings key, and nothing is added
        // while the toggle is off.
        if (fieldsCampaignValuesReportEnabled) {
            Arrays.stream(fieldsCampaignValuesReport).forEach(
                    e -> builder.addParam(new Param(ParamType.QUERY,
                            "fields[campaign-values-report]",
                            e.text)));
        }

        // The cursor is added as page_cursor only when enabled, and its value is passed as stored.
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page_cursor",
                    pageCursor));
        }

        // Added after the optional query parameters, whatever the toggles say.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // The body is declared as JSON and set from the raw body string.
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);

        // Expects the JSON:API media type in the response.
        builder.setResponseType("application/vnd.api+json");
        // Picks the entry of MAPPERS whose identifier equals resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
