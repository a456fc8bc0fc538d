/*
 * Holds the dialog settings of the coupon-codes request and turns them into what the node model
 * needs. The settings are the coupon id, three optional query values that are shown only when
 * their switch is on, the revision header and the output format. The optional coupon-code field
 * list is stored through its own persistor as a flat string array. The output format is an
 * identifier that getResponseMapper resolves against a fixed list of mappers. The same list feeds
 * the dialog choices and the default value. validateSettings runs from configure and rejects a
 * missing id, revision or format before any request is sent.
 */
package com.bratavan.nodes.klaviyo.operation.getcouponcodesforcoupon;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation;

class GetCouponCodesForCouponNodeSettings implements DefaultNodeSettings {
    /**
     * Offers one dropdown entry per mapper, in MAPPERS order, with the identifier as the stored
     * value and the label as the shown text.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
      @Override
      public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
          throws StateComputationFailureException {
        return Arrays.stream(MAPPERS)
            .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
      }
    }

    /**
     * Saves the coupon-code list under a single key as a plain string array instead of nested
     * groups, and load wraps each string back into an element. An empty array saves and loads as
     * an empty array.
     */
    private static final class Fields_Coupon_CodePersistor implements NodeSettingsPersistor<Fields_Coupon_Code[]> {

        static String CONFIG_KEY = "fieldsCouponCode";

        @Override
        public Fields_Coupon_Code[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                .map(Fields_Coupon_Code::new)
                .toArray(Fields_Coupon_Code[]::new);
        }

        @Override
        public void save(final Fields_Coupon_Code[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key written by save, so the framework knows which config path
            // this field owns.
            return new String[][]{{CONFIG_KEY}};
        }

    }
    /**
     * Wraps one field name so the array widget can show each entry as a dropdown limited to
     * FIELDS_COUPON_CODE_VALUES.
     */
    static final class Fields_Coupon_Code implements WidgetGroup {

        private static final class Fields_Coupon_CodeChoicesProvider implements StringChoicesProvider {
          @Override
          public List<String> choices(final DefaultNodeSettingsContext context) {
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
     * Required; validateSettings rejects null or empty, and the value becomes the path segment of
     * the request.
     */
    @Widget(title = "Id", description = """
        The ID of the coupon to look up the relationship of.
        """)
    @Migrate(loadDefaultIfAbsent=true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String id = null;


    /**
     * Switch that both shows the field list in the dialog and decides whether execute sends it.
     */
    @Widget(title = "Set Fields[coupon Code]", description = "Enable to set the optional field <b>Fields[coupon Code]</b>")
    @ValueReference(FieldsCouponCodeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent=true)
    boolean fieldsCouponCodeEnabled = false;

    private static final class FieldsCouponCodeEnabledRef implements BooleanReference {}

    @Widget(title = "Fields[coupon Code]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCouponCodeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(Fields_Coupon_CodePersistor.class)
    Fields_Coupon_Code[] fieldsCouponCode = new Fields_Coupon_Code[] {new Fields_Coupon_Code(FIELDS_COUPON_CODE_VALUES[0])};

    /**
     * Allowed field names for the dropdown; element 0 also serves as the default entry above.
     */
    private static final String[] FIELDS_COUPON_CODE_VALUES = new String[] { "unique_code", "expires_at", "status", 
        };


    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent=true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {}

    @Widget(title = "Filter", description = """
        For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>expires_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>status</tt>: <tt>equals</tt><br/><tt>coupon.id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>profile.id</tt>: <tt>any</tt>, <tt>equals</tt>
        """)
    @Migrate(loadDefaultIfAbsent=true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;


    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent=true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {}

    @Widget(title = "Page[cursor]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination
        """)
    @Migrate(loadDefaultIfAbsent=true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent=true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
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
     * Order matters: index 0 is the default format, and the dropdown lists the mappers in this
     * order. The Jolt shift turns each element of the response's data array into one row, with
     * type, id, attributes, links and relationships placed in positions 0 to 4. These match the
     * five body columns added below, in the same order.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
          .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]")
          .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
          .build(),
          new SimpleResponseMapper.Builder().withBody().build(),
    };

    /**
     * Settings saved without a resultFormat key load as "raw_response" instead of the
     * structured-table default.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null)
                    .build()
            );
        }
    }

     /**
      * Picks the mapper whose identifier equals resultFormat; an unknown identifier makes
      * orElseThrow raise NoSuchElementException.
      */
     ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
            .orElseThrow();
    }

    /**
     * Checks only the three required values; the optional filter, cursor and field list are not
     * checked here.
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
     * Fixed JSON:API media type, used for the accept header and when the mapper builds the spec
     * and the table.
     */
    String getResponseType() {
        return "application/vnd.api+json";                                                                    
    }

}
