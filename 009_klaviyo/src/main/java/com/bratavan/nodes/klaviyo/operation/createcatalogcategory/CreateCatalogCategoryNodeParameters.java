/*
 * Holds the settings of the create-catalog-category node and converts them into a request
 * description. The optional sparse-fieldset array appears only while its checkbox is ticked, and a
 * persistor stores it as a string array under one key. A static block builds the response mappers
 * and sorts them by priority. The dialog offers them as choices, and getRequestParams picks one by
 * the stored identifier while it adds the revision header and the JSON body.
 */
package com.bratavan.nodes.klaviyo.operation.createcatalogcategory;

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

/**
 * The factory names this as its parameters class, so the framework fills these fields from saved
 * settings.
 */
@SuppressWarnings("restriction")
final class CreateCatalogCategoryNodeParameters implements HttpRequestNodeParameters {

    /**
     * Marker linking the checkbox to the Effect that shows or hides the fields array.
     */
    private static final class FieldsCatalogCategoryEnabledRef implements BooleanReference {
    }

    /**
     * Loads as false when older settings lack the key. When it is false, getRequestParams skips
     * the whole array, even though the array is still saved.
     */
    @Widget(title = "Set Fields[catalog Category]", description = "Enable to set the optional field <b>Fields[catalog Category]</b>")
    @ValueReference(FieldsCatalogCategoryEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogCategoryEnabled = false;

    private static final class Fields_Catalog_CategoryChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            // Returns a fixed-size view over the shared constant, the same list for every element.
            return Arrays.asList(FIELDS_CATALOG_CATEGORY_VALUES);
        }
    }

    /**
     * A single dropdown entry. Blank labels keep each array row on one compact line.
     */
    static final class Fields_Catalog_Category implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_CategoryChoicesProvider.class)
        String text;

        /**
         * Wraps one stored string for the persistor and for the field default.
         */
        Fields_Catalog_Category(final String text) {
            this.text = text;
        }

        /**
         * Needed by the framework to create elements reflectively; nothing shown calls it.
         */
        @SuppressWarnings("unused")
        Fields_Catalog_Category() {
        }
    }

    /**
     * Stores the array as a plain string array of the chosen names under fieldsCatalogCategory.
     */
    private static final class Fields_Catalog_CategoryPersistor implements NodeParametersPersistor<Fields_Catalog_Category[]> {

        /**
         * Set when this class initialises, once the outer static array already exists, so it is
         * "external_id".
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_CATEGORY_VALUES[0];
        static final String CONFIG_KEY = "fieldsCatalogCategory";

        @Override
        public Fields_Catalog_Category[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // A missing key yields the one-element default, external_id. A saved empty array loads
            // as empty and then sends no fields params.
            return Arrays.stream(
                    settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                    .map(Fields_Catalog_Category::new) //
                    .toArray(Fields_Catalog_Category[]::new);
        }

        @Override
        public void save(Fields_Catalog_Category[] obj, NodeSettingsWO settings) {
            // Keeps element order, which carries through to the query param order.
            var stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);

            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Names the one settings key this persistor reads and writes.
            return new String[][]{{CONFIG_KEY}};
        }

    }

    /**
     * Defaults to one element holding the first allowed value. The custom persistor, not the field
     * name, decides how it is saved.
     */
    @Widget(title = "Fields[catalog Category]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogCategoryEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_CategoryPersistor.class)
    Fields_Catalog_Category[] fieldsCatalogCategory = {new Fields_Catalog_Category(Fields_Catalog_CategoryPersistor.DEFAULT_ELEMENT_VALUE)};
    /**
     * Element 0 supplies the default entry, so reordering changes what new nodes start with.
     */
    private static final String[] FIELDS_CATALOG_CATEGORY_VALUES = {
            "external_id",
            "id",
            "name",
            "updated"
    };
    /**
     * Becomes the revision header. It must be non-empty in the dialog and is non-null and
     * non-empty in validate.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";
    /**
     * JSON text passed on unchanged. It starts as null, and its non-empty rule lives only in the
     * dialog widget.
     */
    @Widget(title = "Body", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Holds the identifier of the chosen mapper. Its default comes from MAPPERS after the static
     * block has filled and sorted it, which always runs before any instance is created.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The catalog category ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.</li>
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
    @ChoicesProvider(CreateCatalogCategoryNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();


    /**
     * Create and save the response mappers.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift spec moves the five members of data into row 0, cells 0 to 4, in the same
        // order as the columns below. So data.id lands in cell 1 as the Id string, and attributes,
        // relationships and links become JSON cells 2 to 4.
        MAPPERS.add(new TransformToTableMapper.Builder().useJoltMapping(
                        "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build());
        // Raw-response mapper that keeps the body in one row.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers tied to this operation id; the list may add nothing.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_catalog_category"));
        // Priority order sets the order of the choices and the default format. Ties keep the order
        // in which the mappers were added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }


    /**
     * ChoicesProvider for the response mapper options.
     */
    private static final class CreateCatalogCategoryNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Hands out the shared list itself, so the choices shown and the mapper picked at
            // request time come from one source.
            return MAPPERS;
        }
    }


    /**
     * Rejects a null or empty revision or result format before a request is built.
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

    /**
     * Creates a fresh request description on each call; nothing is kept between calls.
     */
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/catalog-categories");
        // The wire name is the hyphenated fields[catalog-category], unlike the config key and the
        // title. Each array element adds one query param, so two entries give two params with that
        // name, in array order.
        if (fieldsCatalogCategoryEnabled) {
            Arrays.stream(fieldsCatalogCategory)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[catalog-category]", value.text)));
        }
        // Added whether or not any fields params were added.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(HttpRequestNodeParameters.BodyType.JSON);
        builder.setJsonBody(body);
        // Declares the JSON:API media type as the expected response type.
        builder.setResponseType("application/vnd.api+json");
        // Looks up the mapper whose identifier matches resultFormat in the same list the dialog
        // shows.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
