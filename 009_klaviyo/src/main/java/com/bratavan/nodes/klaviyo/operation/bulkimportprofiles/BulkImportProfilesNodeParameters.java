/*
 * Holds the settings for the bulk profile import request and builds from them a POST to the
 * profile bulk import jobs path. The revision becomes a header and the body text the JSON payload.
 * Only when the user enables it does each chosen sparse-field name become its own query parameter.
 * Field names are edited as an array of single-string widget groups, which a custom persistor
 * stores as a plain string array. The result format picks from MAPPERS, where a five-column table
 * mapper, a raw body-and-status mapper and any registered extension mappers are ordered by
 * priority.
 */
package com.bratavan.nodes.klaviyo.operation.bulkimportprofiles;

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

final class BulkImportProfilesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the field array as a flat string array under one key and rebuilds the widget groups
     * from it on load.
     */
    private static final class Fields_Profile_Bulk_Import_JobPersistor
            implements NodeParametersPersistor<Fields_Profile_Bulk_Import_Job[]> {

        /**
         * Equals the first allowed name, "completed_at". It serves both as the fallback for a
         * missing key on load and as the initial array element.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_PROFILE_BULK_IMPORT_JOB_VALUES[0];

        static final String CONFIG_KEY = "fieldsProfileBulkImportJob";

        @Override
        public Fields_Profile_Bulk_Import_Job[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is absent, the varargs fallback yields a one-element array holding the
            // default, so such settings load as ["completed_at"]. Each string is then wrapped in a
            // new group object.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Fields_Profile_Bulk_Import_Job::new)
                    .toArray(Fields_Profile_Bulk_Import_Job[]::new);
        }

        @Override
        public void save(final Fields_Profile_Bulk_Import_Job[] obj, final NodeSettingsWO settings) {
            // Only each group's text is written, in array order, so load restores the same
            // sequence.
            final var stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single settings key that load and save use.
         */
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }

    }

    /**
     * One element in the dialog array: a dropdown whose choices are the fixed names in
     * FIELDS_PROFILE_BULK_IMPORT_JOB_VALUES.
     */
    static final class Fields_Profile_Bulk_Import_Job implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Profile_Bulk_Import_JobChoicesProvider.class)
        String text;

        private static final class Fields_Profile_Bulk_Import_JobChoicesProvider
                implements StringChoicesProvider {

            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_PROFILE_BULK_IMPORT_JOB_VALUES);
            }

        }

        /**
         * The empty constructor leaves text null. The one-string constructor is the one used by
         * load and by the field default.
         */
        Fields_Profile_Bulk_Import_Job() {}

        Fields_Profile_Bulk_Import_Job(final String text) {
            this.text = text;
        }

    }

    /**
     * Controls the field list. While this is false the array is hidden in the dialog and
     * getRequestParams adds no fields query parameters, even if the array holds values.
     */
    @Widget(title = "Set Fields[profile Bulk Import Job]", description = """
            Enable to set the optional field <b>Fields[profile Bulk Import Job]</b>""")
    @ValueReference(FieldsProfileBulkImportJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileBulkImportJobEnabled = false;

    private static final class FieldsProfileBulkImportJobEnabledRef implements BooleanReference {}

    /**
     * Starts with one element, so switching the option on sends a single "completed_at" value
     * unless the user edits the list.
     */
    @Widget(title = "Fields[profile Bulk Import Job]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsProfileBulkImportJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Profile_Bulk_Import_JobPersistor.class)
    Fields_Profile_Bulk_Import_Job[] fieldsProfileBulkImportJob = {
            new Fields_Profile_Bulk_Import_Job(Fields_Profile_Bulk_Import_JobPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Allowed sparse-fieldset names. Index 0 is the default element, so reordering this array
     * changes the default.
     */
    private static final String[] FIELDS_PROFILE_BULK_IMPORT_JOB_VALUES = { "completed_at", "completed_count",
            "created_at", "expires_at", "failed_count", "id", "started_at", "status", "total_count" };

    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Starts as null and is handed to the builder as the JSON body without being parsed here.
     */
    @Widget(title = "Body", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * The default calls MAPPERS.get(0) at construction, after the static sort, so it names the
     * mapper with the smallest priority value.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. \
            The following formats are available:</p>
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
    @ChoicesProvider(BulkImportProfilesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift copies data.type, data.id, data.attributes, data.relationships and
        // data.links into row 0, columns 0 to 4. The column specs added below follow the same
        // order; for example, rows[0][2] pairs with the third spec, the JSON column Attributes.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping(
                        "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // Raw mapper with the body included, matching the body and status columns listed in the
        // help text.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("bulk_import_profiles"));
        // Stable sort by priority. It decides which mapper comes first and so becomes the default
        // format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class BulkImportProfilesNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Rejects a null or empty revision or result format.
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
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/profile-bulk-import-jobs");
        // Each array element becomes a separate query parameter with the same name; for example,
        // elements "id" and "status" add two fields[profile-bulk-import-job] parameters. A
        // disabled switch skips this loop entirely.
        if (fieldsProfileBulkImportJobEnabled) {
            Arrays.stream(fieldsProfileBulkImportJob)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY,
                            "fields[profile-bulk-import-job]", value.text)));
        }
        builder.addParam(new Param(ParamType.HEADER,
                "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        // Declares the JSON:API media type as the expected response type.
        builder.setResponseType("application/vnd.api+json");
        // Resolves the stored identifier against the same MAPPERS list that the dropdown offers.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
