/*
 * Builds the settings dialog for looking up one catalog category and turns those settings into a
 * description of an HTTP request. The user enters a required category id, an optional list of
 * field names, an API revision and a result format. validate rejects missing required values.
 * getRequestParams builds a GET request on the catalog-categories path: the id becomes the path
 * parameter, each chosen field a query parameter and the revision a header. The result format
 * selects one mapper from a static list that is filled and sorted by priority when the class
 * loads; its first entry after sorting is the default.
 */
package com.bratavan.nodes.klaviyo.operation.getcatalogcategory;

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

final class GetCatalogCategoryNodeParameters implements HttpRequestNodeParameters{

    /**
     * The id starts as null, so validate fails until the user enters a value, and it fills the
     * {id} placeholder of the request path.
     */
    @Widget(
        title = "Id",
        description =
            """
                The catalog category ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.
                """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * This checkbox drives the Effect on the field list below, and getRequestParams reads it to
     * decide whether any field query parameters are sent.
     */
    @Widget(
        title = "Set Fields[catalog Category]",
        description =
            "Enable to set the optional field <b>Fields[catalog Category]</b>"
    )
    @ValueReference(FieldsCatalogCategoryEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogCategoryEnabled = false;

    /**
     * This empty marker type links the checkbox value to the SHOW effect. It has no members of its
     * own.
     */
    private static final class FieldsCatalogCategoryEnabledRef implements BooleanReference {}

    /**
     * The list starts with one element holding the first allowed value, "external_id", and it is
     * saved and loaded through the custom persistor instead of the default mechanism.
     */
    @Widget(
        title = "Fields[catalog Category]",
        description =
            """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogCategoryEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_CategoryPersistor.class)
    Fields_Catalog_Category[] fieldsCatalogCategory = new Fields_Catalog_Category[] {new Fields_Catalog_Category(Fields_Catalog_CategoryPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * The persistor stores the list as a flat string array under a single key, keeping only each
     * element's text.
     */
    private static final class Fields_Catalog_CategoryPersistor implements NodeParametersPersistor<Fields_Catalog_Category[]> {

        /**
         * The default comes from the same array that supplies the dropdown choices, so it is
         * always one of the allowed values.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_CATEGORY_VALUES[0];

        static final String CONFIG_KEY = "fieldsCatalogCategory";

        @Override
        public Fields_Catalog_Category[] load(final NodeSettingsRO nodeSettingsRO) throws InvalidSettingsException {
            // When the key is absent, the default varargs gives a one-element array
            // {"external_id"}. A stored empty array loads as an empty list, so no field parameters
            // are sent even if the checkbox is ticked.
            return Arrays.stream(nodeSettingsRO.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
            .map(Fields_Catalog_Category::new)
            .toArray(Fields_Catalog_Category[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Category[] arrayContainer, final NodeSettingsWO nodeSettingsWO)
        {
            // Elements are written in list order, so reloading restores the same order.
            final String[] strings = Arrays.stream(arrayContainer)
                    .map(o -> o.text)
                    .toArray(String[]::new);
            nodeSettingsWO.addStringArray(CONFIG_KEY, strings);
        }

        @Override
        public String[][] getConfigPaths() {
            // The single path matches the one key written by save.
            return new String[][] {{CONFIG_KEY}};
        }
    }

    static final class Fields_Catalog_Category implements WidgetGroup {

        private static final class Fields_Catalog_CategoryChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                // The choices come from the same shared array that the persistor default uses, so
                // the dropdown and the default cannot disagree.
                return Arrays.asList(GetCatalogCategoryNodeParameters.FIELDS_CATALOG_CATEGORY_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_CategoryChoicesProvider.class)
        String text;

        /**
         * An element created with this constructor has null text until a choice is made.
         */
        Fields_Catalog_Category() {
        }

        Fields_Catalog_Category(final String value) {
            text = value;
        }
    }

    /**
     * This array holds the allowed sparse-field names for the field list.
     */
    private static final String[] FIELDS_CATALOG_CATEGORY_VALUES = new String[] {"external_id", "id", "name", "updated"};

    /**
     * The revision has a fixed default and is sent unchanged as the "revision" request header. Its
     * format is not checked here, only that it is not empty.
     */
    @Widget(
        title = "Revision",
        description =
            "API endpoint revision (format: YYYY-MM-DD[.suffix])\n"
    )

    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * The value is a mapper identifier, and its default is read from MAPPERS.get(0). This works
     * because the static block has already filled and sorted the list before any instance is
     * created.
     */
    @Widget(
    	title = "Result Format",
    	description = """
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
"""
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetCatalogCategoryNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift moves data.type, id, attributes, relationships and links into row 0 at
        // cells 0 to 4. This matches the order of the five columns added below, so Type gets cell
        // 0 and Links gets cell 4.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build()
        );

        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

        // Mappers from extensions are added by matching the operation id, so the list can hold
        // more than the two built-in mappers.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_catalog_category"));

        // Sorting by priority decides which mapper is at index 0 and so which one is the default
        // result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetCatalogCategoryNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return GetCatalogCategoryNodeParameters.MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Null and the empty string are rejected, but a value made only of spaces passes.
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

        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        builder.setPath("/api/catalog-categories/{id}");
        builder.addParam(new Param(ParamType.PATH, "id", this.id));

        // Each selected field becomes its own query parameter with the same name. For example,
        // choosing "id" and "name" adds two "fields[catalog-category]" parameters.
        if (this.fieldsCatalogCategoryEnabled) {
            Arrays.stream(this.fieldsCatalogCategory)
            .forEach(field -> builder.addParam(new Param(ParamType.QUERY, "fields[catalog-category]", field.text)));
        }

        builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));

        builder.setBodyType(BodyType.NONE);

        builder.setResponseType("application/vnd.api+json");

        // The whole sorted list is passed along with the stored identifier, and the builder
        // selects the matching mapper from it.
        builder.pickResponseMapper(MAPPERS, this.resultFormat);

        return builder.build();
    }
}
