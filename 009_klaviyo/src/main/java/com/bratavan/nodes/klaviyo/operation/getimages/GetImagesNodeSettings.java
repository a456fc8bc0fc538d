/*
 * Holds the dialog settings for a node that lists images from a REST endpoint, and turns the
 * stored result format into a response mapper. Each optional query parameter pairs a boolean
 * toggle with a value field. The toggle is exposed through a BooleanReference so that the matching
 * Effect shows the value widget only while the toggle is on. The image field selection is stored
 * as a plain string array by a custom persistor, and a migration supplies the result format for
 * settings saved without one. validateSettings checks the two required text values, and
 * getResponseMapper resolves resultFormat against the MAPPERS table.
 */
package com.bratavan.nodes.klaviyo.operation.getimages;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.NumberInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect.EffectType;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.NumberInputWidgetValidation;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Field order here is the order the widgets appear in the dialog; every optional value keeps its
 * default while its toggle is off.
 */
class GetImagesNodeSettings implements DefaultNodeSettings {

    /**
     * With loadDefaultIfAbsent, settings that lack this key load as false instead of failing to
     * load.
     */
    @Widget(title = "Set Fields[image]", description = "Enable to set the optional field <b>Fields[image]</b>")
    @ValueReference(FieldsImageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsImageEnabled = false;

    /**
     * Has no body because only the class itself matters: it links the toggle's value to the Effect
     * predicate on fieldsImage.
     */
    private static final class FieldsImageEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to a single entry holding FIELDS_IMAGE_VALUES[0], which is "name"; it is saved
     * under the key "fieldsImage" by Fields_ImagePersistor rather than as nested per-element
     * settings.
     */
    @ArrayWidget
    @Widget(title = "Fields[image]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsImageEnabledRef.class, type = EffectType.SHOW)
    @Persistor(Fields_ImagePersistor.class) 
    Fields_Image[] fieldsImage = new Fields_Image[] { new Fields_Image(FIELDS_IMAGE_VALUES[0]) };

    /**
     * Shared by the fieldsImage default and the element choices provider, so reordering it changes
     * the default entry; as a static field it is initialised when the class loads, before any
     * instance initializer reads index 0.
     */
    private static final String[] FIELDS_IMAGE_VALUES = new String[] { "name", "image_url", "format", "size", "hidden",
            "updated_at" };

    /**
     * Flattens the array of wrapper objects to one string array and back, so the stored form is a
     * single list of field names.
     */
    private static final class Fields_ImagePersistor implements NodeSettingsPersistor<Fields_Image[]> {

        static String  CONFIG_KEY = "fieldsImage";

        @Override
        public Fields_Image[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Each stored string becomes one Fields_Image in the same order; a stored empty array
            // yields an empty selection.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Image::new)
                    .toArray(Fields_Image[]::new);
        }

        @Override
        public void save(Fields_Image[] obj, NodeSettingsWO settings) {
            // Only each element's text is written, so save followed by load returns an equal list
            // of field names.
            var stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Must name the same single key that load and save use; a mismatch would describe a
            // path that holds no data.
            return new String[][] { new String[] { CONFIG_KEY } };
        }

    }

    /**
     * Wraps one field name so that each array element is rendered as its own dropdown offering
     * FIELDS_IMAGE_VALUES.
     */
    static final class Fields_Image implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ImageChoicesProvider.class)
        String text;

        /**
         * Leaves text null; the default value and the persistor's load both use the one-argument
         * constructor instead.
         */
        Fields_Image() {

        }

        Fields_Image(String text) {
            this.text = text;
        }

        /**
         * Offers the same fixed list to every element, so one field name can be picked in more
         * than one entry.
         */
        private static final class Fields_ImageChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_IMAGE_VALUES);
            }

        }

    }

    /**
     * Toggle for the filter expression; loads as false when absent from older settings.
     */
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(GetImagesNodeSettings.FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Free text with no format check in this class; while the toggle is off it keeps its null
     * default.
     */
    @Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>updated_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>format</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>name</tt>: <tt>any</tt>, <tt>contains</tt>, <tt>ends-with</tt>, <tt>equals</tt>, <tt>starts-with</tt><br/><tt>size</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>hidden</tt>: <tt>any</tt>, <tt>equals</tt>"
              + "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = GetImagesNodeSettings.FilterEnabledRef.class, type = EffectType.SHOW)
    String filter = null;

    /**
     * Toggle for the pagination cursor.
     */
    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(GetImagesNodeSettings.PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Free-text cursor value, null by default and shown only while pageCursorEnabled is set.
     */
    @Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = GetImagesNodeSettings.PageCursorEnabledRef.class, type = EffectType.SHOW)
    String pageCursor = null;

    /**
     * Toggle for the page size; when it is off, the value 20 below stays set but hidden.
     */
    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(GetImagesNodeSettings.PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    /**
     * The dialog limits the value to 1 through 100 with the two validation classes below; 20
     * matches the default stated in the description.
     */
    @Widget(title = "Page[size]", description = "Default: 20. Min: 1. Max: 100.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = GetImagesNodeSettings.PageSizeEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 20;

    /**
     * Lower bound of 1, so a page size of 0 or a negative number is rejected in the dialog.
     */
    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {

        @Override
        public double getMin() {
            return 1;
        }

    }

    /**
     * Upper bound of 100; entering 150, for example, fails this check.
     */
    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {

        @Override
        public double getMax() {
            return 100;
        }

    }

    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(GetImagesNodeSettings.SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to SORT_VALUES[0], "format", and may only take values from SORT_VALUES through the
     * choices provider.
     */
    @Widget(title = "Sort", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = GetImagesNodeSettings.SortEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    private static final class SortChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(DefaultNodeSettingsContext context) {
            return Arrays.asList(SORT_VALUES);
        }

    }

    /**
     * Each sortable field appears twice, once bare and once with a leading minus; index 0 is the
     * default for sort.
     */
    private static final String[] SORT_VALUES = new String[] { "format", "-format", "id", "-id", "name", "-name",
            "size", "-size", "updated_at", "-updated_at" };

    /**
     * The widget rejects an empty value, and validateSettings repeats the check for values that
     * reach the object without passing the dialog.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Defaults to the identifier of MAPPERS[0], the structured table mapper; the migration below
     * changes this only for older settings.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The ID of the image</li>
            	<li><b>Attributes:</b> </li>
            	<li><b>Links:</b> </li>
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

    /** Settings stored without a result format are loaded with the raw response format. */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // The matcher fires only when the key "resultFormat" is missing, because getString
            // then returns the supplied null. Such settings load as "raw_response", while settings
            // that store any value are read as they are.
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response") //
                    .withMatcher(t -> t.getString("resultFormat", null) == null) //
                    .build());
        }
    }

    /**
     * Builds one dropdown entry per mapper, with the identifier as the stored value and the label
     * as the shown text, in MAPPERS order.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * Does a linear search by identifier. If resultFormat matches no mapper, for example after a
     * hand-edited value, orElseThrow raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Index 0 must stay the table mapper because resultFormat takes its default from it. The Jolt
     * shift walks each element of the response's data array, and "#2" takes that element's array
     * index. Element i thus fills row i with type, id, attributes and links at positions 0 to 3,
     * matching the four body columns in order. A response with two images therefore yields two
     * rows.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder() //
                    .useJoltMapping("""
                            [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","links":"rows[#2][3]"}}}}]""") //
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
                    .build(), //
            new SimpleResponseMapper.Builder() //
                    .withBody() //
                    .build() //
    };

    /**
     * Checks only the two values that have no toggle; a null or empty value produces an
     * InvalidSettingsException whose message names the dialog field.
     */
    void validateSettings() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty())
            throw new InvalidSettingsException("Value for “Revision” is required.");
        if (resultFormat == null || resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    /**
     * Returns the same JSON:API media type whatever the settings are.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
