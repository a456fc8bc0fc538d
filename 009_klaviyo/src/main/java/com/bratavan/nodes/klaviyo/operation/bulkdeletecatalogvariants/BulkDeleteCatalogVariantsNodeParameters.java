/*
 * Holds the dialog settings for the catalog-variant bulk delete request and turns them into
 * HttpRequestParams. The request is a POST to a fixed path with an optional, repeatable
 * sparse-fields query parameter, a required revision header and a JSON body copied as text. The
 * enable flag gates the fields array twice: in the dialog through an Effect, and at request time
 * in getRequestParams. The result format string picks one entry of MAPPERS, a priority-sorted list
 * of a table mapper, a raw-response mapper and any extension mappers registered for the operation
 * id.
 */
package com.bratavan.nodes.klaviyo.operation.bulkdeletecatalogvariants;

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

final class BulkDeleteCatalogVariantsNodeParameters implements HttpRequestNodeParameters {

    /**
     * When false, the array widget is hidden and no fields query parameters are sent. The array's
     * value is still kept and saved.
     */
    @Widget(title = "Set Fields[catalog Variant Bulk Delete Job]", //
            description = "Enable to set the optional field <b>Fields[catalog Variant Bulk Delete Job]</b>")
    @ValueReference(FieldsCatalogVariantBulkDeleteJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogVariantBulkDeleteJobEnabled = false;

    /**
     * A marker type that links this flag, through ValueReference, to the Effect on the fields
     * array.
     */
    private static final class FieldsCatalogVariantBulkDeleteJobEnabledRef implements BooleanReference {
    }

    /**
     * Each element becomes its own query parameter under the same name. The default is one element
     * holding the first allowed value, so just switching the flag on sends
     * fields[catalog-variant-bulk-delete-job]=completed_at.
     */
    @Widget(title = "Fields[catalog Variant Bulk Delete Job]", //
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogVariantBulkDeleteJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_Variant_Bulk_Delete_JobPersistor.class)
    Fields_Catalog_Variant_Bulk_Delete_Job[] fieldsCatalogVariantBulkDeleteJob = //
            new Fields_Catalog_Variant_Bulk_Delete_Job[] {
                    new Fields_Catalog_Variant_Bulk_Delete_Job(
                            Fields_Catalog_Variant_Bulk_Delete_JobPersistor.DEFAULT_ELEMENT_VALUE) //
            };

    /**
     * The allowed choices for each element. Their order matters, because index 0 is the default
     * element value used by the persistor and the field initializer.
     */
    private static final String[] FIELDS_CATALOG_VARIANT_BULK_DELETE_JOB_VALUES = new String[] {
            "completed_at",
            "completed_count",
            "created_at",
            "errors",
            "expires_at",
            "failed_count",
            "id",
            "status",
            "total_count"};

    /**
     * Wraps one string so that the array widget can show one choice field per row. The empty title
     * and description give each row no text of its own.
     */
    static final class Fields_Catalog_Variant_Bulk_Delete_Job implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_Variant_Bulk_Delete_JobChoicesProvider.class)
        String text;

        /**
         * Returns the same fixed list whatever the context, so the choices never depend on input
         * data.
         */
        private static final class Fields_Catalog_Variant_Bulk_Delete_JobChoicesProvider
                implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_CATALOG_VARIANT_BULK_DELETE_JOB_VALUES);
            }
        }

        /**
         * Leaves text null until a value is assigned.
         */
        Fields_Catalog_Variant_Bulk_Delete_Job() {
        }

        Fields_Catalog_Variant_Bulk_Delete_Job(final String text) {
            this.text = text;
        }
    }

    /**
     * Stores the array as one flat string array under a single key, rather than as nested settings
     * per element.
     */
    private static final class Fields_Catalog_Variant_Bulk_Delete_JobPersistor
            implements NodeParametersPersistor<Fields_Catalog_Variant_Bulk_Delete_Job[]> {

        static final String CONFIG_KEY = "fieldsCatalogVariantBulkDeleteJob";

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_VARIANT_BULK_DELETE_JOB_VALUES[0];

        @Override
        public Fields_Catalog_Variant_Bulk_Delete_Job[] load(NodeSettingsRO settings)
                throws InvalidSettingsException {
            // If the key is absent, one default element is loaded, which matches the field
            // initializer; settings without the key come back as [completed_at]. A stored empty
            // array loads as an empty array.
            return Arrays //
                    .stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE})) //
                    .map(Fields_Catalog_Variant_Bulk_Delete_Job::new) //
                    .toArray(Fields_Catalog_Variant_Bulk_Delete_Job[]::new);
        }

        @Override
        public void save(Fields_Catalog_Variant_Bulk_Delete_Job[] obj, NodeSettingsWO settings) {
            // Only each element's text is stored, in the array's order.
            String[] stringArray = Arrays //
                    .stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Declares the single settings key this persistor reads and writes.
            return new String[][] { //
                    new String[] {CONFIG_KEY} //
            };
        }
    }

    /**
     * Sent as the revision header. validate also rejects null or empty, which covers settings that
     * never passed the dialog's non-empty check.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(//
            minLengthValidation = IsNotEmptyValidation.class //
    )
    String revision = "2026-07-15";

    /**
     * Unlike revision, validate does not check this field. Whatever string it holds, including the
     * null default, goes unchanged to setJsonBody.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(//
            minLengthValidation = IsNotEmptyValidation.class //
    )
    String body = null;

    /**
     * Holds the identifier of a mapper in MAPPERS. It defaults to the first entry after sorting,
     * which is the one with the lowest priority value. MAPPERS is static, so it is filled before
     * any instance initializer reads it.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>
            \t<li><b>Attributes:</b> </li>
            \t<li><b>Relationships:</b> </li>
            \t<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(value = NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(value = BulkDeleteCatalogVariantsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Gives the shared choices provider the same MAPPERS list that getRequestParams selects from,
     * so the dropdown only offers identifiers that can be picked.
     */
    private static final class BulkDeleteCatalogVariantsNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled once by an instance initializer of an anonymous ArrayList subclass. Because the list
     * is sorted after the extension mappers are added, index 0 may be an extension mapper if its
     * priority is lower than the table mapper's.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>() {
        {
            // The Jolt shift moves data.type, id, attributes, relationships and links into cells 0
            // to 4 of row 0, in the same order as the five column specs. For example, a response
            // whose data.id is "x" puts "x" at rows[0][1], the Id column.
            add(new TransformToTableMapper.Builder() //
                    .useJoltMapping(
                            "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]") //
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
                    .build());
            add(new SimpleResponseMapper.Builder() //
                    .withBody() //
                    .build());
            // Adds any extension mappers whose operation id matches; there may be none.
            addAll(ExtensionResponseMapper.matchingOperationId("bulk_delete_catalog_variants"));

            // List.sort is stable, so mappers with equal priority keep the order in which they
            // were added.
            sort(Comparator.comparing(ResponseMapper::priority));
        }
    };

    @Override
    public void validate() throws InvalidSettingsException {
        // Repeats the required-field checks at run time, because stored settings can bypass dialog
        // validation.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/catalog-variant-bulk-delete-jobs");

        // optional parameters
        if (fieldsCatalogVariantBulkDeleteJobEnabled) {
            // Adds one query parameter per element under the same name. Two elements, completed_at
            // and status, give two fields parameters in array order.
            Arrays.stream(fieldsCatalogVariantBulkDeleteJob).forEach(value -> {
                builder.addParam(new Param(ParamType.QUERY, "fields[catalog-variant-bulk-delete-job]", value.text));
            });
        }

        // required parameters
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // request body configuration
        builder.setBodyType(BodyType.JSON);
        // The body text is passed through unparsed, after the body type is set to JSON.
        builder.setJsonBody(body);

        // response configuration
        builder.setResponseType("application/vnd.api+json");
        // Chooses from the same MAPPERS list using the stored resultFormat identifier.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
