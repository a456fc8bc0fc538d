/*
 * Holds the dialog settings for the update-catalog-variant call and turns them into one PATCH
 * request description. The variant id fills the path, the optional sparse-fieldset entries become
 * repeated query parameters, the revision becomes a header and the body text is sent as JSON.
 * validate() rejects a missing id, revision or result format. getRequestParams() then assembles
 * everything through HttpRequestParams.Builder and picks the response mapper whose identifier
 * equals resultFormat. MAPPERS is filled once in a static block, and the result-format dropdown
 * offers that same list instance, so the choices shown always match the mappers the request can
 * pick.
 */
package com.bratavan.nodes.klaviyo.operation.updatecatalogvariant;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

/**
 * Node Parameters for the "Update Catalog Variant" node.
 */
final class UpdateCatalogVariantNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a new node has no id until the user enters one; the value replaces the
     * {id} placeholder in the request path.
     */
    @Widget(title = "Id",
        description = """
            The catalog variant ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Wraps one selected field name so the array widget can show each entry as its own row with a
     * dropdown.
     */
    static final class Fields_Catalog_Variant implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_VariantChoicesProvider.class)
        String text;

        private static final class Fields_Catalog_VariantChoicesProvider implements StringChoicesProvider  {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Offers the fixed value list whatever the context, so the dropdown's order
                // follows the array's order.
                return Arrays.asList(FIELDS_CATALOG_VARIANT_VALUES);
            }

        }

        Fields_Catalog_Variant() {
        }

        Fields_Catalog_Variant(final String text) {
            this.text = text;
        }

    }

    /**
     * Stores the selected fields as a plain string array.
     */
    private static final class Fields_Catalog_VariantPersistor implements NodeParametersPersistor<Fields_Catalog_Variant[]> {

        /**
         * Resolves to the first listed value, "created", which is also the default entry of the
         * fieldsCatalogVariant field.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_VARIANT_VALUES[0];
        static final String CONFIG_KEY = "fieldsCatalogVariant";

        @Override
        public Fields_Catalog_Variant[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is absent, the varargs default yields the one-element array
            // {"created"}, which matches a freshly created node.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)).map(Fields_Catalog_Variant::new).toArray(Fields_Catalog_Variant[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Variant[] obj, final NodeSettingsWO settings) {
            // Flattens each wrapper to its text, so the settings hold plain strings rather than
            // nested groups.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single settings key under which the whole array is stored.
         */
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }

    }

    private static final class FieldsCatalogVariantEnabledRef implements BooleanReference {}

    /**
     * While false, the fields array is hidden and getRequestParams adds no fields query
     * parameters, although the array is still saved.
     */
    @Widget(title = "Set Fields[catalog Variant]", description = "Enable to set the optional field <b>Fields[catalog Variant]</b>")
    @ValueReference(FieldsCatalogVariantEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogVariantEnabled = false;

    @Widget(title = "Fields[catalog Variant]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogVariantEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(UpdateCatalogVariantNodeParameters.Fields_Catalog_VariantPersistor.class)
    Fields_Catalog_Variant[] fieldsCatalogVariant = new Fields_Catalog_Variant[] { new Fields_Catalog_Variant(Fields_Catalog_VariantPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Index 0 sets the default field selection, and the order of the entries sets the order of the
     * dropdown choices.
     */
    private static final String[] FIELDS_CATALOG_VARIANT_VALUES = new String[] {
        "created", "custom_metadata", "description", "external_id", "id", "image_full_url", "image_thumbnail_url", "images", "inventory_policy", "inventory_quantity", "price", "published", "sku", "title", "updated", "url"
    };

    /**
     * Sent unchanged as the revision header of every request.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * validate() does not check this value; getRequestParams passes it unchanged to setJsonBody.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String body = null;

    /**
     * The default is the identifier of whichever mapper sorts first by priority. Settings saved
     * under an older format are converted by ResponseMapperMigration.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The catalog variant ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.</li>
            	<li><b>Attributes:</b> </li>
            	<li><b>Relationships:</b> </li>
            	<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UpdateCatalogVariantNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The Jolt shift moves data.type, data.id, data.attributes, data.relationships and
        // data.links into cells 0 to 4 of row 0. The five body columns are added in that same
        // order. For example, {"data":{"type":"catalog-variant","id":"x"}} puts "catalog-variant"
        // into Type and "x" into Id.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build());
        // Raw mapper that returns the response body; the description says it gives a single row
        // with body and status columns.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends any mappers that extensions register for this operation id.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("update_catalog_variant"));
        // List.sort is stable, so mappers with equal priority keep the order in which they were
        // added, and index 0 becomes the default result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class UpdateCatalogVariantNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the same list instance that getRequestParams picks from, so every choice
            // offered can be resolved.
            return MAPPERS;
        }

    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Each check treats an empty string like null, and each message names the dialog field to
        // fix.
        if (this.id == null || this.id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (this.revision == null || this.revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // Order of steps: method and path, then the path id, then the optional query fields, then
        // the header, body and response handling.
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("PATCH");
        builder.setPath("/api/catalog-variants/{id}");
        builder.addParam(new Param(ParamType.PATH, "id", this.id));
        if (this.fieldsCatalogVariantEnabled) {
            // Adds one query parameter per entry under the same key; for example, the entries sku
            // and price give fields[catalog-variant]=sku and fields[catalog-variant]=price.
            Arrays.stream(this.fieldsCatalogVariant).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[catalog-variant]", value.text)));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(this.body);
        // Declares the JSON:API media type as the expected response type.
        builder.setResponseType("application/vnd.api+json");
        // Selects the mapper in MAPPERS whose identifier equals the saved resultFormat.
        builder.pickResponseMapper(MAPPERS, this.resultFormat);
        return builder.build();
    }

}
