/*
 * Holds the dialog settings for the form values report request and turns them into request
 * parameters. The settings are an optional sparse-fields list switched on by a checkbox, a
 * required revision header, a JSON body and a result format choice. The persistor converts the
 * saved string array to and from widget entries. At run time these become a POST with query
 * parameters, a header, a body, an expected response type and the mapper matching the chosen
 * format. MAPPERS is filled and sorted once in the static block, before any instance reads its
 * first entry as the default format.
 */
package com.bratavan.nodes.klaviyo.operation.queryformvalues;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class QueryFormValuesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Saves the entry objects as a flat string array under one key, so the stored settings contain
     * plain strings instead of nested groups.
     */
    private static final class Fields_Form_Values_ReportPersistor
            implements NodeParametersPersistor<Fields_Form_Values_Report[]> {

        /**
         * The first allowed value is both the load fallback and the single starting entry of the
         * field, keeping the two consistent.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_FORM_VALUES_REPORT_VALUES[0];
        static final String CONFIG_KEY = "fieldsFormValuesReport";

        @Override
        public Fields_Form_Values_Report[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is missing, the varargs default yields one entry holding id. Otherwise
            // each stored string becomes one entry through the text constructor.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                    .map(Fields_Form_Values_Report::new) //
                    .toArray(Fields_Form_Values_Report[]::new);
        }

        @Override
        public void save(final Fields_Form_Values_Report[] obj, final NodeSettingsWO settings) {
            // Only each entry's text is written, in order. A saved empty array later loads back as
            // empty, because the default applies only when the key is absent.
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Names the single settings key this persistor owns, so the framework knows which
            // entry the field maps to.
            return new String[][] {{CONFIG_KEY} };
        }
    }

    /**
     * One row of the fields array widget; the framework uses the no-argument constructor, while
     * the persistor and the default use the text one.
     */
    static final class Fields_Form_Values_Report implements WidgetGroup {

        Fields_Form_Values_Report() {
        }

        Fields_Form_Values_Report(final String text) {
            this.text = text;
        }

        /**
         * An empty title and description make each row of the horizontal array a bare dropdown
         * filled from the allowed values.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Form_Values_ReportChoicesProvider.class)
        String text;

        private static final class Fields_Form_Values_ReportChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Returns a fixed-size list view of the shared array, offering id and results in
                // that order.
                return Arrays.asList(FIELDS_FORM_VALUES_REPORT_VALUES);
            }
        }
    }

    /**
     * Fields are sent only when this flag is true; its value reference lets the array widget below
     * appear or hide with it.
     */
    @Widget(title = "Set Fields[form Values Report]",
            description = "Enable to set the optional field <b>Fields[form Values Report]</b>")
    @ValueReference(FieldsFormValuesReportEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFormValuesReportEnabled = false;

    private static final class FieldsFormValuesReportEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one entry set to the first allowed value. The array is still saved while hidden,
     * but the request skips it whenever the flag is false.
     */
    @Widget(title = "Fields[form Values Report]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFormValuesReportEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Form_Values_ReportPersistor.class)
    Fields_Form_Values_Report[] fieldsFormValuesReport =
            new Fields_Form_Values_Report[] {new Fields_Form_Values_Report(
                    Fields_Form_Values_ReportPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Index 0 is used as the default entry and the first dropdown choice, so the order matters.
     */
    private static final String[] FIELDS_FORM_VALUES_REPORT_VALUES = new String[] {"id", "results"};

    /**
     * Sent as the revision header with every request; validate rejects a null or empty value.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Passed to the builder as the JSON body unchanged; this class does not parse it.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Stores a mapper identifier. The default is the identifier of whichever mapper ranks first
     * after the priority sort, which is not necessarily the structured table mapper.
     */
    @Widget(title = "Result Format",
            description = """
                <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                and columns.</p>
                <ul>
                \t<li><b>Type:</b> </li>
                \t<li><b>Attributes:</b> </li>
                </ul>
                <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                <ul>
                \t<li><b>body:</b> Response body</li>
                \t<li><b>status:</b> HTTP status code</li>
                </ul>
                """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(QueryFormValuesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Exposes the same sorted list the request picks from, so every dialog option can be matched
     * at run time.
     */
    private static final class QueryFormValuesNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Shared by all instances. The structured mapper's shift spec places data.type in column 0 and
     * data.attributes in column 1 of a single row, producing a Type string cell and an Attributes
     * JSON cell.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {

        // structured table mapper
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"attributes\":\"rows[0][1]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .build());

        // raw response mapper, followed by mappers contributed for this operation
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Mappers registered for this operation id are added after the two built-in ones. The
        // stable sort below keeps equal-priority mappers in this order.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("query_form_values"));

        // sort by priority
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the revision and the result format are checked; the fields array and the body are
        // not.
        if (revision == null || revision.isEmpty())
            throw new InvalidSettingsException("Value for “Revision” is required.");
        if (resultFormat == null || resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // A new request is built from the current values on each call, so nothing is kept between
        // executions.
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/form-values-reports");
        if (fieldsFormValuesReportEnabled) {
            // Each entry becomes its own query parameter under the same name, in array order. For
            // example, entries id and results produce two fields[form-values-report] parameters.
            Arrays.stream(fieldsFormValuesReport).forEach(
                    value -> builder.addParam(new Param(ParamType.QUERY, "fields[form-values-report]", value.text)));
        }
        // The revision header is always added, independent of the fields checkbox.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        // Declares the JSON:API media type the response is expected to have.
        builder.setResponseType("application/vnd.api+json");
        // Chooses, from the list the dialog showed, the mapper whose identifier equals
        // resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
