/*
 * Holds the dialog settings for the node that fetches the lists of one bulk profile import job,
 * and turns them into an HTTP request description. The job id fills the path placeholder, and the
 * revision travels as a header. The optional field choices become repeated query parameters, but
 * only when their checkbox is on. The result format names one entry of a static list of response
 * mappers sorted by priority. The dialog offers its choices from that list, and the request
 * builder picks the mapper from the same list, so the two always agree.
 */
package com.bratavan.nodes.klaviyo.operation.getlistforbulkimportprofilesjob;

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
import org.knime.core.data.def.StringCell.StringCellFactory;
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

/**
 * Get List for Bulk Import Profiles Job
 *
 */
final class GetListForBulkImportProfilesJobNodeParameters implements HttpRequestNodeParameters {

    /**
     * Required path value with no default. If older settings lack the key, null is loaded and
     * validate rejects it.
     */
    @Widget( //
        title = "Id", //
        description = "\n" //
    )
    @Migrate( //
        loadDefaultIfAbsent = true //
    )
    @TextInputWidget( //
        minLengthValidation = IsNotEmptyValidation.class //
    )
    String id = null;

    /**
     * Checkbox that gates the Fields[list] array: it shows the array in the dialog and decides in
     * getRequestParams whether any fields[list] query parameters are sent.
     */
    @Widget( //
        title = "Set Fields[list]", //
        description = """
            Enable to set the optional field <b>Fields[list]</b>""" //
    )
    @ValueReference(FieldsListEnabledRef.class)
    @Migrate( //
        loadDefaultIfAbsent = true //
    )
    boolean fieldsListEnabled = false;

    /**
     * Marker type that links the checkbox value to the show effect on the array below; the type
     * alone identifies the value, so it needs no body.
     */
    private static final class FieldsListEnabledRef
        implements BooleanReference {
    }

    /**
     * Hidden while the checkbox is off, but its contents are still kept and saved, so turning the
     * checkbox back on restores the earlier choices. It starts with one row holding the first
     * allowed value, created.
     */
    @Widget( //
        title = "Fields[list]", //
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """ //
    )
    @Migrate( //
        loadDefaultIfAbsent = true //
    )
    @Effect(predicate = FieldsListEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget( //
        elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, //
        addButtonText = "Add" //
    )
    @Persistor(Fields_ListPersistor.class)
    Fields_List[] fieldsList = new Fields_List[]{ //
        new Fields_List(Fields_ListPersistor.DEFAULT_ELEMENT_VALUE) //
    };

    /**
     * One array row wrapping a single chosen field name, grouped so the array widget can lay each
     * row out on one line.
     */
    static final class Fields_List implements WidgetGroup {

        @Widget( //
            title = "", //
            description = "" //
        )
        @ChoicesProvider(Fields_ListChoicesProvider.class)
        String text;

        /**
         * Leaves text null for rows created without a value.
         */
        Fields_List() {
        }

        Fields_List(final String text) {
            this.text = text;
        }

        /**
         * Offers the fixed field names as the only choices for each row.
         */
        private static final class Fields_ListChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_LIST_VALUES);
            }
        }
    }

    /**
     * Stores the whole array as one plain string array under a single key rather than as per-row
     * sub-settings, and rebuilds each row from its string on load.
     */
    private static final class Fields_ListPersistor
        implements NodeParametersPersistor<Fields_List[]> {

        /**
         * Taken from the start of the allowed values, so it follows any reordering of that array.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_LIST_VALUES[0];

        static final String CONFIG_KEY = "fieldsList";

        /**
         * When the key is absent, the fallback is a one-element array, so old settings get the
         * same single default row as a new instance. A stored empty array yields zero rows.
         */
        @Override
        public Fields_List[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                .map(Fields_List::new)
                .toArray(Fields_List[]::new);
        }

        /**
         * Writes one string per row, keeping row order.
         */
        @Override
        public void save(final Fields_List[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single settings key this persistor owns.
         */
        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Allowed values for fields[list]; the first entry also serves as the default row.
     */
    private static final String[] FIELDS_LIST_VALUES = {
        "created", //
        "id", //
        "name", //
        "opt_in_process", //
        "updated" //
    };

    /**
     * Sent as the revision header on each request. It must be non-empty, which both the text
     * widget and validate check.
     */
    @Widget( //
        title = "Revision", //
        description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """ //
    )
    @Migrate( //
        loadDefaultIfAbsent = true //
    )
    @TextInputWidget( //
        minLengthValidation = IsNotEmptyValidation.class //
    )
    String revision = "2026-07-15";

    /**
     * Holds the identifier of one mapper from MAPPERS. Its default is the identifier of the first
     * mapper after sorting, so MAPPERS must be non-empty when an instance is created. The static
     * block guarantees this by adding two built-in mappers, and static initialisation completes
     * before any instance exists.
     */
    @Widget( //
        title = "Result Format", //
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> Primary key that uniquely identifies this list. Generated by Klaviyo.</li>
            	<li><b>Attributes:</b> </li>
            	<li><b>Relationships:</b> </li>
            	<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """ //
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetListForBulkImportProfilesJobNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once in the static block below and shared by the choices provider and
     * getRequestParams.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // Jolt shift spec: for each element of the response's data array, #2 stands for that
        // element's index, so data[1].id lands in rows[1][1]. The five targets 0 to 4 match the
        // five body columns added below in the same order, so the spec and the column list must
        // change together.
        MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .build());
        // Alternative mapper that keeps the response body as is instead of splitting it into
        // columns.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds whatever further mappers are registered for this operation id.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_list_for_bulk_import_profiles_job"));

        // Sorts in ascending order of priority, so the mapper with the smallest priority value
        // becomes the default result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Supplies the dialog's result format choices from the same list that getRequestParams picks
     * from.
     */
    private static final class GetListForBulkImportProfilesJobNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Checks only the three required string settings; the optional fields array is not checked.
     */
    @Override
    public void validate() throws InvalidSettingsException {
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
     * Builds the GET request description: the id fills the {id} placeholder, the chosen fields go
     * in the query, the revision goes in a header, no body is sent, and the response is expected
     * as JSON:API.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/profile-bulk-import-jobs/{id}/lists");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // Each row becomes its own fields[list] query parameter, so choosing id and name sends two
        // parameters with the same name. An empty array sends none, and duplicate rows are sent
        // repeatedly.
        if (fieldsListEnabled) {
            Arrays.stream(fieldsList).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[list]", value.text)));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Resolves the stored result format against the same sorted list that supplied the dialog
        // choices.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
    
}
