/*
 * Holds the dialog settings for the list-invites node and turns them into request parts. Optional
 * limit and after settings each pair a boolean toggle with a value, and only toggled values go
 * into getQueryParams. The request has no path parameters and no body. The Result Format string
 * picks one entry of the static MAPPERS array. The choices provider shows those same entries, and
 * getResponseMapper looks the chosen one up by identifier.
 */
package com.bratavan.nodes.openai.v1.operation.listinvites;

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

/**
 * Each optional field pairs a toggle with a value. The toggle's BooleanReference drives the SHOW
 * effect on the value widget, and the same flag decides in getQueryParams whether the value is
 * sent.
 */
class ListInvitesNodeParameters implements HttpRequestNodeParameters {

    // === Limit ===

    private static final class LimitEnabledRef implements BooleanReference {}

    /**
     * Defaults to false, so a new node sends no limit. Settings saved without this key load that
     * default.
     */
    @Widget(
        title = "Set Limit",
        description = "Enable to set the optional field <b>Limit</b>"
    )
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    /**
     * Keeps its value while hidden and is sent only when limitEnabled is true. Enabling the toggle
     * without editing the field sends limit=20.
     */
    @Widget(
        title = "Limit",
        description = "A limit on the number of objects to be returned. Limit can range between 1 and 100, and the default is 20.\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int limit = 20;

    // === After ===

    private static final class AfterEnabledRef implements BooleanReference {}

    @Widget(
        title = "Set After",
        description = "Enable to set the optional field <b>After</b>"
    )
    @ValueReference(AfterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean afterEnabled = false;

    /**
     * Starts as null. If afterEnabled is switched on while this is still null, getQueryParams
     * still adds an after Param, holding null.
     */
    @Widget(
        title = "After",
        description = "A cursor for use in pagination. <tt>after</tt> is an object ID that defines your place in the list. "
                + "For instance, if you make a list request and receive 100 objects, ending with obj_foo, your subsequent call "
                + "can include after=obj_foo in order to fetch the next page of the list.\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AfterEnabledRef.class, type = Effect.EffectType.SHOW)
    String after = null;

    // === Result Format ===

    @Widget(
        title = "Result Format",
        description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" +
            "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n" +
            "and columns.</p>\n" +
            "<ul>\n" +
            "\t<li><b>Object:</b> The object type, which is always <tt>list</tt></li>\n" +
            "\t<li><b>Data:</b> </li>\n" +
            "\t<li><b>First Id:</b> The first <tt>invite_id</tt> in the retrieved <tt>list</tt></li>\n" +
            "\t<li><b>Last Id:</b> The last <tt>invite_id</tt> in the retrieved <tt>list</tt></li>\n" +
            "\t<li><b>Has More:</b> The <tt>has_more</tt> property is used for pagination to indicate there are additional results.</li>\n" +
            "</ul>\n" +
            "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" +
            "<ul>\n" +
            "\t<li><b>body:</b> Response body</li>\n" +
            "\t<li><b>status:</b> HTTP status code</li>\n" +
            "</ul>\n"
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ListInvitesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Builds the Result Format dropdown from MAPPERS, the same array getResponseMapper searches,
     * so the offered formats and the resolvable formats are one set.
     */
    private static final class ListInvitesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Streams MAPPERS and returns the first mapper whose identifier equals resultFormat. A null or
     * unknown identifier matches nothing, and orElseThrow then throws NoSuchElementException.
     * validate rejects only null and empty values, so an unknown identifier fails here instead.
     */
    @Override public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * The array is static, so it is filled when the class loads, before the resultFormat
     * initializer above reads MAPPERS[0]. Index 0 is the structured table and the default; index 1
     * returns the body unparsed. The Jolt shift moves object, data, first_id, last_id and has_more
     * into row 0, columns 0 to 4, in the order of the addBodyColumn calls. For example, {object:
     * list, first_id: a, has_more: false} becomes one row with Object list, First Id a and Has
     * More false.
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
     * Only the result format is required. Limit and after are optional and are not checked here.
     */
    public void validate() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override public String getResponseType() {
        return "application/json";
    }

    /**
     * Adds the enabled parameters in a fixed order, limit then after. With limit enabled at 50 and
     * after disabled the list is [limit=50]; with both disabled it is empty.
     */
    @Override public List<Param> getQueryParams() {
        var result = new ArrayList<Param>();
        if (limitEnabled) result.add(new Param("limit", limit));
        if (afterEnabled) result.add(new Param("after", after));
        return result;
    }

    /**
     * A GET with no body, so getJsonBody returns null instead of a JSON string.
     */
    @Override public BodyType getBodyType() {
        return BodyType.NONE;
    }

    @Override public String getJsonBody() {
        return null;
    }

}
