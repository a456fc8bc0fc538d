/*
 * Holds the dialog settings for a GET /user request and turns them into request parameters. The
 * three optional query fields q, confirmed and sort each sit behind a boolean toggle. That toggle
 * shows the field in the dialog and decides whether getRequestParams sends it. A static list of
 * response mappers, sorted by priority, feeds the Result Format choices and is handed to the
 * request builder with the chosen identifier. Its first entry is the default format.
 */
package com.bratavan.nodes.runner.operation.listusers;

import com.bratavan.nodes.runner.ExtensionResponseMapper;
import com.bratavan.nodes.runner.HttpRequestNodeParameters;
import com.bratavan.nodes.runner.NodeParametersUtils;
import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;

// Parameters for type: ListUsers
@SuppressWarnings("restriction")
final class ListUsersNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers the fixed SORT_VALUES as the Sort choices; Arrays.asList gives a fixed-size view
     * backed by that array rather than a copy.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(SORT_VALUES);
        }

    }

    /**
     * Published through QEnabledRef so the Effect on q shows that field only while this is true.
     * It is read again in getRequestParams to decide whether q is sent. With loadDefaultIfAbsent,
     * saved settings that lack this key load it as false.
     */
    @Widget(
        title = "Set Query",
        description = "Enable to set the optional field <b>Query</b>")
    @ValueReference(QEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    @SuppressWarnings("unused")
    boolean qEnabled = false;

    private static final class QEnabledRef implements BooleanReference {}

    /**
     * Stays null until the user types something, so enabling the toggle without entering text
     * passes null to the query Param.
     */
    @Widget(
        title = "Query",
        description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
        predicate = QEnabledRef.class,
        type = Effect.EffectType.SHOW)
    @SuppressWarnings("unused")
    String q = null;

    @Widget(
        title = "Set Confirmed",
        description = "Enable to set the optional field <b>Confirmed</b>")
    @ValueReference(ConfirmedEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    @SuppressWarnings("unused")
    boolean confirmedEnabled = false;

    private static final class ConfirmedEnabledRef implements BooleanReference {}

    /**
     * Kept as a string rather than a boolean so it can use the shared true/false choices. The
     * default "false" is what is sent if the toggle is on and the value is never changed.
     */
    @Widget(
        title = "Confirmed",
        description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
        predicate = ConfirmedEnabledRef.class,
        type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(ConfirmedPersistor.class)
    @SuppressWarnings("unused")
    String confirmed = "false";

    /**
     * Reuses the shared boolean-choices persistence and only supplies the settings key under which
     * this field is stored.
     */
    private static final class ConfirmedPersistor extends NodeParametersUtils.BooleanChoicesPersistor {

        static final String CONFIG_KEY = "confirmed";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(
        title = "Set Sort",
        description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    @SuppressWarnings("unused")
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {}

    /**
     * Defaults to the first entry of SORT_VALUES, "email".
     */
    @Widget(
        title = "Sort",
        description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
        predicate = SortEnabledRef.class,
        type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    @SuppressWarnings("unused")
    String sort = SORT_VALUES[0];

    /**
     * Static, so it is filled before any instance exists and the sort field above can index it
     * even though it appears later in the file. Each key appears twice, once plain and once with a
     * leading minus.
     */
    private static final String[] SORT_VALUES = {
        "email",
        "-email",
        "createdAt",
        "-createdAt",
        "lastLoginAt",
        "-lastLoginAt"
    };

    /**
     * Defaults to the identifier of whichever mapper sorts first by priority. The static block has
     * already filled MAPPERS before any instance field is initialized.
     */
    @Widget(
        title = "Result Format",
        description = """
            	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
            	and columns.</p>
            	<ul>
            		<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
            		<li><b>Kind:</b> </li>
            		<li><b>Email:</b> </li>
            		<li><b>Role:</b> </li>
            		<li><b>Confirmed At:</b> </li>
            		<li><b>Last Login At:</b> </li>
            		<li><b>Created At:</b> </li>
            		<li><b>Updated At:</b> </li>
            		<li><b>Deletable:</b> </li>
            	</ul>
            	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            	<ul>
            		<li><b>body:</b> Response body</li>
            		<li><b>status:</b> HTTP status code</li>
            	</ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ListUsersNodeParametersResponseMapperChoicesProvider.class)
    @SuppressWarnings("unused")
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Shared by every instance and by the choices provider. Its order after sorting decides the
     * default format and the order handed to the choices provider.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The shift spec walks each element of the users array and writes its nine fields into one
        // row, where #2 is that element's index. For example, users[1].email lands in rows[1][2],
        // the third column, Email. The column specs below must keep the same order as these
        // indexes.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"users\":{\"*\":{\"_id\":\"rows[#2][0]\",\"kind\":\"rows[#2][1]\",\"email\":\"rows[#2][2]\",\"role\":\"rows[#2][3]\",\"confirmedAt\":\"rows[#2][4]\",\"lastLoginAt\":\"rows[#2][5]\",\"createdAt\":\"rows[#2][6]\",\"updatedAt\":\"rows[#2][7]\",\"deletable\":\"rows[#2][8]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("ID",
                StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Kind",
                StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Email",
                StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Role",
                StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Confirmed At",
                ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Login At",
                ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At",
                ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At",
                ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Deletable",
                BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .build());
        // The Raw Response option, which returns the body in a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for the ListUsers operation id; the result may add
        // none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("ListUsers"));

        // List.sort is stable, so mappers with equal priority keep the order in which they were
        // added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Lets the shared choices provider build the Result Format options from this class's MAPPERS.
     */
    private static final class ListUsersNodeParametersResponseMapperChoicesProvider extends
        NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Only the result format is checked; the optional query values may still be empty or null.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                "Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {

        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        builder.setPath("/user");
        // Each query parameter is added only when its toggle is on, in the fixed order q,
        // confirmed, sort. A disabled field's stored value is ignored.
        if (qEnabled) {
            builder.addParam(new Param(ParamType.QUERY,
                "q",
                q));
        }
        if (confirmedEnabled) {
            builder.addParam(new Param(ParamType.QUERY,
                "confirmed",
                confirmed));
        }
        if (sortEnabled) {
            builder.addParam(new Param(ParamType.QUERY,
                "sort",
                sort));
        }
        // A GET carries no body, and the response is requested as JSON to match what the
        // structured mapper's Jolt spec reads.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");

        // Hands the whole mapper list and the chosen identifier to the builder, which picks the
        // mapper used for the output table.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
