/*
 * Holds the user settings for the bulk create jobs request and turns them into HTTP request
 * parameters. Each optional query parameter pairs a boolean toggle, exposed through a
 * BooleanReference, with a value field that the dialog shows only while the toggle is on.
 * getRequestParams adds that parameter only when its toggle is true, while the revision header is
 * always sent. A static, priority-sorted list of response mappers supplies both the Result Format
 * choices and the mapper picked by identifier at request time.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatecatalogitemsjobs;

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
import org.knime.node.parameters.array.ArrayWidget.ElementLayout;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
final class GetBulkCreateCatalogItemsJobsNodeParameters implements HttpRequestNodeParameters {

    private static final class Fields_Catalog_Item_Bulk_Create_JobPersistor
        implements NodeParametersPersistor<Fields_Catalog_Item_Bulk_Create_Job[]> {

        /**
         * Used both as the fallback when the settings lack the key and as the value of the field's
         * one initial entry; it is the first allowed field name in the list below.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_ITEM_BULK_CREATE_JOB_VALUES[0];
        static final String CONFIG_KEY = "fieldsCatalogItemBulkCreateJob";

        @Override
        public Fields_Catalog_Item_Bulk_Create_Job[] load(final NodeSettingsRO settings)
            throws InvalidSettingsException {
            // Stored as a plain string array under one key; when the key is absent, the
            // one-element default array is loaded instead, so older settings give one entry rather
            // than none.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                .map(Fields_Catalog_Item_Bulk_Create_Job::new) //
                .toArray(Fields_Catalog_Item_Bulk_Create_Job[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Item_Bulk_Create_Job[] obj, final NodeSettingsWO settings) {
            // Only each element's text is saved, in array order, so a save followed by a load
            // keeps the entries and their order.
            var stringArray = Arrays.stream(obj) //
                .map(o -> o.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One entry of the array widget, limited to a drop-down of the fixed field names; the
     * no-argument constructor lets the framework instantiate new entries.
     */
    static final class Fields_Catalog_Item_Bulk_Create_Job implements WidgetGroup {
        private static final class Fields_Catalog_Item_Bulk_Create_JobChoicesProvider
            implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_CATALOG_ITEM_BULK_CREATE_JOB_VALUES);
            }

        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_Item_Bulk_Create_JobChoicesProvider.class)
        String text;

        Fields_Catalog_Item_Bulk_Create_Job() {
        }

        Fields_Catalog_Item_Bulk_Create_Job(final String text) {
            super();
            this.text = text;
        }
    }

    private static final class FieldsCatalogItemBulkCreateJobEnabledRef implements BooleanReference {
    }

    /**
     * Toggle for the sparse fieldset parameter; with loadDefaultIfAbsent, settings saved without
     * this key load it as false instead of failing.
     */
    @Widget(title = "Set Fields[catalog Item Bulk Create Job]", description = "Enable to set the optional field <b>Fields[catalog Item Bulk Create Job]</b>")
    @ValueReference(FieldsCatalogItemBulkCreateJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogItemBulkCreateJobEnabled = false;

    /**
     * Shown only while the toggle above is on; each entry becomes its own query parameter in
     * getRequestParams, and the array starts with one entry holding the default field name.
     */
    @Widget(title = "Fields[catalog Item Bulk Create Job]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
    @Effect(predicate = FieldsCatalogItemBulkCreateJobEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_Item_Bulk_Create_JobPersistor.class)
    @Migrate(loadDefaultIfAbsent = true)
    Fields_Catalog_Item_Bulk_Create_Job[] fieldsCatalogItemBulkCreateJob =
        new Fields_Catalog_Item_Bulk_Create_Job[]{
            new Fields_Catalog_Item_Bulk_Create_Job(Fields_Catalog_Item_Bulk_Create_JobPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Allowed values for each fields entry, offered by the choices provider in this order; index 0
     * is the persistor's default element.
     */
    private static final String[] FIELDS_CATALOG_ITEM_BULK_CREATE_JOB_VALUES = { //
        "completed_at", //
        "completed_count", //
        "created_at", //
        "errors", //
        "expires_at", //
        "failed_count", //
        "id", //
        "status", //
        "total_count", //
    };

    private static final class FilterEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    /**
     * Sent as entered as the filter query parameter while its toggle is on; it starts as null.
     */
    @Widget(title = "Filter", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>equals</tt>
			""")
    @Effect(predicate = FilterEnabledRef.class, type = EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String filter = null;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    /**
     * Sent as entered as the page[cursor] query parameter while its toggle is on; it starts as
     * null.
     */
    @Widget(title = "Page[cursor]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
			""")
    @Effect(predicate = PageCursorEnabledRef.class, type = EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String pageCursor = null;

    /**
     * Sent on every request as the revision header; the widget rejects empty text, and validate
     * checks again for null or empty values.
     */
    @Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2026-07-15";

    /**
     * Holds the identifier of one entry in MAPPERS; the default is the identifier of the first
     * mapper after the priority sort, and getRequestParams uses it to choose the mapper.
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
    @ChoicesProvider(GetBulkCreateCatalogItemsJobsNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once in the static block below and shared by every instance and by the choices
     * provider.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift places each element of the response's data array in row i, where #2 is
        // that element's index, with type, id, attributes, relationships and links at positions 0
        // to 4. These positions match, in order, the five columns added next; for example,
        // data[1].id goes to rows[1][1], the Id cell of the second row.
        MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping( // @formatter:off
                "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]" // @formatter:on
            ) //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .build());
        // Raw Response mapper, which keeps the body in a single row instead of splitting it into
        // columns.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
            .withBody() //
            .build());
        // Appends any extension mappers registered for this operation id; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_bulk_create_catalog_items_jobs"));
        // Sorting by priority sets the order shown in the dialog and which mapper comes first, and
        // so the default Result Format; List.sort is stable, so mappers with equal priority keep
        // the order in which they were added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Gives the shared choices provider the same MAPPERS list, so the Result Format choices and
     * the mapper used at request time come from one source.
     */
    private static final class GetBulkCreateCatalogItemsJobsNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Only the two required values are checked; the toggled optional fields may be null or empty
     * here.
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
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET"); //
        builder.setPath("/api/catalog-item-bulk-create-jobs"); //
        // With the toggle on, each array entry adds a separate query parameter with the same name,
        // in array order; entries id and status give two fields[catalog-item-bulk-create-job]
        // parameters, and an empty array adds none.
        if (fieldsCatalogItemBulkCreateJobEnabled) {
            Arrays.stream(fieldsCatalogItemBulkCreateJob).forEach(value -> {
                builder.addParam(new Param(ParamType.QUERY, "fields[catalog-item-bulk-create-job]", value.text));
            });
        }
        if (filterEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        // Revision goes out as a header, not a query parameter, and is added whatever the toggles
        // are set to.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Chooses from MAPPERS by the stored resultFormat identifier, so the table layout follows
        // the Result Format setting.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
