/*
 * Holds the dialog settings for creating an annotation label and turns them into one POST request.
 * The JSON body starts as a bundled example. A button checks the body against a bundled schema and
 * shows the result in a read-only text area that is never saved. The result format picks one
 * mapper from a static list holding a structured table, the raw body and status, and any extension
 * mappers for this operation id, sorted by priority. validate rejects an empty body or format.
 * getRequestParams assembles the method, path, body, expected response type and chosen mapper.
 */
package com.bratavan.nodes.openlegaldata.de.operation.annotationlabelscreate;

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
import org.knime.node.parameters.widget.text.TextAreaWidget;

final class AnnotationLabelsCreateNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
    String body = BODY_DEFAULT_VALUE;
    /**
     * Lets the validation message provider read the current body text.
     */
    private static final class BodyRef implements ParameterReference<String> {
    }
    /**
     * Read once at class initialization from a resource beside this class. The body field above
     * still sees it, because instance initializers run only after static initialization.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", AnnotationLabelsCreateNodeParameters.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    /**
     * A Void field stores nothing. It only places the button, and its reference triggers the
     * message provider.
     */
    @Widget(title = "Validate JSON", description = "", advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;
    private static final class BodyValidateButtonRef implements ButtonReference {
    }
    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
        public BodyValidateMessageProvider()
        {
            // Ties together the schema file, the button that starts validation, and the body
            // reference that supplies the text to check.
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }
    }
    /**
     * The always-true predicate keeps this area disabled, so it stays read-only. The persistor
     * keeps the message out of saved settings.
     */
    @Widget(title = "Body: Validation", description = "", advanced = true)
    @TextAreaWidget(rows = 15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation = "\uD83D\uDCA1 Click “Validate JSON” to check the data against the schema.";


    /**
     * The default is taken at construction, after the static block has sorted MAPPERS. So it is
     * the identifier of whichever mapper sorts first by priority. The Migration handles settings
     * saved without this key.
     */
    @Widget(title = "Result Format", description = """
							<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
							<p><b>Structured Table:</b> Returns a parsed table with data split into rows
							and columns.</p>
							<ul>
								<li><b>Id:</b> </li>
								<li><b>Owner:</b> </li>
								<li><b>Trusted:</b> </li>
								<li><b>Name:</b> Verbose name, e.g. This Awesome annotation</li>
								<li><b>Slug:</b> Identifier, e.g. this-awesome-annotation</li>
								<li><b>Private:</b> Private annotations are only visible to its author</li>
								<li><b>Many Annotations Per Label:</b> A content object can have more than one annotation per label</li>
								<li><b>Use Marker:</b> Marker annotations are extracted from the text content and have a position in the text</li>
								<li><b>Annotation Value Type:</b> Annotation values must be in this data type</li>
								<li><b>Color:</b> </li>
								<li><b>Created At:</b> Entry is created at this date time</li>
								<li><b>Updated At:</b> Date time of last change</li>
							</ul>
							<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
							<ul>
								<li><b>body:</b> Response body</li>
								<li><b>status:</b> HTTP status code</li>
							</ul>
							""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(AnnotationLabelsCreateNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Static and shared by every instance. It is filled and sorted once in the static block below.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The shift spec moves each top-level field of the single response object into row 0 at a
        // fixed column index. For example, "slug" goes to rows[0][4], which is the fifth added
        // column, "Slug". Indices and column order must stay aligned.
        MAPPERS.add(new TransformToTableMapper.Builder() //
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"owner\":\"rows[0][1]\",\"trusted\":\"rows[0][2]\",\"name\":\"rows[0][3]\",\"slug\":\"rows[0][4]\",\"private\":\"rows[0][5]\",\"many_annotations_per_label\":\"rows[0][6]\",\"use_marker\":\"rows[0][7]\",\"annotation_value_type\":\"rows[0][8]\",\"color\":\"rows[0][9]\",\"created_at\":\"rows[0][10]\",\"updated_at\":\"rows[0][11]\"}}]") //
				.addBodyColumn(new DataColumnSpecCreator("Id", LongCell.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Owner", StringCell.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Trusted", StringCell.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Private", BooleanCell.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Many Annotations Per Label", BooleanCell.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Use Marker", BooleanCell.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Annotation Value Type", StringCell.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Color", StringCell.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
                .build());
        // Returns the raw response as one row with body and status columns.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
                .withBody() //
                .build());
        // Adds any extension mappers registered for this node's operation id, the same id used in
        // the factory keywords.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_annotation_labels_create"));
        // Sorts in ascending priority. This order fixes both the default result format and the
        // list handed to the choices provider.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    };
    private static final class AnnotationLabelsCreateNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared static list itself.
            return MAPPERS;
        }
    }

    /**
     * Only null or empty strings fail. A body of "  " passes here and is sent as is.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // body
        if (this.body == null || this.body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // result mapper format
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        // setup path
		builder.setPath("/api/annotation_labels/");
        // setup body
        builder.setBodyType(BodyType.JSON);
        // The body is not checked as JSON here; that happens only through the validate button.
        // pickResponseMapper then resolves the stored identifier against the same MAPPERS list
        // that offered the choices.
        builder.setJsonBody(body);
        // setup expected response
        builder.setResponseType("application/json");
        // setup response mapper
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
