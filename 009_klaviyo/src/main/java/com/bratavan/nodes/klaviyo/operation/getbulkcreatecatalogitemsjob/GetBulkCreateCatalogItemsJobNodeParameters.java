/*
 * Holds the settings for the job lookup and turns them into HTTP request parameters. The required
 * job ID fills the path. Three optional multi-value lists (job fields, catalog item fields,
 * related resources) become repeated query parameters, but only when their checkbox is on. The
 * revision string is sent as a header. Each list has its own persistor that stores it as a string
 * array under its own key, and its dropdown offers a fixed string table. The result format names
 * one mapper in a static, priority-sorted list, and that same list feeds the format choices and
 * the final mapper lookup.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatecatalogitemsjob;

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
 * <p>Get a catalog item bulk create job with the given job ID.</p>
<p>An <tt>include</tt> parameter can be provided to get the following related resource data: <tt>items</tt>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
<p><b>Scopes:</b>
<tt>catalogs:read</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_create_catalog_items_job.json">OpenAPI Spec</a></p>

 *
 * @noreference This class is not intended to be referenced by clients.
 *
 * @since 5.9.0
 */
final class GetBulkCreateCatalogItemsJobNodeParameters implements HttpRequestNodeParameters {
	
	
	
	// spotless:off
    @Widget(title = "Job Id", description = """
    	ID of the job to retrieve.
    	""")
	// spotless:on
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String jobId = null;

    // spotless:off
    private static final class FieldsCatalogItemBulkCreateJobEnabledRef implements BooleanReference {
    }

    /**
     * This checkbox is the BooleanReference that shows or hides the job-fields array. It also
     * decides whether those values are sent at all, so turning it off keeps the saved list but
     * drops it from the request.
     */
    @Widget( //
            title = "Set Fields[catalog Item Bulk Create Job]", //
            description = "Enable to set the optional field <b>Fields[catalog Item Bulk Create Job]</b>" //
    )
    // spotless:on
    @ValueReference(FieldsCatalogItemBulkCreateJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogItemBulkCreateJobEnabled = false;

    /**
     * Stores the job-fields array as a flat string array of each element's text, instead of the
     * framework's default nested layout for arrays of widget groups.
     */
    private static final class Fields_Catalog_Item_Bulk_Create_JobPersistor
            implements NodeParametersPersistor<Fields_Catalog_Item_Bulk_Create_Job[]> {
        /**
         * The first entry of the choice table, used both as the fallback on load and as the one
         * element of a fresh field default.
         */
        static final String DEFAULT_ELEMENT_VALUE;
        static final String CONFIG_KEY = "fieldsCatalogItemBulkCreateJob";

        static {
            // This reads the outer class's table, which is already initialised whenever an
            // instance exists. Changing the entry changes what older settings without this key
            // load as.
            DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_ITEM_BULK_CREATE_JOB_VALUES[0]; // do not change
        }

        /**
         * When the key is absent, the string-array default makes this return a single element
         * holding DEFAULT_ELEMENT_VALUE, so old settings load as one selected field rather than an
         * empty array. A present but empty array stays empty.
         */
        @Override
        public Fields_Catalog_Item_Bulk_Create_Job[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays
                    .stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Fields_Catalog_Item_Bulk_Create_Job::new)
                    .toArray(Fields_Catalog_Item_Bulk_Create_Job[]::new);
        }

        /**
         * Writes each element's text in array order. Element order is therefore kept and becomes
         * the order of the query parameters later.
         */
        @Override
        public void save(final Fields_Catalog_Item_Bulk_Create_Job[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the one settings key this persistor owns, so the framework can match the saved
         * array to this field.
         */
        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }

    }

    // spotless:off
    @Widget(title = "Fields[catalog Item Bulk Create Job]", //
    description = """
    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
    """ //
    )
// spotless:on
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogItemBulkCreateJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_Item_Bulk_Create_JobPersistor.class)
    Fields_Catalog_Item_Bulk_Create_Job[] fieldsCatalogItemBulkCreateJob = new Fields_Catalog_Item_Bulk_Create_Job[] { //
            new Fields_Catalog_Item_Bulk_Create_Job(
                    Fields_Catalog_Item_Bulk_Create_JobPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * These are the values the job-fields dropdown offers. Index 0 ("completed_at") is the default
     * element, so reordering the table changes the default.
     */
    private static final String[] FIELDS_CATALOG_ITEM_BULK_CREATE_JOB_VALUES = new String[] { //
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

    /**
     * Each array element is one dropdown row wrapped as a WidgetGroup. Its empty title and
     * description leave labelling to the enclosing array widget.
     */
    static final class Fields_Catalog_Item_Bulk_Create_Job implements WidgetGroup {
        @Widget(title = "", description = "")
        // spotless:off
		@ChoicesProvider(Fields_Catalog_Item_Bulk_Create_JobChoicesProvider.class)
        // spotless:on
        String text;

        /**
         * Choices provider for Fields[catalog Item Bulk Create Job].
         */
        private static final class Fields_Catalog_Item_Bulk_Create_JobChoicesProvider implements StringChoicesProvider {
            /**
             * Returns a fixed-size list view over the shared table, so every dialog sees the same
             * choices in table order.
             */
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_CATALOG_ITEM_BULK_CREATE_JOB_VALUES);
            }
        }

        /**
         * A no-argument constructor used when the framework creates a new row, for example after
         * the Add button. The text starts as null until a choice is set.
         */
        Fields_Catalog_Item_Bulk_Create_Job() {
            // constructor for framework instantiation
        }

        /**
         * Used by the persistor and the field default to rebuild an element from one stored
         * string.
         */
        Fields_Catalog_Item_Bulk_Create_Job(final String text) {
            this.text = text;
        }
    }

    
    
    // spotless:off
    private static final class FieldsCatalogItemEnabledRef implements BooleanReference {
    }

    /**
     * Same pattern as the job-fields checkbox, for the catalog item sparse-fields list sent as
     * fields[catalog-item].
     */
    @Widget( //
            title = "Set Fields[catalog Item]", //
            description = "Enable to set the optional field <b>Fields[catalog Item]</b>" //
    )
    // spotless:on
    @ValueReference(FieldsCatalogItemEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogItemEnabled = false;

    /**
     * Same flat string-array storage as the job-fields persistor, under its own key, so the two
     * lists never share settings.
     */
    private static final class Fields_Catalog_ItemPersistor
            implements NodeParametersPersistor<Fields_Catalog_Item[]> {
        static final String DEFAULT_ELEMENT_VALUE;
        static final String CONFIG_KEY = "fieldsCatalogItem";

        static {
            // Resolves to "created", the first catalog item field.
            DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_ITEM_VALUES[0]; // do not change
        }

        /**
         * An absent key yields one "created" element, as traced for the job-fields loader.
         */
        @Override
        public Fields_Catalog_Item[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays
                    .stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Fields_Catalog_Item::new)
                    .toArray(Fields_Catalog_Item[]::new);
        }

        /**
         * Saves each element's text in order.
         */
        @Override
        public void save(final Fields_Catalog_Item[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single settings key of the item-fields list.
         */
        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }

    }

    // spotless:off
    @Widget(title = "Fields[catalog Item]", //
    description = """
    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
    """ //
    )
// spotless:on
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogItemEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_ItemPersistor.class)
    Fields_Catalog_Item[] fieldsCatalogItem = new Fields_Catalog_Item[] { //
            new Fields_Catalog_Item(Fields_Catalog_ItemPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Choice table for item fields. Its first entry is the load and field default.
     */
    private static final String[] FIELDS_CATALOG_ITEM_VALUES = new String[] { //
            "created", //
            "custom_metadata", //
            "description", //
            "external_id", //
            "id", //
            "image_full_url", //
            "image_thumbnail_url", //
            "images", //
            "price", //
            "published", //
            "title", //
            "updated", //
            "url", //
    };

    /**
     * One dropdown row of the item-fields array.
     */
    static final class Fields_Catalog_Item implements WidgetGroup {
        @Widget(title = "", description = "")
        // spotless:off
		@ChoicesProvider(Fields_Catalog_ItemChoicesProvider.class)
        // spotless:on
        String text;

        /**
         * Choices provider for Fields[catalog Item].
         */
        private static final class Fields_Catalog_ItemChoicesProvider implements StringChoicesProvider {
            /**
             * Returns a fixed-size view of the item-field table.
             */
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_CATALOG_ITEM_VALUES);
            }
        }

        /**
         * A no-argument constructor for framework-created rows.
         */
        Fields_Catalog_Item() {
            // constructor for framework instantiation
        }

        /**
         * Rebuilds one row from a stored string.
         */
        Fields_Catalog_Item(final String text) {
            this.text = text;
        }
    }

    

    // spotless:off
    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Controls both the visibility and the sending of the related-resource list, as the other two
     * checkboxes do.
     */
    @Widget( //
            title = "Set Include", //
            description = "Enable to set the optional field <b>Include</b>" //
    )
    // spotless:on
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    /**
     * String-array persistor for the include list, stored under the key "include".
     */
    private static final class IncludePersistor
            implements NodeParametersPersistor<Include[]> {
        static final String DEFAULT_ELEMENT_VALUE;
        static final String CONFIG_KEY = "include";

        static {
            // The table holds only "items", so the default element is always "items".
            DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0]; // do not change
        }

        /**
         * An absent key loads as a single "items" element.
         */
        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays
                    .stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Include::new)
                    .toArray(Include[]::new);
        }

        /**
         * Saves each row's text in order.
         */
        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the include list's single settings key.
         */
        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }

    }

    // spotless:off
    @Widget(title = "Include", //
    description = """
    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
    """ //
    )
// spotless:on
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[] { //
            new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * The only related resource offered. Adding entries here extends the dropdown, and the new
     * values are sent as further include parameters.
     */
    private static final String[] INCLUDE_VALUES = new String[] { //
            "items", //
    };

    /**
     * One dropdown row of the include array.
     */
    static final class Include implements WidgetGroup {
        @Widget(title = "", description = "")
        // spotless:off
		@ChoicesProvider(IncludeChoicesProvider.class)
        // spotless:on
        String text;

        /**
         * Choices provider for Include.
         */
        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            /**
             * Returns a fixed-size view of the single-entry table.
             */
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        /**
         * A no-argument constructor for framework-created rows.
         */
        Include() {
            // constructor for framework instantiation
        }

        /**
         * Rebuilds one row from a stored string.
         */
        Include(final String text) {
            this.text = text;
        }
    }

    
    
    /**
     * The revision is sent as a request header. Its format is not checked here; only emptiness is
     * rejected in validate().
     */
    @Widget(title = "Revision", description = """
    	API endpoint revision (format: YYYY-MM-DD[.suffix])
    	""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * The default is the identifier of whichever mapper sorts first. That works because the static
     * list is filled and sorted before any instance exists.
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
    @ChoicesProvider(GetBulkCreateCatalogItemsJobNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * This shared mapper list is filled once in the static block below. Both the choices provider
     * and getRequestParams read it, so the dialog choices and the selected mapper always agree.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The shift spec copies data.type, data.id, data.attributes, data.relationships and
        // data.links into columns 0 to 4 of row 0, in the same order as the five body columns
        // below. For example, a body whose data has type "x" and id "7" yields one row with Type
        // "x" and Id "7", and the other three cells hold JSON. Reordering either the spec or the
        // columns misaligns them.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping(
                        "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
                .addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Links", JSONCellFactory.TYPE)
                        .createSpec())
                .build());
        // The raw mapper, configured with withBody().
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for this operation ID. There may be none, in which
        // case only the two built-in mappers remain.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_bulk_create_catalog_items_job"));
        // Sorts by ascending priority. This runs before any instance reads MAPPERS.get(0), so
        // priority, not insertion order, decides the default format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Hands the shared list to the generic provider so the Result Format dropdown lists exactly
     * the mappers that getRequestParams can pick.
     */
    private static final class GetBulkCreateCatalogItemsJobNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * An empty constructor; every default comes from the field initialisers above.
     */
    GetBulkCreateCatalogItemsJobNodeParameters() {
        // Constructor for framework instantiation
    }

    /**
     * Validate section.
     * 
     * @throws InvalidSettingsException
     *             if invalid settings.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // Only null and empty strings are rejected, so a whitespace-only job ID passes. The three
        // optional arrays are not validated.
        if (jobId == null || jobId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Job Id” is required.");
        }
        // The revision needs at least one character; its date-like format is not checked.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        // Rejects a missing format identifier. Whether the identifier matches a mapper is left to
        // pickResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // Parameters are added in a fixed order: the path ID, then each enabled query list in
        // field order, then the header.
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/catalog-item-bulk-create-jobs/{job_id}");

        // This value fills the {job_id} placeholder in the path set just above.
        builder.addParam(new Param(ParamType.PATH, "job_id", jobId));
        // Each array element becomes its own Param with the same name. For example, selecting "id"
        // and "status" adds two fields[catalog-item-bulk-create-job] entries rather than one
        // joined value.
        if (fieldsCatalogItemBulkCreateJobEnabled) {
            Arrays.stream(fieldsCatalogItemBulkCreateJob)
                    .forEach(value -> builder.addParam(
                            new Param(ParamType.QUERY, "fields[catalog-item-bulk-create-job]", value.text)));
        }
        // Sent only when its checkbox is on, one Param per selected item field.
        if (fieldsCatalogItemEnabled) {
            Arrays.stream(fieldsCatalogItem)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[catalog-item]", value.text)));
        }
        // Sent only when its checkbox is on. With the default table this adds include=items once
        // per row.
        if (includeEnabled) {
            Arrays.stream(include)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "include", value.text)));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // A GET request, so no body is attached, and the expected response type is JSON:API.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Looks up the chosen mapper by its identifier in the same sorted list the dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
