/*
 * Holds the dialog settings for fetching one review: a required id and revision, three optional
 * multi-value query settings each gated by a boolean toggle, and the result format. Each
 * multi-value setting is an array of one-string widget groups whose choices come from a fixed
 * value list. A matching persistor stores each array as a plain string array under its own key.
 * The toggles feed `Effect` annotations that show or hide their arrays in the dialog, and the node
 * model reads the same toggles to decide whether to send the values. The result format selects one
 * of two response mappers by identifier.
 */
package com.bratavan.nodes.klaviyo.operation.getreview;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect.EffectType;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetReviewNodeSettings implements DefaultNodeSettings {
    /**
     * Wraps one chosen include value so that each element of the array widget gets its own
     * dropdown.
     */
    static final class Include implements WidgetGroup {
        Include() {
            // default constructor required
        }

        Include(final String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        /**
         * Offers exactly the entries of `INCLUDE_VALUES`, in declaration order.
         */
        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }
    }

    /**
     * Flattens the element objects into one string array under the key "include", so saved
     * settings hold plain strings rather than one nested entry per element.
     */
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {
        static String CONFIG_KEY = "include";

        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Each saved string becomes one element in the same order, e.g. ["events"] loads as a
            // one-element array whose text is "events".
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            // Saving keeps only each element's text; array length and order are preserved.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key this persistor reads and writes, matching `CONFIG_KEY`.
            return new String[][] { {CONFIG_KEY} };
        }
    }

    /**
     * Same shape as `Include`, but its choices come from `FIELDS_REVIEW_VALUES`.
     */
    static final class Fields_Review implements WidgetGroup {
        Fields_Review() {
            // default constructor required
        }

        Fields_Review(final String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ReviewChoicesProvider.class)
        String text;

        private static final class Fields_ReviewChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_REVIEW_VALUES);
            }
        }
    }

    /**
     * Stores review fields as a string array under "fieldsReview", using the same load and save
     * mapping as `IncludePersistor`.
     */
    private static final class Fields_ReviewPersistor implements NodeSettingsPersistor<Fields_Review[]> {
        static String CONFIG_KEY = "fieldsReview";

        @Override
        public Fields_Review[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Review::new).toArray(Fields_Review[]::new);
        }

        @Override
        public void save(Fields_Review[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { {CONFIG_KEY} };
        }
    }

    /**
     * Same shape as `Include`, but its choices come from `FIELDS_EVENT_VALUES`.
     */
    static final class Fields_Event implements WidgetGroup {
        Fields_Event() {
            // default constructor required
        }

        Fields_Event(final String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_EventChoicesProvider.class)
        String text;

        private static final class Fields_EventChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_EVENT_VALUES);
            }
        }
    }

    /**
     * Stores event fields as a string array under "fieldsEvent", using the same load and save
     * mapping as `IncludePersistor`.
     */
    private static final class Fields_EventPersistor implements NodeSettingsPersistor<Fields_Event[]> {
        static String CONFIG_KEY = "fieldsEvent";

        @Override
        public Fields_Event[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Event::new).toArray(Fields_Event[]::new);
        }

        @Override
        public void save(Fields_Event[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { {CONFIG_KEY} };
        }
    }

    
    // Parameters

    @Widget(title = "Id", description = "The ID of the review\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * `ValueReference` exposes this toggle to the `Effect` on `fieldsEvent`. The node model also
     * checks the toggle before adding those parameters.
     */
    @Widget(title = "Set Fields[event]", description = "Enable to set the optional field <b>Fields[event]</b>")
    @ValueReference(FieldsEventEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsEventEnabled = false;

    /**
     * Marker type only; it links the toggle to the `Effect` predicate and carries no logic.
     */
    private static final class FieldsEventEnabledRef implements BooleanReference {
    }

    /**
     * The default is one element holding the first event value, "timestamp". Static arrays are
     * initialized at class load, before any instance field, so referencing `FIELDS_EVENT_VALUES`
     * above its declaration works.
     */
    @Widget(title = "Fields[event]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsEventEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_EventPersistor.class)
    Fields_Event[] fieldsEvent = new Fields_Event[] { new Fields_Event(FIELDS_EVENT_VALUES[0]) }   ;

    /**
     * Index 0 is the default element's value, so reordering this list changes the preselected
     * field.
     */
    private static final String[] FIELDS_EVENT_VALUES = new String[] {
        "timestamp",
        "event_properties",
        "datetime",
        "uuid",
    };

    /**
     * Same role as `fieldsEventEnabled`, but for the review field list.
     */
    @Widget(title = "Set Fields[review]", description = "Enable to set the optional field <b>Fields[review]</b>")
    @ValueReference(FieldsReviewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsReviewEnabled = false;

    private static final class FieldsReviewEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one element holding "email", the first entry of `FIELDS_REVIEW_VALUES`.
     */
    @Widget(title = "Fields[review]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsReviewEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_ReviewPersistor.class)
    Fields_Review[] fieldsReview = new Fields_Review[] { new Fields_Review(FIELDS_REVIEW_VALUES[0]) }   ;

    /**
     * Dotted entries name nested attributes, e.g. "status.rejection_reason.reason", and are sent
     * as given.
     */
    private static final String[] FIELDS_REVIEW_VALUES = new String[] {
        "email",
        "status",
        "status.value",
        "status.rejection_reason",
        "status.rejection_reason.reason",
        "status.rejection_reason.status_explanation",
        "verified",
        "review_type",
        "created",
        "updated",
        "images",
        "product",
        "product.url",
        "product.name",
        "product.image_url",
        "product.external_id",
        "rating",
        "author",
        "content",
        "title",
        "smart_quote",
        "public_reply",
        "public_reply.content",
        "public_reply.author",
        "public_reply.updated",
    };

    /**
     * Same role as the other toggles, but for the include list.
     */
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to "events", the only include choice.
     */
    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[] { new Include(INCLUDE_VALUES[0]) }   ;

    private static final String[] INCLUDE_VALUES = new String[] {
        "events",
    };

    /**
     * This value is sent verbatim as the revision header; validation only checks that it is
     * non-empty.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Defaults to the first mapper's identifier, the structured table.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        \t<li><b>Type:</b> </li>
        \t<li><b>Id:</b> The ID of the review</li>
        \t<li><b>Attributes:</b> </li>
        \t<li><b>Links:</b> </li>
        \t<li><b>Relationships:</b> </li>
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
     * Array order sets both the default (index 0) and the dropdown order. The Jolt shift copies
     * data.type, id, attributes, links and relationships into row 0, columns 0 to 4. Those
     * positions line up one-to-one with the five body columns added below, so the two must be
     * changed together.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
        .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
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

    /**
     * Builds one choice per mapper from its identifier and label, so adding a mapper to `MAPPERS`
     * adds a dropdown option with no other change.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettings.DefaultNodeSettingsContext context)
            throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }
    
    /**
     * Settings saved without a "resultFormat" key load as "raw_response" instead of the structured
     * default. That string must equal some mapper's identifier for `getResponseMapper` to succeed.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return
                Arrays.asList(
                        ConfigMigration.builder(settings -> "raw_response")
                        .withMatcher(t -> t.getString("resultFormat", null) == null).build()
                    );
        }
    }

    // Default Methods
    
    ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals `resultFormat`. If none matches,
        // `orElseThrow` raises `NoSuchElementException`.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
    
    /**
     * This fixed media type is used both as the accept header and as the type passed to the
     * mapper.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
    
    /**
     * Checks only for null or empty values, reporting the first missing one in the order id,
     * revision, result format.
     */
    void validateSettings() throws InvalidSettingsException {
        if(id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if(revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if(resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
    
    
}
