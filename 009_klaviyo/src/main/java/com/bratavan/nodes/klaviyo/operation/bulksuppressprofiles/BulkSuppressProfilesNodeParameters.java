/*
 * Holds the user settings for the bulk suppression request and builds the request from them: a
 * POST to the suppression job path with a revision header, a JSON body and, only when switched on,
 * repeated sparse-fieldset query parameters. The fieldset list is an array of rows, each picking
 * one name from a fixed array. It is shown only while a checkbox is ticked and is saved through a
 * custom persistor as a flat string array. A static, priority-sorted list of response mappers,
 * including a Jolt-based table mapper, feeds both the Result Format dropdown and the mapper chosen
 * for the request.
 */
package com.bratavan.nodes.klaviyo.operation.bulksuppressprofiles;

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

final class BulkSuppressProfilesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Each array row wraps one field name chosen from the fixed list. The empty title and
     * description leave only the dropdown visible in each row.
     */
    static final class Fields_Profile_Suppression_Bulk_Create_Job implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(BulkSuppressProfilesNodeParameters.Fields_Profile_Suppression_Bulk_Create_JobChoicesProvider.class)
        String text;

        /**
         * Used by the persistor and by the field default to wrap a stored or default name.
         */
        Fields_Profile_Suppression_Bulk_Create_Job(final String text) { // NOSONAR
            this.text = text;
        }

        Fields_Profile_Suppression_Bulk_Create_Job() { // NOSONAR
        }

    }

    /**
     * Allowed names for the fieldset parameter. Index 0 also serves as the default element for a
     * new or missing setting.
     */
    private static final String[] FIELDS_PROFILE_SUPPRESSION_BULK_CREATE_JOB_VALUES //
        = new String[] { "completed_at", "completed_count", "created_at", "id", "skipped_count", "status",
            "total_count" };

    private static final class Fields_Profile_Suppression_Bulk_Create_JobChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            // Returns a fixed-size list view over the shared array, so every dialog offers the
            // same seven names in this order.
            return Arrays.asList(FIELDS_PROFILE_SUPPRESSION_BULK_CREATE_JOB_VALUES);
        }
    }

    /**
     * Saves the rows as one flat string array under a single key, rather than as nested groups.
     */
    private static final class Fields_Profile_Suppression_Bulk_Create_JobPersistor
        implements NodeParametersPersistor<Fields_Profile_Suppression_Bulk_Create_Job[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_PROFILE_SUPPRESSION_BULK_CREATE_JOB_VALUES[0];

        static final String CONFIG_KEY = "fieldsProfileSuppressionBulkCreateJob";

        @Override
        public Fields_Profile_Suppression_Bulk_Create_Job[] load(final NodeSettingsRO settings)
            throws InvalidSettingsException {
            // When the key is absent, loads a single row holding the first allowed name. A saved
            // array id, status becomes two rows in that order, and an empty saved array gives no
            // rows.
            return Arrays
                .stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE })) //
                .map(Fields_Profile_Suppression_Bulk_Create_Job::new) //
                .toArray(Fields_Profile_Suppression_Bulk_Create_Job[]::new);
        }

        @Override
        public void save(final Fields_Profile_Suppression_Bulk_Create_Job[] obj, final NodeSettingsWO settings) {
            // Writes each row's text in array order, the reverse of load.
            final String[] stringArray = Arrays //
                .stream(obj) //
                .map(s -> s.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key, so the framework knows which settings entry this field owns.
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * The reference below ties this checkbox to the visibility of the fieldset array.
     * getRequestParams sends the fieldsets only while the checkbox is true.
     */
    @Widget(title = "Set Fields[profile Suppression Bulk Create Job]", description = """
        Enable to set the optional field <b>Fields[profile Suppression Bulk Create Job]</b>""")
    @ValueReference(BulkSuppressProfilesNodeParameters.FieldsProfileSuppressionBulkCreateJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileSuppressionBulkCreateJobEnabled = false;

    /**
     * Marker type that links the checkbox value to the Effect on the array widget.
     */
    private static final class FieldsProfileSuppressionBulkCreateJobEnabledRef implements BooleanReference {
    }

    /**
     * Visible only while the checkbox is on. Hidden values stay stored but are not sent. Defaults
     * to one row holding the first allowed name.
     */
    @Widget(title = "Fields[profile Suppression Bulk Create Job]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BulkSuppressProfilesNodeParameters.FieldsProfileSuppressionBulkCreateJobEnabledRef.class, //
        type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Profile_Suppression_Bulk_Create_JobPersistor.class)
    Fields_Profile_Suppression_Bulk_Create_Job[] fieldsProfileSuppressionBulkCreateJob = {
        new Fields_Profile_Suppression_Bulk_Create_Job(
            Fields_Profile_Suppression_Bulk_Create_JobPersistor.DEFAULT_ELEMENT_VALUE) };

    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Null by default. The text is handed to the builder as the JSON body without being parsed
     * here.
     */
    @Widget(title = "Body", description = """
        Suppresses one or more profiles from receiving marketing. Currently, supports email only. If a profile is not found with the given email, one will be created and immediately suppressed.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Defaults to the identifier of whichever mapper sorts first. MAPPERS is already filled by
     * static initialisation when this instance initialiser runs.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>
        	<li><b>Attributes:</b> </li>
        	<li><b>Relationships:</b> </li>
        	<li><b>Links:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(BulkSuppressProfilesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS //
        = new ArrayList<>();
    static {
        // The shift spec moves the response's data.type, data.id, data.attributes,
        // data.relationships and data.links into cells 0 to 4 of row 0. A response with one data
        // object therefore becomes one row. These cell indexes must match the order of the five
        // addBodyColumn calls: Type and Id are string cells, and the other three are JSON cells.
        MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]") //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .build());
        // Built withBody(), so the raw format carries the response body beside the status.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("bulk_suppress_profiles"));
        // Ascending priority decides which mapper sits at index 0 and so becomes the default
        // result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * A null or empty revision or result format throws. The body and fieldset settings are not
     * checked here.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();

        // set endpoint path and method
        builder.setMethod("POST");
        builder.setPath("/api/profile-suppression-bulk-create-jobs");

        // add necessary parameters
        if (fieldsProfileSuppressionBulkCreateJobEnabled) {
            // Each row adds its own query parameter under the same name, so rows id and status
            // give two parameters. This runs only while the checkbox is on; otherwise the array is
            // ignored even if it holds values.
            Arrays.stream(fieldsProfileSuppressionBulkCreateJob) //
                .forEach(value -> builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY,
                    "fields[profile-suppression-bulk-create-job]", value.text)));
        }
        // The revision header is added whether or not fieldsets are sent.
        builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.HEADER, "revision",
            this.revision));

        // set request body
        builder.setBodyType(HttpRequestNodeParameters.BodyType.JSON);
        // The body text is passed on unmodified. The expected response type set next is the
        // JSON:API media type, which the subscribe node does not set.
        builder.setJsonBody(this.body);

        // set expected response content type
        builder.setResponseType("application/vnd.api+json");

        // The stored identifier picks one entry from the same list that the dropdown offers.
        builder.pickResponseMapper(MAPPERS, this.resultFormat);
        return builder.build();
    }

    private static final class BulkSuppressProfilesNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the same list used in getRequestParams, so the formats offered and the
            // mappers that can be picked stay in step.
            return MAPPERS;
        }
    }

}
