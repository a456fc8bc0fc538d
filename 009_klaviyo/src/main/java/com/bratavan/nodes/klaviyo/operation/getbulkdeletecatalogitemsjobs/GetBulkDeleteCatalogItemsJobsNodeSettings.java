/*
 * Holds the dialog settings of a node that lists bulk-delete catalog-item jobs, and the model
 * above reads them in both configure and execute. Each optional query parameter pairs an enable
 * flag with a value field, and a BooleanReference class links the two so the value widget shows
 * only while its flag is set. The model first calls validateSettings, then getResponseMapper to
 * turn the chosen result format into one of MAPPERS. It uses getResponseType both as the accept
 * header and as the content type passed to that mapper.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkdeletecatalogitemsjobs;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.layout.WidgetGroup;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsPersistor;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Persistor;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.ArrayWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

/**
 * This is the settings implementation of GetBulkDeleteCatalogItemsJobs.
 */
@SuppressWarnings("restriction")
class GetBulkDeleteCatalogItemsJobsNodeSettings implements DefaultNodeSettings {

    /**
     * Offers one dialog choice per entry of MAPPERS, in array order, so the dropdown and
     * getResponseMapper always draw on the same list.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
            // The identifier becomes the stored value of resultFormat and the label is what the
            // dialog shows.
            return Arrays.stream(GetBulkDeleteCatalogItemsJobsNodeSettings.MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                    .toList();
        }
    }

    /**
     * Marker type that binds filterEnabled to the Effect on filter, so the filter widget shows
     * only while the flag is true.
     */
    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Marker type that binds fieldsCatalogItemBulkDeleteJobEnabled to the Effect on the field
     * array.
     */
    private static final class FieldsCatalogItemBulkDeleteJobEnabledRef implements BooleanReference {
    }

    /**
     * Marker type that binds pageCursorEnabled to the Effect on pageCursor.
     */
    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * The model adds the sparse-fieldset query parameters only while this is true, and the array
     * keeps its entries even while it is hidden.
     */
    @Widget(title = "Set Fields[catalog Item Bulk Delete Job]", description = "Enable to set the optional field <b>Fields[catalog Item Bulk Delete Job]</b>")
    @ValueReference(FieldsCatalogItemBulkDeleteJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogItemBulkDeleteJobEnabled = false;

    /**
     * When enabled, the model sends one repeated query parameter per element; for entries "status"
     * and "errors" it adds two parameters with those values.
     */
    @Widget(title = "Fields[catalog Item Bulk Delete Job]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Effect(predicate = FieldsCatalogItemBulkDeleteJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Catalog_Item_Bulk_Delete_JobPersistor.class)
    @Migrate(loadDefaultIfAbsent = true)
    Fields_Catalog_Item_Bulk_Delete_Job[] fieldsCatalogItemBulkDeleteJob = {
            new Fields_Catalog_Item_Bulk_Delete_Job(FIELDS_CATALOG_ITEM_BULK_DELETE_JOB_VALUES[0])
    };

    /**
     * Stores the wrapper array as a flat string array, because each element carries only its text.
     */
    private final static class Fields_Catalog_Item_Bulk_Delete_JobPersistor implements NodeSettingsPersistor<Fields_Catalog_Item_Bulk_Delete_Job[]> {
        /**
         * The single config key under which the array is saved and from which it is loaded again.
         */
        static String CONFIG_KEY = "fieldsCatalogItemBulkDeleteJob";

        @Override
        public Fields_Catalog_Item_Bulk_Delete_Job[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Rebuilds one wrapper per stored string in the same order, so the saved order is the
            // order of the query parameters.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Catalog_Item_Bulk_Delete_Job::new)
                    .toArray(Fields_Catalog_Item_Bulk_Delete_Job[]::new);
        }

        @Override
        public void save(Fields_Catalog_Item_Bulk_Delete_Job[] obj, NodeSettingsWO settings) {
            // Takes out each element's text; an element whose text was never set is saved as null.
            String[] stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the one key this persistor writes, so the framework can map the field to its
         * stored config entry.
         */
        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * The fixed list of attribute names offered for each fieldset entry; index 0 ("status") is the
     * default entry of the array.
     */
    private final static String[] FIELDS_CATALOG_ITEM_BULK_DELETE_JOB_VALUES = {
            "status",
            "created_at",
            "total_count",
            "completed_count",
            "failed_count",
            "completed_at",
            "errors",
            "expires_at",

    };

    /**
     * One array element in the dialog, holding a single string chosen from
     * FIELDS_CATALOG_ITEM_BULK_DELETE_JOB_VALUES.
     */
    static final class Fields_Catalog_Item_Bulk_Delete_Job implements WidgetGroup {
        private final static class Fields_Catalog_Item_Bulk_Delete_JobChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_CATALOG_ITEM_BULK_DELETE_JOB_VALUES);
            }
        }

        /**
         * The title and description are empty, so each array row shows only the dropdown.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_Item_Bulk_Delete_JobChoicesProvider.class)
        String text;

        /**
         * A no-argument constructor the settings framework can call to create an element; text
         * stays null until set.
         */
        Fields_Catalog_Item_Bulk_Delete_Job() {
        }

        Fields_Catalog_Item_Bulk_Delete_Job(String text) {
            this.text = text;
        }
    }

    /**
     * Controls both the visibility of filter and whether the model adds the "filter" query
     * parameter.
     */
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    /**
     * Passed as one query parameter; the description lists status with the equals operator as what
     * may be filtered.
     */
    @Widget(title = "Filter", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>equals</tt>
            """)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String filter = null;

    /**
     * Controls both the visibility of pageCursor and whether the model adds the "page[cursor]"
     * query parameter.
     */
    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    /**
     * Sent unchanged as the cursor query parameter, so a value taken from an earlier response can
     * fetch a later page.
     */
    @Widget(title = "Page[cursor]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination
            """)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String pageCursor = null;

    /**
     * Sent as the "revision" request header on every call; the dialog rejects an empty value and
     * validateSettings rejects null or empty.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2025-07-15";

    /**
     * Holds the identifier of one MAPPERS entry, not an index; it defaults to the first entry, the
     * structured-table mapper.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>
            	<li><b>Attributes:</b> </li>
            	<li><b>Links:</b> </li>
            	<li><b>Relationships:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * getResponseMapper looks for a mapper whose identifier equals the loaded string, so the value
     * this migration writes works only if some entry of MAPPERS carries that identifier.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // Settings saved without a result format load as raw response
            return Arrays.asList(ConfigMigration.builder((settings) -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null)
                .build());
        }
    }

    /**
     * Order matters: index 0 is the default result format and the first dialog choice. The shift
     * spec turns each element of the response's data array into one row, putting type, id,
     * attributes, links and relationships in slots 0 to 4, which match the five body columns added
     * below in that order.
     */
    private final static ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build(),



    };

    /**
     * Linear search over MAPPERS by identifier, so it returns the first match if identifiers
     * repeat.
     */
    ResponseMapper getResponseMapper() {
        // orElseThrow throws NoSuchElementException when no identifier matches, for example a
        // non-empty value absent from MAPPERS, which validateSettings does not catch.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }



    /**
     * Called at the start of configure, so a missing revision or result format stops the node
     * before any request is built.
     */
    void validateSettings() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        // Only emptiness is checked here; whether the value names a known mapper is settled later,
        // in getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Fixed JSON:API media type, used as the accept header and as the type that tells the mapper
     * how to read the body.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
