/*
 * Holds the user settings for the list-projects request and turns them into the pieces the shared
 * HTTP request model asks for. Three optional query fields each sit behind an enable toggle. The
 * toggle decides both whether the dialog shows the field and whether getQueryParams sends it.
 * Result Format picks one of two response mappers from the static MAPPERS array by identifier,
 * with the structured table as the default. The request asks for JSON and declares no body.
 */
package com.bratavan.nodes.openai.v1.operation.listprojects;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

class ListProjectsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Linked through LimitEnabledRef to the SHOW effect on limit, so the limit field is visible
     * only while this is true; getQueryParams checks the same flag before sending limit.
     */
    @Widget(
        title = "Set Limit",
        description = "Enable to set the optional field <b>Limit</b>"
    )
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    /**
     * Marker type that joins the Set Limit toggle to the effect on limit; it carries no logic.
     */
    private static final class LimitEnabledRef implements BooleanReference { }

    /**
     * Sent only while limitEnabled is true, so with the toggle on and the default kept the query
     * gets limit=20; loadDefaultIfAbsent makes settings saved without this key load 20.
     */
    @Widget(
        title = "Limit",
        description = "A limit on the number of objects to be returned. Limit can range between 1 and 100, and the default is 20.\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class ,type=Effect.EffectType.SHOW)
    @NumberInputWidget
    int limit = 20;

    @Widget(
        title = "Set After",
        description = "Enable to set the optional field <b>After</b>"
    )
    @ValueReference(AfterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean afterEnabled = false;

    /**
     * Marker type that joins the Set After toggle to the effect on after.
     */
    private static final class AfterEnabledRef implements BooleanReference { }

    /**
     * Null until the user enters a cursor; the Last Id value from a previous Structured Table
     * result is the ID that fetches the next page.
     */
    @Widget(
        title = "After",
        description = "A cursor for use in pagination. <tt>after</tt> is an object ID that defines your place in the list. For instance, if you make a list request and receive 100 objects, ending with obj_foo, your subsequent call can include after=obj_foo in order to fetch the next page of the list.\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AfterEnabledRef.class ,type=Effect.EffectType.SHOW)
    String after = null;

    @Widget(
        title = "Set Include Archived",
        description = "Enable to set the optional field <b>Include Archived</b>"
    )
    @ValueReference(IncludeArchivedEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeArchivedEnabled = false;

    /**
     * Marker type that joins the Set Include Archived toggle to the effect on includeArchived.
     */
    private static final class IncludeArchivedEnabledRef implements BooleanReference { }

    /**
     * Kept as a String chosen from a boolean choices list rather than as a boolean, and stored
     * through Include_ArchivedPersistor; getQueryParams sends the string unchanged, so with the
     * toggle on and the default kept it sends include_archived=false.
     */
    @Widget(
        title = "Include Archived",
        description = "If <tt>true</tt> returns all projects including those that have been <tt>archived</tt>. Archived projects are not included by default.\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeArchivedEnabledRef.class ,type=Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Include_ArchivedPersistor.class)
    String includeArchived = "false";

    /**
     * Reuses the shared boolean-choice persistor but pins the settings key to "includeArchived",
     * the same as the field name.
     */
    private static final class Include_ArchivedPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "includeArchived";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    /**
     * Defaults to the identifier of MAPPERS[0], the structured table; MAPPERS is static, so it is
     * built at class load before this instance field reads it, even though it is written below.
     * The structured mapper's Jolt shift moves object, data, first_id, last_id and has_more into
     * indexes 0 to 4 of rows[0], in the same order as its five body columns, so one reply yields
     * one row: {"object":"list","has_more":false,...} puts "list" under Object and false under Has
     * More.
     */
    @Widget(
        title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Object:</b> </li>
            	<li><b>Data:</b> </li>
            	<li><b>First Id:</b> </li>
            	<li><b>Last Id:</b> </li>
            	<li><b>Has More:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ListProjectsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    // Selectable result formats; the first one is the default.
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"data\":\"rows[0][1]\",\"first_id\":\"rows[0][2]\",\"last_id\":\"rows[0][3]\",\"has_more\":\"rows[0][4]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("First Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    /**
     * Feeds the dialog's Result Format choices from the same MAPPERS array that getResponseMapper
     * searches, so every identifier offered in the dialog can be resolved to a mapper.
     */
    private static final class ListProjectsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Linear search by identifier where the first match wins; if resultFormat names no mapper in
     * MAPPERS, orElseThrow raises NoSuchElementException.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
            .filter(mapper -> mapper.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

    /**
     * Only checks that a result format is present; the optional query fields are sent only when
     * enabled and are not checked here.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (Objects.isNull(resultFormat) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Builds the query list in the fixed order limit, after, include_archived and adds each only
     * when its toggle is on; with every toggle off the list is empty. Example: limit on at 50 and
     * include archived on with "true" gives [limit=50, include_archived=true].
     */
    @Override
    public List<Param> getQueryParams() {
        var params = new ArrayList<Param>();

        if (limitEnabled) {
            params.add(new Param("limit", limit));
        }

        if (afterEnabled) {
            params.add(new Param("after", after));
        }

        if (includeArchivedEnabled) {
            params.add(new Param("include_archived", includeArchived));
        }

        return params;
    }

    /**
     * The request carries no body, so getJsonBody returns null.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }

}
