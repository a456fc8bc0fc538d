/*
 * Holds the dialog settings for the label update node and turns them into one HTTP request
 * description. The id fills the path placeholder and the body text is sent as JSON. The chosen
 * result format picks one entry from a shared, priority-sorted list of response mappers. A button
 * and a read-only message field let the user check the body against a bundled JSON schema.
 * validate() rejects an empty body or result format, and getRequestParams() reads the same fields
 * to build the PUT request.
 */
package com.bratavan.nodes.openlegaldata.de.operation.annotationlabelsupdate;

import com.bratavan.nodes.openlegaldata.de.ExtensionResponseMapper;
import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeParameters;
import com.bratavan.nodes.openlegaldata.de.NodeParametersUtils;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;
import com.bratavan.nodes.openlegaldata.de.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.button.SimpleButtonWidget;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.ButtonReference;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ParameterReference;
import org.knime.node.parameters.updates.ValueProvider;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextAreaWidget;

@SuppressWarnings("restriction")
final class AnnotationLabelsUpdateNodeParameters implements HttpRequestNodeParameters {

    /**
     * Fills the {id} path placeholder. The default 0 is also what settings saved without this key
     * load, and validate() does not reject it.
     */
    @Widget(title = "Id", description = """
            Ein eindeutiger Ganzzahl-Wert, der Label identifiziert.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    int id = 0;

    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
    String body = BODY_DEFAULT_VALUE;
    private static final class BodyRef implements ParameterReference<String> {}
    private static final String BODY_DEFAULT_VALUE;
    static {
        // Looks up body_example.json through this class, so the example is found next to this
        // class rather than shared with other operations. As a static initializer it runs at class
        // load, before any instance field body takes the value.
        BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", AnnotationLabelsUpdateNodeParameters.class);
    }

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    /**
     * Typed Void, so it stores nothing; it exists only to trigger validation through
     * BodyValidateButtonRef.
     */
    @Widget(title = "Validate JSON", description = """
            """, advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;
    private static final class BodyValidateButtonRef implements ButtonReference {}
    /**
     * Shows the validation result. AlwaysTruePredicate keeps it disabled so the user cannot edit
     * it, and its value comes from BodyValidateMessageProvider, not from typing.
     */
    @Widget(title = "Body: Validation", description = """
            """, advanced = true)
    @TextAreaWidget(rows = 15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation = "💡 Click “Validate JSON” to check the data against the schema.";
    /**
     * Connects the shared validation logic to this node by passing the schema file name, the
     * button reference and the body reference. The empty nested reference classes exist only so
     * the annotations can name them.
     */
    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
        public BodyValidateMessageProvider() {
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }
    }

    /**
     * Defaults to the identifier of whichever mapper sorts first by priority. That need not be the
     * structured table if an extension mapper has a lower priority. MAPPERS is static, so it is
     * filled before this instance field is set.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Id:</b> </li>
            \t<li><b>Owner:</b> </li>
            \t<li><b>Trusted:</b> </li>
            \t<li><b>Name:</b> Verbose name, e.g. This Awesome annotation</li>
            \t<li><b>Slug:</b> Identifier, e.g. this-awesome-annotation</li>
            \t<li><b>Private:</b> Private annotations are only visible to its author</li>
            \t<li><b>Many Annotations Per Label:</b> A content object can have more than one annotation per label</li>
            \t<li><b>Use Marker:</b> Marker annotations are extracted from the text content and have a position in the text</li>
            \t<li><b>Annotation Value Type:</b> Annotation values must be in this data type</li>
            \t<li><b>Color:</b> </li>
            \t<li><b>Created At:</b> Entry is created at this date time</li>
            \t<li><b>Updated At:</b> Date time of last change</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(AnnotationLabelsUpdateNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Built in the order structured table, raw response, extension mappers, then sorted. List.sort
     * is stable, so mappers with equal priority keep that insertion order.
     */
    private static final List<ResponseMapper> MAPPERS;
    static {
        MAPPERS = new ArrayList<>();
        // The Jolt shift moves each top-level response field to rows[0][n], and n must match the
        // position of the column added below. For example, slug goes to rows[0][4], the fifth
        // column, Slug, a string. Everything lands in one row, so moving a column means changing
        // both the spec and the addBodyColumn calls.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"owner\":\"rows[0][1]\",\"trusted\":\"rows[0][2]\",\"name\":\"rows[0][3]\",\"slug\":\"rows[0][4]\",\"private\":\"rows[0][5]\",\"many_annotations_per_label\":\"rows[0][6]\",\"use_marker\":\"rows[0][7]\",\"annotation_value_type\":\"rows[0][8]\",\"color\":\"rows[0][9]\",\"created_at\":\"rows[0][10]\",\"updated_at\":\"rows[0][11]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Owner", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Trusted", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Private", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Many Annotations Per Label", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Use Marker", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Annotation Value Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Color", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .build());
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds extension mappers registered under the same operation id the factory uses as a
        // keyword. If none match, only the two built-in mappers remain.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_annotation_labels_update"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }
    private static final class AnnotationLabelsUpdateNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared list itself, so the dialog offers the same sorted order that the
            // default value and pickResponseMapper use.
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // isEmpty() lets a body of only spaces through, and no check is made that it is valid
        // JSON.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();

        // method & path
        builder.setMethod("PUT");
        // The {id} placeholder is filled from the PATH parameter named id added next. With id 7
        // the request targets /api/annotation_labels/7/.
        builder.setPath("/api/annotation_labels/{id}/");

        // params
        builder.addParam(new Param(ParamType.PATH, "id", id));

        // body
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);

        // accept header
        builder.setResponseType("application/json");

        // result format
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
