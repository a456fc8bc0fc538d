/*
 * Holds the dialog settings for a node that fetches coupons: an optional list of sparse-fieldset
 * names, an optional page cursor, the revision header value and the result format. Each optional
 * value has a boolean toggle that shows its input through an effect reference, and the toggle is
 * what the node reads to decide whether the value is sent. The result format stores a mapper
 * identifier, which getResponseMapper resolves against the static MAPPERS table. validateSettings
 * should run before getResponseMapper so that a missing format is reported as a settings error.
 */
package com.bratavan.nodes.klaviyo.operation.getcoupons;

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

@SuppressWarnings("restriction")
class GetCouponsNodeSettings implements DefaultNodeSettings {

    /**
     * Offers one choice per entry of MAPPERS, in table order, using each mapper's identifier as
     * the stored value and its label as the shown text.
     */
    private final static class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
            throws StateComputationFailureException {
            return Arrays.stream(MAPPERS). //
                map(m -> new TypedStringChoice(m.identifier(), m.label(), null)). //
                toList();
        }

    }


    /**
     * Stores the coupon field list as a plain string array under one key instead of as nested item
     * groups; load and save are inverses of each other.
     */
    private static final class Fields_CouponPersistor
            implements NodeSettingsPersistor<Fields_Coupon[]> {
        static String CONFIG_KEY = "fieldsCoupon";

        @Override
        public Fields_Coupon[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Wraps each stored string back into an item, so ["description"] loads as one item
            // whose text is "description".
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Coupon::new)
                    .toArray(i -> new Fields_Coupon[i]);
        }

        @Override
        public void save(final Fields_Coupon[] obj, final NodeSettingsWO settings) {
            // An item whose text was never chosen is written as a null entry in the array.
            final var stringArray =
                Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Declares the single key this persistor writes, so the framework can map the setting
            // to its config path.
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One entry of the coupon field list; its text is limited to the values in
     * FIELDS_COUPON_VALUES.
     */
    static final class Fields_Coupon implements WidgetGroup {
        // No title and description for the array item
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_CouponChoicesProvider.class)
        String text;

        private static final class Fields_CouponChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_COUPON_VALUES);
            }
        }

        /**
         * Leaves text null; the framework needs a no-argument constructor to create items, for
         * example when an entry is added in the dialog.
         */
        Fields_Coupon() {
            super();
        }

        Fields_Coupon(final String text) {
            this.text = text;
        }
    }


    /**
     * With loadDefaultIfAbsent, settings saved without this key load as false instead of failing.
     */
    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Set Fields[coupon]",
            description = "Enable to set the optional field <b>Fields[coupon]</b>")
    @ValueReference(FieldsCouponEnabledRef.class)
    boolean fieldsCouponEnabled = false;

    private static final class FieldsCouponEnabledRef implements BooleanReference {
    }

    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Fields[coupon]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Effect(predicate = FieldsCouponEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(Fields_CouponPersistor.class)
    Fields_Coupon[] fieldsCoupon = {new Fields_Coupon(FIELDS_COUPON_VALUES[0])};

    /**
     * Shared by the choices provider and the default above, so index 0 is the value a new node
     * starts with.
     */
    private static final String[] FIELDS_COUPON_VALUES = {"external_id", "description"};


    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Set Page[cursor]",
            description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Page[cursor]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;


    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @TextInputWidget(
            minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";


    /**
     * The migration below supplies a value only when an older settings object has no resultFormat
     * entry.
     */
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The internal id of a Coupon is equivalent to its external id stored within an integration.</li>
            \t<li><b>Attributes:</b> </li>
            \t<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    String resultFormat = MAPPERS[0].identifier();

    private final static class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // When the stored resultFormat is missing, the string "raw_response" is loaded in its
            // place.
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response") //
                    .withMatcher(t -> t.getString("resultFormat", null) == null) //
                    .build());
        }

    }

    /**
     * The order matters: index 0 is the default format and the choices list follows this order.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
            new TransformToTableMapper.Builder() //
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\"}}}}]") //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build(), //


            new SimpleResponseMapper.Builder().withBody().build(), //
    };


    /**
     * Looks up the mapper whose identifier equals resultFormat; orElseThrow throws
     * NoSuchElementException when none matches, which includes a null resultFormat.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst().orElseThrow();
    }


    /**
     * Called from configure so that an empty revision or result format fails as a settings error
     * before any mapper lookup or request.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.revision == null || this.revision.isEmpty())
            throw new InvalidSettingsException("Value for “Revision” is required.");
        if (this.resultFormat == null || this.resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for “Result Format” is required.");
    }


    /**
     * The fixed media type, used both as the request's accept header and as the type handed to the
     * response mapper.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
