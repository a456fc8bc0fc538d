/*
 * Holds the settings for listing a project's service accounts and turns them into the path, query
 * and response-mapping pieces the shared HTTP request model uses. A required project ID goes into
 * the path. Two optional paging fields sit behind enable toggles that both show them in the dialog
 * and decide whether they are sent. Result Format selects one of two response mappers from the
 * static MAPPERS array. validate rejects a missing project ID or result format.
 */
package com.bratavan.nodes.openai.v1.operation.listprojectserviceaccounts;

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
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class ListProjectServiceAccountsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Required: the text widget flags an empty entry in the dialog, and validate rejects both null
     * and an empty string, because the default here is null.
     */
    @Widget(
        title = "Project Id",
        description = "The ID of the project.\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String projectId = null;

    /**
     * Linked to LimitEnabledRef, so the limit field is shown only while this is true;
     * getQueryParams reads the same flag.
     */
    @Widget(
        title = "Set Limit",
        description = "Enable to set the optional field <b>Limit</b>"
    )
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    /**
     * Marker type that joins the Set Limit toggle to the SHOW effect on limit.
     */
    private static final class LimitEnabledRef implements BooleanReference { }

    /**
     * Defaults to 20 and is sent only while limitEnabled is true; settings saved without this key
     * load 20.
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
     * Marker type that joins the Set After toggle to the SHOW effect on after.
     */
    private static final class AfterEnabledRef implements BooleanReference { }

    /**
     * Null by default; the Last Id value from a previous Structured Table result is the cursor for
     * the next page.
     */
    @Widget(
        title = "After",
        description = "A cursor for use in pagination. <tt>after</tt> is an object ID that defines your place in the list. For instance, if you make a list request and receive 100 objects, ending with obj_foo, your subsequent call can include after=obj_foo in order to fetch the next page of the list.\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AfterEnabledRef.class ,type=Effect.EffectType.SHOW)
    String after = null;

    /**
     * Defaults to the identifier of MAPPERS[0], the structured table; the static MAPPERS array is
     * initialized at class load, before this instance field reads it. The structured mapper's Jolt
     * shift sends object, data, first_id, last_id and has_more to indexes 0 to 4 of rows[0],
     * matching its five body columns in order, so a reply with has_more true and last_id "x" gives
     * one row with Has More true and Last Id x.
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
    @ChoicesProvider(ListProjectServiceAccountsNodeParametersResponseMapperChoicesProvider.class)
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
     * Supplies the dialog choices from MAPPERS, the same array that getResponseMapper searches.
     */
    private static final class ListProjectServiceAccountsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Returns the first mapper whose identifier equals resultFormat; a value that matches none
     * makes orElseThrow raise NoSuchElementException.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
            .filter(mapper -> mapper.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

    /**
     * Checks the project ID first, so when both values are missing the message names Project Id;
     * the optional paging fields are not checked.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (Objects.isNull(projectId) || projectId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id” is required.");
        }
        if (Objects.isNull(resultFormat) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * A single entry named project_id, matching the {project_id} placeholder in the factory's
     * path; validate keeps this value non-null and non-empty.
     */
    @Override
    public List<Param> getPathParams() {
        var params = new ArrayList<Param>();
        params.add(new Param("project_id", projectId));
        return params;
    }

    /**
     * Adds limit and then after, each only when its toggle is on; with both off the list is empty,
     * and limit on at 100 with after "x" gives [limit=100, after=x].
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

        return params;
    }

    /**
     * The request has no body, and getJsonBody returns null to match.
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
