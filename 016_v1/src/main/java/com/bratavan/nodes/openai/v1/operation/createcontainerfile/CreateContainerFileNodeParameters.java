/*
 * Holds the dialog settings for a POST that adds a file to a container. It turns them into what
 * the shared HTTP request model asks for: the container_id path value, the multipart body fields,
 * the expected response type and the mapper that shapes the output table. Two boolean toggles each
 * gate an optional field, both in the dialog through SHOW effects and in the request body. The
 * chosen result format is stored as a mapper identifier and looked up in the static MAPPERS array,
 * whose first entry is the default.
 */
package com.bratavan.nodes.openai.v1.operation.createcontainerfile;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * <p>The node parameters.</p>
 *
 * @noreference
 */
@SuppressWarnings("restriction")
class CreateContainerFileNodeParameters implements HttpRequestNodeParameters {

    /**
     * This field is required: the dialog rejects an empty entry, and validate repeats the check
     * for null or empty. The value fills the container_id path segment.
     */
    @Widget(title = "Container Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String containerId = null;       // NOSONAR


    /**
     * This toggle, exposed through FileIdEnabledRef, shows the File Id input and decides whether
     * file_id is sent. Because of loadDefaultIfAbsent, settings saved without this key load as
     * false.
     */
    @Widget(title = "Set File Id", description = "Enable to set the optional field <b>File Id</b>")
    @ValueReference(FileIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fileIdEnabled = false;

    /**
     * Marker reference that lets the SHOW effect on fileId read the toggle above.
     */
    private static final class FileIdEnabledRef implements BooleanReference {
    }

    @Widget(title = "File Id",
        description = """
            Name of the file to create.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FileIdEnabledRef.class, type = Effect.EffectType.SHOW)
    String fileId = null;       // NOSONAR


    @Widget(title = "Set File", description = "Enable to set the optional field <b>File</b>")
    @ValueReference(FileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fileEnabled = false;

    private static final class FileEnabledRef implements BooleanReference {
    }

    /**
     * Holds a path chosen with a local file picker. It is sent only when fileEnabled is true,
     * wrapped as a File for the multipart body.
     */
    @Widget(title = "File",
        description = """
            The File object (not file name) to be uploaded.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FileEnabledRef.class, type = Effect.EffectType.SHOW)
    @LocalFileReaderWidget
    String file = "";


    /**
     * Stores a mapper identifier, not the label shown in the dialog. The default is the first
     * mapper's identifier, so the structured table is preselected.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Id:</b> Unique identifier for the file.</li>
        	<li><b>Object:</b> The type of this object (<tt>container.file</tt>).</li>
        	<li><b>Container Id:</b> The container this file belongs to.</li>
        	<li><b>Created At:</b> Unix timestamp (in seconds) when the file was created.</li>
        	<li><b>Bytes:</b> Size of the file in bytes.</li>
        	<li><b>Path:</b> Path of the file in the container.</li>
        	<li><b>Source:</b> Source of the file (e.g., <tt>user</tt>, <tt>assistant</tt>).</li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateContainerFileNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The Jolt shift copies each response key to a fixed column index, and the addBodyColumn calls
     * must follow that same order. For example, bytes lands in rows[0][4], the fifth column,
     * Bytes, which is typed as long. Reordering either list puts values under the wrong headings
     * or types.
     */
    private final static ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"container_id\":\"rows[0][2]\",\"created_at\":\"rows[0][3]\",\"bytes\":\"rows[0][4]\",\"path\":\"rows[0][5]\",\"source\":\"rows[0][6]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Container Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Bytes", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Path", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Source", StringCell.StringCellFactory.TYPE).createSpec())

            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()};

    /**
     * Offers exactly the entries of MAPPERS as dialog choices, so every selectable identifier has
     * a matching mapper in getResponseMapper.
     */
    private static final class CreateContainerFileNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Scans MAPPERS for the first identifier equal to resultFormat. If none matches,
        // orElseThrow raises NoSuchElementException rather than returning null.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

    /**
     * Checks run in order, so a missing container id is reported before a missing result format.
     * The file fields are not checked, so a request may carry neither field, one of them or both.
     */
    public void validate() throws InvalidSettingsException {
        if(containerId == null || containerId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Container Id” is required.");
        }
        if(resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
    
    @Override
    public String getResponseType() {
        return "application/json";
    }
    
    @Override
    public List<Param> getPathParams() {
        // Builds a fresh list on each call, holding only the container_id value.
        var params = new ArrayList<Param>();
        params.add(new Param("container_id", containerId));
        return params;
    }

    /**
     * The body type is always multipart, whichever optional fields are enabled.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.MULTIPART;
    }
    
    /**
     * The multipart fields are built from the toggles alone. An enabled toggle adds its field even
     * if its value is still the default, and with both toggles off the list is empty.
     */
    @Override
    public List<Param> getBodyParams() {
        var params = new ArrayList<Param>();
        if (fileIdEnabled) {
            params.add(new Param("file_id", String.valueOf(fileId)));
        }
        if (fileEnabled) {
            params.add(new Param("file", new File(file)));
        }
        return params;
    }
    
    /**
     * Returns no JSON body, because the data travels as multipart fields.
     */
    @Override
    public String getJsonBody() {
        return null;
    }
    
}
