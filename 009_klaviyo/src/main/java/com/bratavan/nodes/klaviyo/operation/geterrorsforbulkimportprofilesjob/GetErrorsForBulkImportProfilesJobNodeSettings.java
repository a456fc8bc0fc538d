/*
 * Holds the dialog settings for the import-errors request and decides how its response becomes a
 * table. The framework builds the dialog from the annotated fields and persists them; Migrate
 * loads a field's default when a saved configuration lacks its key. Each optional query value
 * pairs a boolean toggle with a value field. The toggle's reference drives an Effect that shows
 * the value only when the toggle is on, and the node model reads the same toggle to decide whether
 * to send the parameter. resultFormat stores a mapper identifier from MAPPERS, which
 * getResponseMapper resolves for both configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.geterrorsforbulkimportprofilesjob;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.NumberInputWidgetValidation;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class GetErrorsForBulkImportProfilesJobNodeSettings implements DefaultNodeSettings {

    /**
     * Offers one dropdown entry per element of MAPPERS, using the mapper's identifier as the
     * stored value and its label as the shown text.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(
                final DefaultNodeSettings.DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
        
    }

    /**
     * Required: the dialog's non-empty check and validateSettings both reject a missing id, and a
     * null default forces the user to enter one.
     */
    @Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Its reference class lets the Effect on fieldsImportError show the field list only while this
     * is true.
     */
    @Widget(title = "Set Fields[import Error]", description = "Enable to set the optional field <b>Fields[import Error]</b>")
    @ValueReference(FieldsImportErrorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsImportErrorEnabled = false;

    private static final class FieldsImportErrorEnabledRef implements BooleanReference {}

    /**
     * Defaults to a single entry holding the first allowed value, code.
     */
    @Widget(title = "Fields[import Error]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsImportErrorEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Import_ErrorPersistor.class)
    Fields_Import_Error[] fieldsImportError = { new Fields_Import_Error(FIELDS_IMPORT_ERROR_VALUES[0]) };

    /**
     * Stores the array as one flat string array under fieldsImportError instead of nested groups,
     * e.g. entries code and detail save as {"code","detail"} and load back as two elements;
     * getConfigPaths reports that single key to the framework.
     */
    private static final class Fields_Import_ErrorPersistor implements NodeSettingsPersistor<Fields_Import_Error[]> {
        static String CONFIG_KEY = "fieldsImportError";

        @Override
        public Fields_Import_Error[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Import_Error::new).toArray(Fields_Import_Error[]::new);
        }

        @Override
        public void save(Fields_Import_Error[] obj, NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One list element; as a WidgetGroup it lets the ArrayWidget render each entry as its own
     * dropdown limited to FIELDS_IMPORT_ERROR_VALUES.
     */
    static final class Fields_Import_Error implements WidgetGroup {

        private static final class Fields_Import_ErrorChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(DefaultNodeSettings.DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_IMPORT_ERROR_VALUES);
            }

        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Import_ErrorChoicesProvider.class)
        String text;

        /**
         * The no-argument constructor lets the framework create a fresh element when the user adds
         * a row.
         */
        Fields_Import_Error() {

        }

        Fields_Import_Error(String text) {
            this.text = text;
        }
    }

    /**
     * Instance initializers above read this array, which works because static fields are set when
     * the class initializes, before any instance exists.
     */
    private static final String[] FIELDS_IMPORT_ERROR_VALUES = {"code", "title", "detail", "source", "source.pointer", "original_payload"};

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {}

    /**
     * Sent as page[cursor] only when pageCursorEnabled is true; there is no format check on the
     * value.
     */
    @Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {}

    /**
     * Defaults to 20; the min and max validations below limit dialog input to 1 to 100, and
     * validateSettings does not repeat that check.
     */
    @Widget(title = "Page[size]", description = "Default: 20. Min: 1. Max: 100.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 20;

    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1;
        }
    }

    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 100;
        }
    }

    /**
     * Sent as the revision request header on every call; the dialog and validateSettings both
     * require it to be non-empty.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        \t<li><b>Type:</b> </li>
        \t<li><b>Id:</b> Unique identifier for the error.</li>
        \t<li><b>Attributes:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        \t<li><b>body:</b> Response body</li>
        \t<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * A saved configuration with no resultFormat key loads the string raw_response instead of the
     * structured default, so its output keeps the raw format.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response").withMatcher(
                    t -> t.getString("resultFormat", null) == null)
                .build());
        }
    }

    private static final ResponseMapper[] MAPPERS =
        new ResponseMapper[] {
            new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\"}}}}]")
        .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()).build(),
            new SimpleResponseMapper.Builder().withBody().build()};

    /**
     * Linear search by identifier; an identifier that matches no mapper makes orElseThrow raise
     * NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks only that the three required strings are non-null and non-empty; configure calls it
     * before deriving the output spec.
     */
    void validateSettings() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
    if (resultFormat == null || resultFormat.isEmpty() ) {
        throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
    }

    /**
     * The single media type used both for the accept header and for the mapper's table and spec
     * building.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
