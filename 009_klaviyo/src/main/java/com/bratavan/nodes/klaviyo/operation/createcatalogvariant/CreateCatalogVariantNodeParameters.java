/*
 * Holds the settings of a node that POSTs to the catalog-variants path and turns the reply into a
 * table. A custom persistor stores the optional sparse-fieldset list as a flat string array.
 * validate checks the required text fields, and getRequestParams then copies the enabled query
 * values, the revision header, the JSON body and the chosen result format into an
 * HttpRequestParams. The static MAPPERS list serves both the result-format choices and the mapper
 * lookup, so both see the same sorted order.
 */
package com.bratavan.nodes.klaviyo.operation.createcatalogvariant;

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

final class CreateCatalogVariantNodeParameters implements HttpRequestNodeParameters {

    /**
     * Saves only each element's text, in array order, under one settings key.
     */
    private static final class Fields_Catalog_VariantPersistor
            implements NodeParametersPersistor<Fields_Catalog_Variant[]> {

        /**
         * Resolves to "created", the first allowed value. The nested class is initialised on first
         * use, after the outer class has filled the array.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_VARIANT_VALUES[0];

        static final String CONFIG_KEY = "fieldsCatalogVariant";

        @Override
        public Fields_Catalog_Variant[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is absent, the varargs default yields the one-element array
            // {"created"}. That equals the field's initial value, so settings without this key
            // load as the default.
            var strings = settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE);
            return Arrays.stream(strings) //
                    .map(Fields_Catalog_Variant::new) //
                    .toArray(Fields_Catalog_Variant[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Variant[] obj, final NodeSettingsWO settings) {
            // Keeps the element order, and an element with unset text is written as a null entry.
            var strings = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, strings);
        }

        @Override
        public String[][] getConfigPaths() {
            // Names the single stored key that backs this field.
            return new String[][]{{CONFIG_KEY}};
        }

    }

    /**
     * One row of the array widget, holding a single value chosen from the fixed list of variant
     * field names.
     */
    static final class Fields_Catalog_Variant implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_VariantChoicesProvider.class)
        String text;

        private static final class Fields_Catalog_VariantChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_CATALOG_VARIANT_VALUES);
            }
        }

        Fields_Catalog_Variant() {
        }

        /**
         * Used both by the persistor on load and by the field's initial value.
         */
        Fields_Catalog_Variant(final String text) {
            this.text = text;
        }

    }

    /**
     * Controls whether the field list is shown and whether it is sent. The reference class lets
     * the Effect below read this flag.
     */
    @Widget(title = "Set Fields[catalog Variant]", description = "Enable to set the optional field <b>Fields[catalog Variant]</b>")
    @ValueReference(FieldsCatalogVariantEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogVariantEnabled = false;

    private static final class FieldsCatalogVariantEnabledRef implements BooleanReference {
    }

    /**
     * Visible only while the flag above is on. With the flag off, the stored values remain but
     * getRequestParams sends none of them.
     */
    @Widget(title = "Fields[catalog Variant]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogVariantEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_VariantPersistor.class)
    Fields_Catalog_Variant[] fieldsCatalogVariant = new Fields_Catalog_Variant[] {
            new Fields_Catalog_Variant(Fields_Catalog_VariantPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Offered in every element's dropdown. The list includes the sku and inventory entries as well
     * as the shared catalog fields, and its first entry is the default element.
     */
    private static final String[] FIELDS_CATALOG_VARIANT_VALUES = new String[] {"created", "custom_metadata",
            "description", "external_id", "id", "image_full_url", "image_thumbnail_url", "images", "inventory_policy",
            "inventory_quantity", "price", "published", "sku", "title", "updated", "url"};

    /**
     * Sent as the revision header on every request.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Raw JSON text passed to the builder unchanged as the request body.
     */
    @Widget(title = "Body", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Holds a mapper identifier. Its default is the first mapper after sorting, which has the
     * lowest priority value. Instance initialisers run after the static block, so MAPPERS is ready
     * by then.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The catalog variant ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.</li>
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
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateCatalogVariantNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class CreateCatalogVariantNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Filled once in the static block below. Element 0 after sorting supplies the default result
     * format, so the order matters.
     */
    private final static List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The Jolt shift moves data.type, data.id, data.attributes, data.relationships and
        // data.links into cells 0 to 4 of row 0. Those cells match the five columns added next, in
        // the same order: Type and Id as strings, the other three as JSON.
        MAPPERS.add(new TransformToTableMapper.Builder() //
                .useJoltMapping(
                        """
                                [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]""")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
                .build());
        // Adds the raw-response mapper with the body included.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
                .withBody() //
                .build());
        // Appends any mappers registered elsewhere under this operation id, which may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_catalog_variant"));

        // Sorts ascending by priority. List.sort is stable, so mappers with equal priority keep
        // the order in which they were added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {

        // Only revision and result format are checked here, and an empty string fails the same way
        // null does.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    @Override
    public HttpRequestParams getRequestParams() {

        // Settings become request parts in a fixed sequence: method and path, optional query
        // values, header, body, response type and mapper.
        var builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/api/catalog-variants");

        // Each element becomes a separate repeated query parameter. For example, elements "sku"
        // and "price" produce two fields[catalog-variant] entries. Nothing is added while the flag
        // is off, whatever the array holds.
        if (fieldsCatalogVariantEnabled) {
            Arrays.stream(fieldsCatalogVariant) //
                    .forEach(value -> builder.addParam(
                            new Param(ParamType.QUERY, "fields[catalog-variant]", value.text)));

        }

        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(this.body);

        // Requests the JSON:API media type, whose top-level data object is what the Jolt spec
        // reads.
        builder.setResponseType("application/vnd.api+json");

        // Chooses the mapper for resultFormat from the same sorted list the dialog choices were
        // built from.
        builder.pickResponseMapper(MAPPERS, this.resultFormat);

        return builder.build();
    }

}
