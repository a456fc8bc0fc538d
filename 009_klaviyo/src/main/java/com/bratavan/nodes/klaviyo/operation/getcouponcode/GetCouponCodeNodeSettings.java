/*
 * Holds the dialog settings for the coupon-code request and the response mappers the node model
 * uses. Plain fields are saved by the framework's default mechanism. Each array field uses a
 * custom persistor that stores it as a flat string array under a fixed key. Each optional list is
 * paired with a boolean whose reference drives a SHOW effect, so the list widget appears only
 * while its box is ticked. resultFormat stores a mapper identifier, which getResponseMapper
 * resolves against MAPPERS, and a migration fills it in for saved settings that lack it.
 */
package com.bratavan.nodes.klaviyo.operation.getcouponcode;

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

class GetCouponCodeNodeSettings implements DefaultNodeSettings {

    private static final class FieldsCouponCodeEnabledRef implements BooleanReference {}

    private static final class FieldsCouponEnabledRef implements BooleanReference {}

    private static final class IncludeEnabledRef implements BooleanReference {}

    /**
     * Builds the Result Format dropdown from MAPPERS, using each mapper's identifier as the stored
     * value and its label as the displayed text, so the choices always match what
     * getResponseMapper can resolve.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * When saved settings have no resultFormat entry, the matcher fires and the value loads as the
     * literal "raw_response". That string must equal one of the MAPPERS identifiers, or
     * getResponseMapper throws on such settings.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                ConfigMigration
                    .builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null).build()
            );
        }
    }

    /**
     * Wraps one sparse-fieldset name in a widget group so the array widget can show a dropdown per
     * entry. The no-argument constructor is there for the framework, and the one-argument
     * constructor is used by the persistor and the field default.
     */
    static final class Fields_Coupon_Code implements WidgetGroup {

        private static final class Fields_Coupon_CodeChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                // Offers exactly the names in FIELDS_COUPON_CODE_VALUES, and no free text.
                return Arrays.asList(FIELDS_COUPON_CODE_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Coupon_CodeChoicesProvider.class)
        String text;

        Fields_Coupon_Code() {
        }

        Fields_Coupon_Code(final String text) {
            this.text = text;
        }
    }

    /**
     * Stores the array as a single string array under "fieldsCouponCode" instead of one nested
     * config per element; getConfigPaths reports that same key to the framework. Save maps each
     * element to its text, and load wraps each string back into an element, so order and
     * duplicates survive a round trip.
     */
    private static final class Fields_Coupon_CodePersistor implements NodeSettingsPersistor<Fields_Coupon_Code[]> {

        static String CONFIG_KEY = "fieldsCouponCode";

        @Override
        public Fields_Coupon_Code[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // getStringArray declares InvalidSettingsException, which is raised when the key is
            // absent from the settings.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Coupon_Code::new).toArray(Fields_Coupon_Code[]::new);
        }

        @Override
        public void save(final Fields_Coupon_Code[] obj, final NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Same pattern as Fields_Coupon_Code, offering FIELDS_COUPON_VALUES as its choices.
     */
    static final class Fields_Coupon implements WidgetGroup {

        private static final class Fields_CouponChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_COUPON_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_CouponChoicesProvider.class)
        String text;

        Fields_Coupon() {
        }

        Fields_Coupon(final String text) {
            this.text = text;
        }
    }

    /**
     * Saves and loads under the key "fieldsCoupon" in the same flat string-array form as the
     * coupon-code persistor.
     */
    private static final class Fields_CouponPersistor implements NodeSettingsPersistor<Fields_Coupon[]> {

        static String CONFIG_KEY = "fieldsCoupon";

        @Override
        public Fields_Coupon[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Coupon::new).toArray(Fields_Coupon[]::new);
        }

        @Override
        public void save(final Fields_Coupon[] obj, final NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Same pattern again, with INCLUDE_VALUES as the only choices.
     */
    static final class Include implements WidgetGroup {

        private static final class IncludeChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        Include() {
        }

        Include(final String text) {
            this.text = text;
        }
    }

    /**
     * Saves and loads under the key "include" in the same flat string-array form.
     */
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {

        static String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    @Widget(title = "Id", description = "The id of a coupon code is a combination of its unique code and the id of the coupon it is associated with.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    @Widget(title = "Set Fields[coupon Code]", description = "Enable to set the optional field <b>Fields[coupon Code]</b>")
    @ValueReference(FieldsCouponCodeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCouponCodeEnabled = false;

    @Widget(title = "Fields[coupon Code]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCouponCodeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(value = Fields_Coupon_CodePersistor.class)
    Fields_Coupon_Code[] fieldsCouponCode = new Fields_Coupon_Code[]{new Fields_Coupon_Code(FIELDS_COUPON_CODE_VALUES[0])};

    private static final String[] FIELDS_COUPON_CODE_VALUES = {"unique_code", "expires_at", "status"};

    @Widget(title = "Set Fields[coupon]", description = "Enable to set the optional field <b>Fields[coupon]</b>")
    @ValueReference(FieldsCouponEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCouponEnabled = false;

    @Widget(title = "Fields[coupon]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCouponEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(value = Fields_CouponPersistor.class)
    Fields_Coupon[] fieldsCoupon = new Fields_Coupon[]{new Fields_Coupon(FIELDS_COUPON_VALUES[0])};

    private static final String[] FIELDS_COUPON_VALUES = {"external_id", "description"};

    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(value = IncludePersistor.class)
    Include[] include = new Include[]{new Include(INCLUDE_VALUES[0])};

    private static final String[] INCLUDE_VALUES = {"coupon"};

    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> The id of a coupon code is a combination of its unique code and the id of the coupon it is associated with.</li>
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
     * Index 0 shifts the fields of the response's data object into one row. Its column indices 0
     * to 4 follow the order of the addBodyColumn calls, so the mapping and the columns must change
     * together. Index 1 keeps the whole response body in a raw single-row form. Type and Id become
     * string cells, and the nested objects become JSON cells.
     */
    private static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping("""
                [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]","relationships":"rows[0][4]"}}}]""")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat; a null or unknown value
        // matches nothing, and orElseThrow then raises NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks only that each required string is non-null and non-empty, so a whitespace-only id or
     * revision passes. Checks run in field order, so the first missing value is the one reported.
     */
    void validateSettings() throws InvalidSettingsException {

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

    /**
     * Fixed JSON:API media type, used both as the accept header and as the format hint passed to
     * the response mapper.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
