/*
 * Holds the settings of the List Users node and turns them into the parts of a request. The
 * optional parameters are a limit, an after cursor and any number of emails filters, and the
 * request has no body. Each optional field pairs a boolean toggle with a value field. The toggle
 * shows the value widget in the dialog and also decides in getQueryParams whether the value is
 * sent. The result format is stored as a mapper identifier and is looked up again in MAPPERS by
 * getResponseMapper, so the string and the array must stay in step.
 */
package com.bratavan.nodes.openai.v1.operation.listusers;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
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
import org.knime.node.parameters.widget.number.NumberInputWidget;

@SuppressWarnings("restriction")
class ListUsersNodeParameters implements HttpRequestNodeParameters {

    /**
     * Toggle for limit. Its reference class drives the SHOW effect on limit, and getQueryParams
     * reads it, so a hidden limit is not sent. loadDefaultIfAbsent makes settings that lack this
     * key load as false instead of failing.
     */
    @Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    private static final class LimitEnabledRef implements BooleanReference {
    }

    /**
     * Boxed and sent as given while limitEnabled is true; for example, 50 yields a Param named
     * limit with value 50.
     */
    @Widget(title = "Limit", description = """
            A limit on the number of objects to be returned. Limit can range between \
            1 and 100, and the default is 20.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int limit = 20;


    /**
     * Same toggle pattern as limitEnabled, here governing the after cursor.
     */
    @Widget(title = "Set After", description = "Enable to set the optional field <b>After</b>")
    @ValueReference(AfterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean afterEnabled = false;

    private static final class AfterEnabledRef implements BooleanReference {
    }

    /**
     * Null until set. While afterEnabled is true, a Param carrying the current value, null
     * included, is added.
     */
    @Widget(title = "After", description = """
            A cursor for use in pagination. <tt>after</tt> is an object ID that defines \
            your place in the list. For instance, if you make a list request and receive \
            100 objects, ending with obj_foo, your subsequent call can include \
            after=obj_foo in order to fetch the next page of the list.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AfterEnabledRef.class, type = Effect.EffectType.SHOW)
    String after = null;


    /**
     * Toggle for the emails list. When it is false, no emails parameter is added, however many
     * entries the array holds.
     */
    @Widget(title = "Set Emails", description = "Enable to set the optional field <b>Emails</b>")
    @ValueReference(EmailsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean emailsEnabled = false;

    private static final class EmailsEnabledRef implements BooleanReference {
    }

    /**
     * Starts with a single entry whose text is null. It is stored through EmailsPersistor as a
     * flat string array rather than as nested groups.
     */
    @Widget(title = "Emails", description = "Filter by the email address of users.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = EmailsEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(EmailsPersistor.class)
    Emails[] emails = new Emails[] { new Emails(null) };

    /**
     * One entry of the emails array widget; its single text field is the address. The no-argument
     * constructor leaves text null, and EmailsPersistor.load uses the one-argument form.
     */
    static final class Emails implements WidgetGroup {

        @Widget(title = "", description = "")
        String text;

        Emails() {}

        Emails(String text) {
            this.text = text;
        }

    }

    /** Stores the e-mail entries as a flat string array under a single key. */
    private static final class EmailsPersistor implements NodeParametersPersistor<Emails[]> {

        /**
         * The single settings key that holds every address; getConfigPaths reports the same key.
         */
        static final String CONFIG_KEY = "emails";

        @Override
        public Emails[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Rebuilds one Emails per stored string, in order; for example, stored ["a@x", "b@x"]
            // gives two entries. An empty stored array gives an empty Emails array.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                .map(Emails::new)
                .toArray(Emails[]::new);
        }

        @Override
        public void save(Emails[] obj, NodeSettingsWO settings) {
            // Flattens the entries to their text in the same order; a null text stays a null
            // element.
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // One path of one element, matching the only key that save writes.
            return new String[][] { { CONFIG_KEY } };
        }

    }

    /**
     * Holds the identifier of the chosen mapper, and its default is the first mapper's identifier.
     * Loading runs through ResponseMapperMigration, and the dialog choices come from MAPPERS
     * through the provider below.
     */
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Object:</b> </li>\n\t<li><b>Data:</b> </li>\n\t<li><b>First Id:</b> </li>\n\t<li><b>Last Id:</b> </li>\n\t<li><b>Has More:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ListUsersNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Index 0 is the default format. The Jolt shift spec moves the top-level fields object, data,
     * first_id, last_id and has_more to columns 0 through 4 of row 0, lining up with the five body
     * columns. For example,
     * {"object":"list","data":[...],"first_id":"u1","last_id":"u9","has_more":true} becomes one
     * row: "list", the data array as JSON, "u1", "u9", true. The second mapper keeps the raw body.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"data\":\"rows[0][1]\",\"first_id\":\"rows[0][2]\",\"last_id\":\"rows[0][3]\",\"has_more\":\"rows[0][4]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("First Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    /**
     * Gives the shared choices provider the same MAPPERS array, so every format offered in the
     * dialog can be resolved by getResponseMapper.
     */
    private static final class ListUsersNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat; if none matches,
        // orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst().orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only presence is checked here; whether the identifier matches a mapper only shows up in
        // getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        // Reports JSON as the response type, whichever result format is chosen.
        return "application/json";
    }

    @Override
    public BodyType getBodyType() {
        // The request carries no body, which is why getJsonBody returns null.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }

    @Override
    public List<Param> getQueryParams() {
        var params = new ArrayList<Param>();

        // Parameters are appended in the order limit, after, emails. With every toggle off, the
        // list is empty.
        if (limitEnabled) {
            params.add(new Param("limit", Integer.valueOf(limit)));
        }
        if (afterEnabled) {
            params.add(new Param("after", after));
        }
        // Adds one Param named emails per entry, repeating the name; for example, two entries give
        // two emails params. A null text is passed through unchanged.
        if (emailsEnabled) {
            Arrays.stream(emails)
                .forEach(value -> params.add(new Param("emails", value.text)));
        }

        return params;
    }

}
