/*
 * Holds the user settings for the catalog variant request and turns them into HTTP request
 * parameters and a chosen response mapper. The dialog fields are the variant id, an optional list
 * of sparse fields shown behind a checkbox, the revision header and the result format. validate
 * rejects missing required values before getRequestParams is used. getRequestParams maps each
 * field to a path, query or header parameter and picks the mapper whose identifier matches
 * resultFormat from the static MAPPERS list. A static block fills and sorts that list once per
 * class load.
 */
package com.bratavan.nodes.klaviyo.operation.getcatalogvariant;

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
 * Node parameters of the Get Catalog Variant node.
 *
 * <p>
 * Get a catalog item variant with the given variant ID.
 * <br/><br/>
 * <i>Rate limits</i>:
 * <br/>
 * Burst: <tt>350/s</tt>
 * <br/>
 * Steady: <tt>3500/m</tt>
 */
 @SuppressWarnings({"restriction", "unused"})
    // NOSONAR
final class GetCatalogVariantNodeParameters implements HttpRequestNodeParameters {

    // Starts as null, so a fresh node fails validate until an id is entered; the widget only
    // checks non-emptiness, and the compound format is not enforced here.
    @Widget(title = "Id", description = "The catalog variant ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
            minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class // NOSONAR
    )
    String id = null;

    // Controls only visibility and whether the field list is sent; the list itself keeps its
    // values and is saved either way.
    @Widget(title = "Set Fields[catalog Variant]", description = "Enable to set the optional field <b>Fields[catalog Variant]</b>")
    @ValueReference(FieldsCatalogVariantEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogVariantEnabled = false;

    // Marker that links the checkbox, through @ValueReference, to the @Effect on the field array,
    // so the array is shown only while the checkbox is ticked.
    private static final class FieldsCatalogVariantEnabledRef implements BooleanReference { // NOSONAR
    }

    // One array element wrapping a single chosen field name, so the array widget can render each
    // entry as its own dropdown.
    static final class Fields_Catalog_Variant implements WidgetGroup { // NOSONAR

        /**
         * Empty title and description keep each row of the horizontal array compact.
         */
        @Widget(title="", description="")
        @ChoicesProvider(Fields_Catalog_VariantChoicesProvider.class)
        String text;

        private static final class Fields_Catalog_VariantChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Wraps the static array, so the dropdown lists the names in the array's order.
                return Arrays.asList(FIELDS_CATALOG_VARIANT_VALUES);
            }
        }

        /**
         * Leaves text null; the persistor builds elements through the one-argument constructor
         * instead.
         */
        Fields_Catalog_Variant() {
        }

        Fields_Catalog_Variant(String text) {
            this.text = text;
        }
    }

    // The default holds one element set to the first allowed name, so enabling the checkbox
    // immediately gives a valid single field.
    @Widget(
            title = "Fields[catalog Variant]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogVariantEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_VariantPersistor.class)
    Fields_Catalog_Variant[] fieldsCatalogVariant = {new Fields_Catalog_Variant(Fields_Catalog_VariantPersistor.DEFAULT_ELEMENT_VALUE)};
    private static final String[] FIELDS_CATALOG_VARIANT_VALUES = {"created","custom_metadata","description","external_id","id","image_full_url","image_thumbnail_url","images","inventory_policy","inventory_quantity","price","published","sku","title","updated","url"};
    // Stores the array as a flat string array under one key instead of a nested structure per
    // element.
    private static final class Fields_Catalog_VariantPersistor implements NodeParametersPersistor<Fields_Catalog_Variant[]> {
        /**
         * Resolves to the first entry of FIELDS_CATALOG_VARIANT_VALUES; reordering that array
         * changes the default for new and older settings.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_VARIANT_VALUES[0];
        static final String CONFIG_KEY = "fieldsCatalogVariant";

        @Override
        public Fields_Catalog_Variant[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // A missing key falls back to a one-element array with the default name. For example,
            // a saved ["sku","price"] loads as two elements in that order.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE})).map(Fields_Catalog_Variant::new).toArray(Fields_Catalog_Variant[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Variant[] obj, final NodeSettingsWO settings) {
            // Copies each element's text in order; an element whose text was never set is written
            // as a null entry.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key this persistor owns, so the framework can map the setting to
            // its stored path.
            return new String[][]{{CONFIG_KEY}};
        }
    }

    // The value is sent unchanged as the revision header; only emptiness is checked, not the
    // documented format.
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
            minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class // NOSONAR
    )
    String revision = "2026-07-15";

    // MAPPERS is filled in the static block before any instance exists, so the default is the
    // identifier of the lowest-priority mapper after sorting.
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
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetCatalogVariantNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();
    // Shared by every instance and by the choices provider; it is mutated only inside the static
    // block.
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift copies data.type, id, attributes, relationships and links into row 0, columns
        // 0 to 4. That matches the order of the five body columns added below, so reordering
        // either side misaligns the table.
        MAPPERS.add(new TransformToTableMapper.Builder() //
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // Raw mapper that puts the body and status into one row.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
                .withBody() //
                .build());
        // Appends any extra mappers registered for this operation id, so the list can hold more
        // than the two built here.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_catalog_variant"));
        // Ascending sort by priority; the smallest value ends up first and becomes the
        // resultFormat default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    // Feeds the Result Format dropdown from the same MAPPERS list that getRequestParams searches,
    // keeping choices and lookup in step.
    private static final class GetCatalogVariantNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider { // NOSONAR

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return GetCatalogVariantNodeParameters.MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks run in field order, so only the first missing value is reported; a blank string
        // of spaces passes.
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

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/catalog-variants/{id}");
        // Fills the {id} placeholder in the path with the raw id string.
        builder.addParam(new Param(ParamType.PATH, "id", this.id));
        if (fieldsCatalogVariantEnabled) {
            // Adds one query parameter per element under the same name; for example, "sku" and
            // "price" produce two fields[catalog-variant] entries.
            Arrays.stream(fieldsCatalogVariant).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[catalog-variant]", value.text)));
        }
        // Sent on every request, whether or not the optional fields are enabled.
        builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Selects the mapper whose identifier equals resultFormat, which makes the stored choice
        // drive the shape of the output table.
        builder.pickResponseMapper(MAPPERS, this.resultFormat);
        return builder.build();
    }

}
