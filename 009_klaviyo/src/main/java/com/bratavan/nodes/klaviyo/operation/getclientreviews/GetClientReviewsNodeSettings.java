/*
 * Holds the dialog settings for the reviews request and the choice of how its response becomes a
 * table. Each optional query parameter comes as a pair: an enable flag whose ValueReference drives
 * an Effect that shows the value field, and the value itself, which the node model sends only
 * while the flag is set. Review field selections are saved as a plain string array by a custom
 * persistor, and the result format stores a mapper identifier that getResponseMapper resolves
 * against the static MAPPERS list. validateSettings checks the three required values before the
 * model builds its output spec.
 */
package com.bratavan.nodes.klaviyo.operation.getclientreviews;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.NumberInputWidgetValidation.MaxValidation;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.NumberInputWidgetValidation.MinValidation;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetClientReviewsNodeSettings implements DefaultNodeSettings {

    /**
     * Starts as null, so a fresh node fails validateSettings until a non-empty id is entered;
     * loadDefaultIfAbsent lets settings without this key load that null default.
     */
    @Widget(title = "Company Id", description = "Your Public API Key / Site ID. See <a href=\"https://help.klaviyo.com/hc/en-us/articles/115005062267\">this article</a> for more details.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String companyId = null;

    /**
     * The ValueReference exposes this flag to the Effect on fieldsReview, which is shown only
     * while the flag is true.
     */
    @Widget(title = "Set Fields[review]", description = "Enable to set the optional field <b>Fields[review]</b>")
    @ValueReference(FieldsReviewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsReviewEnabled = false;
    private static final class FieldsReviewEnabledRef implements BooleanReference { }

    /**
     * Defaults to one entry holding the first allowed field name; FIELDS_REVIEW_VALUES is static
     * and so is set at class initialization, before this instance initializer runs.
     */
    @Widget(title = "Fields[review]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsReviewEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_ReviewPersistor.class)
    Fields_Review[] fieldsReview = new Fields_Review[] { new Fields_Review(FIELDS_REVIEW_VALUES[0]) };
    /**
     * These are the allowed field names offered by every entry's dropdown, and index 0 supplies
     * the default entry.
     */
    private static final String[] FIELDS_REVIEW_VALUES = new String[] {"status","status.value","status.rejection_reason","status.rejection_reason.reason","status.rejection_reason.status_explanation","verified","review_type","created","updated","images","product","product.url","product.name","product.image_url","product.external_id","rating","author","content","title","smart_quote","public_reply","public_reply.content","public_reply.author","public_reply.updated",};

    /**
     * Flattens the array of widget groups into one string array under the key fieldsReview, so
     * saved settings hold just the chosen names in order.
     */
    private static final class Fields_ReviewPersistor implements NodeSettingsPersistor<Fields_Review[]> {
        static String CONFIG_KEY = "fieldsReview";

        @Override
        public Fields_Review[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Rebuilds one entry per stored string; an empty stored array loads as an empty
            // selection, and duplicates are kept.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(s -> new Fields_Review(s))
                    .toArray(Fields_Review[]::new);
        }

        @Override
        public void save(final Fields_Review[] obj, final NodeSettingsWO settings) {
            // Order is preserved, and it becomes the order in which the node model adds the
            // repeated query parameters.
            final String[] stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single config key this persistor reads and writes.
         */
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }
    /**
     * Wraps one field name so the array widget can render each element with its own dropdown.
     */
    static final class Fields_Review implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ReviewChoicesProvider.class)
        String text;
        private static final class Fields_ReviewChoicesProvider implements StringChoicesProvider {
            public List<String> choices(final DefaultNodeSettingsContext context) {
                // Every element draws from the same fixed list.
                return Arrays.asList(FIELDS_REVIEW_VALUES);
            }
        }

        /**
         * The no-argument form leaves text null.
         */
        Fields_Review() {}

        Fields_Review(final String text) {
            this.text = text;
        }
    }

    /**
     * The ValueReference exposes this flag to the Effect on filter, which is shown only while the
     * flag is true.
     */
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;
    private static final class FilterEnabledRef implements BooleanReference { }

    /**
     * Sent verbatim as the filter parameter; nothing here checks it against the fields and
     * operators listed in the description.
     */
    @Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>equals</tt><br/><tt>review_type</tt>: <tt>equals</tt><br/><tt>rating</tt>: <tt>any</tt>, <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>less-or-equal</tt><br/><tt>id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>content</tt>: <tt>contains</tt><br/><tt>smart_quote</tt>: <tt>has</tt><br/><tt>public_reply</tt>: <tt>has</tt><br/><tt>verified</tt>: <tt>equals</tt><br/><tt>incentivized</tt>: <tt>equals</tt><br/><tt>edited</tt>: <tt>equals</tt><br/><tt>media</tt>: <tt>has</tt><br/><tt>created</tt>: <tt>greater-or-equal</tt>, <tt>less-or-equal</tt><br/><tt>updated</tt>: <tt>greater-or-equal</tt>, <tt>less-or-equal</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = EffectType.SHOW)
    String filter = null;

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;
    private static final class PageCursorEnabledRef implements BooleanReference { }

    /**
     * Sent as page[cursor] when enabled; its content is not checked here.
     */
    @Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = EffectType.SHOW)
    String pageCursor = null;

    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;
    private static final class PageSizeEnabledRef implements BooleanReference { }

    /**
     * The dialog bounds this to 1 through 100 via the two validators below; validateSettings does
     * not re-check it, and execute sends the int as it is.
     */
    @Widget(title = "Page[size]", description = "Default: 20. Min: 1. Max: 100.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 20;
    /**
     * The limits are returned as doubles, as the validation base classes require.
     */
    private static final class Page_SizeMinValidation extends MinValidation { public double getMin() { return 1; } }
    private static final class Page_SizeMaxValidation extends MaxValidation { public double getMax() { return 100; } }

    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;
    private static final class SortEnabledRef implements BooleanReference { }

    /**
     * Defaults to the first entry of SORT_VALUES and is picked from that list in the dialog.
     */
    @Widget(title = "Sort", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];
    private static final class SortChoicesProvider implements StringChoicesProvider {
        public List<String> choices(final DefaultNodeSettingsContext context) {
            return Arrays.asList(SORT_VALUES);
        }
    }
    /**
     * Each sort key appears twice, plain and with a leading minus sign; index 0 is the default.
     */
    private static final String[] SORT_VALUES = new String[] { "created", "-created", "rating", "-rating", "updated", "-updated" };

    /**
     * Sent as the revision request header, and required by validateSettings.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Stores a mapper identifier rather than the mapper itself; its default is the identifier of
     * the first MAPPERS entry, which exists because static fields are set before any instance.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> The ID of the review</li>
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
    /**
     * Order matters, since index 0 is the default format and getResponseMapper returns the first
     * identifier match. The Jolt shift walks every element of data and writes its type, id,
     * attributes and links into rows[i][0] through rows[i][3], where i is that element's index;
     * for example, two reviews give rows[0] and rows[1]. Those four positions line up with the
     * four body columns added in the same order.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        // Mapper splitting the response data into a structured table.
        new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\"}}}}]")
                        .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                        .build(),

        // Simple mapper converting the response to a single column table.
        new SimpleResponseMapper.Builder().withBody().build()
    };
    /**
     * Shows each mapper's label in the dialog but stores its identifier; the third argument is
     * left null.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                    .toList();
        }
    }
    /**
     * Settings saved without a resultFormat key load as raw_response, so a mapper with that
     * identifier must stay in MAPPERS for getResponseMapper to resolve them.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                    ConfigMigration.builder(settings -> "raw_response")
                            .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * Used by both configure and execute; it throws NoSuchElementException when resultFormat
     * matches no mapper identifier.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    /**
     * The checks stop at the first missing value, so only one message is reported at a time.
     */
    void validateSettings() throws InvalidSettingsException {
        if (companyId == null || companyId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Company Id” is required.");
        } else if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        } else if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Fixed JSON:API media type, used both as the accept header and as the type given to the
     * mapper.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
