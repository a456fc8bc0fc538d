/*
 * Holds the dialog settings for the file upload node and turns them into a multipart request, plus
 * a choice of how the JSON reply becomes a table. On the request side, getBodyParams reads the
 * fields: it always sends file and purpose, and adds expires_after only when its toggle is on.
 * Before that, validate rejects an empty file, purpose or result format. On the reply side, the
 * stored resultFormat string is mapped back to one of the two entries in MAPPERS: a nine-column
 * structured table or the raw body and status. The same MAPPERS array feeds the result format
 * dropdown, so the offered choices and the lookups stay in step.
 */
package com.bratavan.nodes.openai.v1.operation.createfile;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils.ResponseMapperChoicesProvider;
import com.bratavan.nodes.openai.v1.NodeParametersUtils.ResponseMapperMigration;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell.LongCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;

@SuppressWarnings("restriction")
class CreateFileNodeParameters implements HttpRequestNodeParameters {

    // Parameter methods implementing the defined HttpRequestNodeParameters interface
    @Override
    public ResponseMapper getResponseMapper() {
        // Picks the mapper whose identifier equals the stored resultFormat. By default
        // resultFormat holds MAPPERS[0].identifier(), so the structured table mapper is returned.
        // A string that matches neither identifier makes orElseThrow raise NoSuchElementException
        // instead of falling back to a default.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks run in field order and the first failure is thrown, so only one message is reported
     * at a time. A freshly created node fails here because file starts as an empty string, while
     * purpose and resultFormat start with valid defaults. expiresAfter is not checked at all.
     */
    public void validate() throws InvalidSettingsException {
        if (file == null || file.isEmpty()) {
            throw new InvalidSettingsException("Value for “File” is required.");
        }

        if (purpose == null || purpose.isEmpty()) {
            throw new InvalidSettingsException("Value for “Purpose” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    @Override
    public BodyType getBodyType() {
        // Marks the request as a multipart form built from getBodyParams, which is why getJsonBody
        // returns null for this operation.
        return BodyType.MULTIPART;
    }

    @Override
    public String getJsonBody() {
        // No JSON body exists for this operation; all request data comes from getBodyParams.
        return null;
    }

    @Override
    public List<Param> getBodyParams() {
        // Builds a fresh list on each call, in the order file, purpose, expires_after. The file
        // entry wraps the stored path string in a File.
        final var params = new ArrayList<Param>();
        params.add(new Param("file", new File(file)));
        params.add(new Param("purpose", String.valueOf(purpose)));
        // expires_after is added only when the toggle is on. With the toggle off, the stored
        // expiresAfter text is left out even if it holds a value.
        if (expiresAfterEnabled) {
            params.add(new Param("expires_after", String.valueOf(expiresAfter)));
        }
        return params;
    }



    // Parameter fields
    @Widget(title = "File", description = """
			The File object (not file name) to be uploaded.
			""")
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String file = "";

    /**
     * The dropdown default is the first entry of PURPOSE_VALUES, assistants, so a new node already
     * passes the purpose check in validate.
     */
    @Widget(title = "Purpose", description = """
			The intended purpose of the uploaded file. One of: - <tt>assistants</tt>: Used in the Assistants API - <tt>batch</tt>: Used in the Batch API - <tt>fine-tune</tt>: Used for fine-tuning - <tt>vision</tt>: Images used for vision fine-tuning - <tt>user_data</tt>: Flexible file type for any purpose - <tt>evals</tt>: Used for eval data sets
			""")
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(PurposeChoicesProvider.class)
    String purpose = PURPOSE_VALUES[0];
    /**
     * Feeds the purpose dropdown from PURPOSE_VALUES, so editing that array changes both the
     * offered choices and the default.
     */
    private static final class PurposeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(PURPOSE_VALUES);
        }
    }
    /**
     * Static fields are initialized when the class loads, before any instance field initializer
     * runs. That is why purpose can read this array even though it is declared further down. The
     * same holds for MAPPERS and resultFormat.
     */
    private static final String[] PURPOSE_VALUES = { "assistants", "batch", "fine-tune", "vision", "user_data", "evals" };


    /**
     * The ValueReference exposes this flag's current value to the Effect on expiresAfter, which
     * shows that field only while the flag is true.
     */
    @Widget(title = "Set Expires After", description = """
			Enable to set the optional field <b>Expires After</b>""")
    @ValueReference(ExpiresAfterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean expiresAfterEnabled = false;
    /**
     * Marker type only; it links the flag to the Effect predicate and carries no behavior.
     */
    private static final class ExpiresAfterEnabledRef implements BooleanReference {}

    /**
     * Starts as null and is shown only while expiresAfterEnabled is true. When sent, its text is
     * passed through String.valueOf, and nothing in this class checks its format.
     */
    @Widget(title = "Expires After", description = """
			The expiration policy for a file. By default, files with <tt>purpose=batch</tt> expire after 30 days and all other files are persisted until they are manually deleted.
			""")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ExpiresAfterEnabledRef.class, type = EffectType.SHOW)
    String expiresAfter = null;

    /**
     * Stores the identifier of the chosen mapper as a string, which getResponseMapper resolves
     * back to an object. It loads through ResponseMapperMigration rather than the default loading
     * used by the other fields.
     */
    @Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Id:</b> The file identifier, which can be referenced in the API endpoints.</li>
				<li><b>Bytes:</b> The size of the file, in bytes.</li>
				<li><b>Created At:</b> The Unix timestamp (in seconds) for when the file was created.</li>
				<li><b>Expires At:</b> The Unix timestamp (in seconds) for when the file will expire.</li>
				<li><b>Filename:</b> The name of the file.</li>
				<li><b>Object:</b> The object type, which is always <tt>file</tt>.</li>
				<li><b>Purpose:</b> The intended purpose of the file. Supported values are <tt>assistants</tt>, <tt>assistants_output</tt>, <tt>batch</tt>, <tt>batch_output</tt>, <tt>fine-tune</tt>, <tt>fine-tune-results</tt>, <tt>vision</tt>, and <tt>user_data</tt>.</li>
				<li><b>Status:</b> Deprecated. The current status of the file, which can be either <tt>uploaded</tt>, <tt>processed</tt>, or <tt>error</tt>.</li>
				<li><b>Status Details:</b> Deprecated. For details on why a fine-tuning training file failed validation, see the <tt>error</tt> field on <tt>fine_tuning.job</tt>.</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(CreateFileNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Offers exactly the MAPPERS array as result format choices, keeping the dropdown aligned with
     * what getResponseMapper can resolve.
     */
    private static final class CreateFileNodeParametersResponseMapperChoicesProvider extends ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * The first mapper shifts each top-level reply field into row 0 at a fixed column index, and
     * those indices must match the order of the addBodyColumn calls. For example, bytes goes to
     * rows[0][1], the second column, Bytes, typed as a long cell. Adding or reordering a field
     * means updating the Jolt spec and the column list together. The second mapper returns the raw
     * body instead; its position at index 1 matters only because index 0 supplies the default
     * format.
     */
    private static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
            .useJoltMapping("""
				[{"operation":"shift","spec":{"id":"rows[0][0]","bytes":"rows[0][1]","created_at":"rows[0][2]","expires_at":"rows[0][3]","filename":"rows[0][4]","object":"rows[0][5]","purpose":"rows[0][6]","status":"rows[0][7]","status_details":"rows[0][8]"}}]""")
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Bytes", LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Expires At", LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Filename", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Purpose", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Status", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Status Details", StringCellFactory.TYPE).createSpec())
            .build(),
            new SimpleResponseMapper.Builder()
            .withBody().build()
    };
}
