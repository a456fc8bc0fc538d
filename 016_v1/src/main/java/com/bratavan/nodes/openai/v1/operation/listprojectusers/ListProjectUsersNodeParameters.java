/*
 * Holds the dialog settings for the List Project Users request and turns them into request parts:
 * a required project_id path value, optional limit and after query values each gated by a
 * checkbox, and no body. resultFormat selects how the JSON response is mapped: a structured
 * five-column table or the raw response. The factory's execute step reads these through the
 * HttpRequestNodeParameters getters, and validate rejects a missing project ID or result format
 * first.
 */
package com.bratavan.nodes.openai.v1.operation.listprojectusers;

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
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

@SuppressWarnings("restriction")
class ListProjectUsersNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a new node fails validate until an ID is entered; the widget also flags
     * an empty entry in the dialog.
     */
    @Widget(title="Project Id", description = """
        The ID of the project.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String projectId = null;

    /**
     * Marker type that lets the Effect on the Limit field read the Set Limit checkbox through
     * ValueReference.
     */
    private static final class LimitEnabledRef implements BooleanReference {}
    @Widget(title="Set Limit", description = "Enable to set the optional field <b>Limit</b>")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;
    /**
     * Shown only while Set Limit is checked, and getQueryParams includes it only in that case, so
     * the default of 20 is not sent otherwise.
     */
    @Widget(title="Limit", description = """
        A limit on the number of objects to be returned. Limit can range between 1 and 100, and the default is 20.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate=LimitEnabledRef.class, type=Effect.EffectType.SHOW)
    @NumberInputWidget
    int limit = 20;

    private static final class AfterEnabledRef implements BooleanReference {}
    @Widget(title="Set After", description = "Enable to set the optional field <b>After</b>")
    @ValueReference(AfterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean afterEnabled = false;
    /**
     * Shown only while Set After is checked; getQueryParams sends it as the after cursor only
     * then.
     */
    @Widget(title="After", description = """
        A cursor for use in pagination. <tt>after</tt> is an object ID that defines your place in the list. For instance, if you make a list request and receive 100 objects, ending with obj_foo, your subsequent call can include after=obj_foo in order to fetch the next page of the list.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate=AfterEnabledRef.class, type=Effect.EffectType.SHOW)
    String after = null;

    /**
     * Defaults to the identifier of the first mapper, the structured table. This instance
     * initializer can read MAPPERS even though it is declared below, because static fields are set
     * when the class loads, before any instance exists.
     */
    @Widget(title="Result Format", description = """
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
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ListProjectUsersNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * Supplies the dialog's format choices from the same MAPPERS array that getResponseMapper
     * searches, so offered and resolvable formats come from one list.
     */
    private static final class ListProjectUsersNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }
    /**
     * Index 0 is the structured table: the Jolt shift copies object, data, first_id, last_id and
     * has_more into cells 0 to 4 of a single row, in the same order as the five addBodyColumn
     * calls. Adding a field therefore needs both a spec entry and a column at the matching
     * position. Index 1 is the raw response mapper.
     */
    private static final ResponseMapper[] MAPPERS = {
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
     * Linear search by identifier; the default resultFormat picks the first entry, and a stored
     * value that matches no mapper makes orElseThrow raise NoSuchElementException.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Null and empty strings both count as missing.
        if (projectId == null || projectId.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cProject Id\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    @Override
    public List<Param> getPathParams() {
        final var params = new ArrayList<Param>();

        // The name must match the {project_id} placeholder in the factory's path.
        params.add(new Param("project_id", projectId));

        return params;
    }

    @Override
    public List<Param> getQueryParams() {
        final var params = new ArrayList<Param>();

        // Each optional value is added only when its checkbox is set; for example, limitEnabled
        // true with limit 50 and afterEnabled false yields one entry, limit=50.
        if (limitEnabled) {
            params.add(new Param("limit", limit));
        }
        if (afterEnabled) {
            params.add(new Param("after", after));
        }

        return params;
    }

    @Override
    public BodyType getBodyType() {
        // A GET with no payload, which is why getJsonBody returns null.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }

}
