/*
 * Holds the dialog settings of the Metadata node and turns them into one multipart POST request to
 * the update-metadata endpoint. Each optional metadata field comes as a pair: a boolean toggle
 * bound to a BooleanReference marker, and a value field that the dialog shows only while that
 * toggle is on. validate rejects a missing file or result format. getRequestParams then always
 * sends the file and the delete-all flag, plus each value whose toggle is set. The single response
 * mapper in MAPPERS backs both the Result Format choices and the mapper the request picks.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.metadata;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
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

final class MetadataNodeParameters implements HttpRequestNodeParameters {

	@SuppressWarnings("unused")
	private static final class AuthorEnabledRef implements BooleanReference { }

	@SuppressWarnings("unused")
	private static final class CreationDateEnabledRef implements BooleanReference { }

	@SuppressWarnings("unused")
	private static final class CreatorEnabledRef implements BooleanReference { }

	@SuppressWarnings("unused")
	private static final class KeywordsEnabledRef implements BooleanReference { }

	@SuppressWarnings("unused")
	private static final class ModificationDateEnabledRef implements BooleanReference { }

	@SuppressWarnings("unused")
	private static final class ProducerEnabledRef implements BooleanReference { }

	@SuppressWarnings("unused")
	private static final class SubjectEnabledRef implements BooleanReference { }

	@SuppressWarnings("unused")
	private static final class TitleEnabledRef implements BooleanReference { }

	/**
	 * Offers the fixed Trapped values as dialog choices. It reads TRAPPED_VALUES at call time, so
	 * it does not matter that the array is declared further down.
	 */
	private static final class TrappedChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(TRAPPED_VALUES);
		}
	}

	@SuppressWarnings("unused")
	private static final class TrappedEnabledRef implements BooleanReference { }

	/**
	 * Supplies the settings key deleteAll to the shared BooleanChoicesPersistor base, which
	 * handles how the Delete All string is persisted.
	 */
	@SuppressWarnings("unused")
	private static final class Delete_AllPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
		static final String CONFIG_KEY = "deleteAll";

		@Override
		public String getConfigKey() {
			return CONFIG_KEY;
		}

	}

    @SuppressWarnings("unused")
	private static final class AllRequestParamsEnabledRef implements BooleanReference { }

    /**
     * Feeds the Result Format dropdown from the same MAPPERS array that getRequestParams picks
     * from, so the choices and the request draw on one list.
     */
    private static final class MetadataNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
    }

    /**
     * Path of the local PDF to upload; the empty default fails validate until a file is chosen.
     */
    @Widget(title="File Input", description="\n")
    @Migrate(loadDefaultIfAbsent=true)
	@LocalFileReaderWidget
    String fileInput = "";

    /**
     * Kept as a string from the boolean choices rather than as a boolean. It is sent in every
     * request whatever the toggles say, so the default "false" still goes to the server.
     */
    @Widget(title="Delete All", description="Delete all metadata if set to true\n")
    @Migrate(loadDefaultIfAbsent=true)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Delete_AllPersistor.class)
    String deleteAll = "false";

    /**
     * This toggle pattern repeats for every optional field: when saved settings lack the key,
     * loadDefaultIfAbsent yields false, so such settings leave the field unsent.
     */
    @Widget(title="Set Author", description="Enable to set the optional field <b>Author</b>")
    @ValueReference(AuthorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent=true)
    boolean authorEnabled = false;

    /**
     * Shown only while authorEnabled is true; the value stays in the settings when hidden but is
     * left out of the request.
     */
    @Widget(title="Author", description="The author of the document\n")
    @Migrate(loadDefaultIfAbsent=true)
    @Effect(predicate=AuthorEnabledRef.class, type=Effect.EffectType.SHOW)
    String author = "author";

    @Widget(title="Set Creation Date", description="Enable to set the optional field <b>Creation Date</b>")
    @ValueReference(CreationDateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent=true)
    boolean creationDateEnabled = false;

    /**
     * Sent as the raw string entered. validate does not parse it, so following the yyyy/MM/dd
     * HH:mm:ss format is up to the user.
     */
    @Widget(title="Creation Date", description="The creation date of the document (format: yyyy/MM/dd HH:mm:ss)\n")
    @Migrate(loadDefaultIfAbsent=true)
    @Effect(predicate=CreationDateEnabledRef.class, type=Effect.EffectType.SHOW)
    String creationDate = "2023/10/01 12:00:00";

    @Widget(title="Set Creator", description="Enable to set the optional field <b>Creator</b>")
    @ValueReference(CreatorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent=true)
    boolean creatorEnabled = false;

    @Widget(title="Creator", description="The creator of the document\n")
    @Migrate(loadDefaultIfAbsent=true)
    @Effect(predicate=CreatorEnabledRef.class, type=Effect.EffectType.SHOW)
    String creator = "creator";

    @Widget(title="Set Keywords", description="Enable to set the optional field <b>Keywords</b>")
    @ValueReference(KeywordsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent=true)
    boolean keywordsEnabled = false;

    @Widget(title="Keywords", description="The keywords for the document\n")
    @Migrate(loadDefaultIfAbsent=true)
    @Effect(predicate=KeywordsEnabledRef.class, type=Effect.EffectType.SHOW)
    String keywords = "keywords";

    @Widget(title="Set Modification Date", description="Enable to set the optional field <b>Modification Date</b>")
    @ValueReference(ModificationDateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent=true)
    boolean modificationDateEnabled = false;

    @Widget(title="Modification Date", description="The modification date of the document (format: yyyy/MM/dd HH:mm:ss)\n")
    @Migrate(loadDefaultIfAbsent=true)
    @Effect(predicate=ModificationDateEnabledRef.class, type=Effect.EffectType.SHOW)
    String modificationDate = "2023/10/01 12:00:00";

    @Widget(title="Set Producer", description="Enable to set the optional field <b>Producer</b>")
    @ValueReference(ProducerEnabledRef.class)
    @Migrate(loadDefaultIfAbsent=true)
    boolean producerEnabled = false;

    @Widget(title="Producer", description="The producer of the document\n")
    @Migrate(loadDefaultIfAbsent=true)
    @Effect(predicate=ProducerEnabledRef.class, type=Effect.EffectType.SHOW)
    String producer = "producer";

    @Widget(title="Set Subject", description="Enable to set the optional field <b>Subject</b>")
    @ValueReference(SubjectEnabledRef.class)
    @Migrate(loadDefaultIfAbsent=true)
    boolean subjectEnabled = false;

    @Widget(title="Subject", description="The subject of the document\n")
    @Migrate(loadDefaultIfAbsent=true)
    @Effect(predicate=SubjectEnabledRef.class, type=Effect.EffectType.SHOW)
    String subject = "subject";

    @Widget(title="Set Title", description="Enable to set the optional field <b>Title</b>")
    @ValueReference(TitleEnabledRef.class)
    @Migrate(loadDefaultIfAbsent=true)
    boolean titleEnabled = false;

    @Widget(title="Title", description="The title of the document\n")
    @Migrate(loadDefaultIfAbsent=true)
    @Effect(predicate=TitleEnabledRef.class, type=Effect.EffectType.SHOW)
    String title = "title";

    @Widget(title="Set Trapped", description="Enable to set the optional field <b>Trapped</b>")
    @ValueReference(TrappedEnabledRef.class)
    @Migrate(loadDefaultIfAbsent=true)
    boolean trappedEnabled = false;

    /**
     * Limited in the dialog to the three TRAPPED_VALUES strings; the default False is one of them.
     */
    @Widget(title="Trapped", description="The trapped status of the document\n")
    @Migrate(loadDefaultIfAbsent=true)
    @Effect(predicate=TrappedEnabledRef.class, type=Effect.EffectType.SHOW)
    @ChoicesProvider(TrappedChoicesProvider.class)
    String trapped = "False";
    /**
     * Static, so it is in place before any dialog asks TrappedChoicesProvider for choices.
     */
    private static final String[] TRAPPED_VALUES = new String[] {"True", "False", "Unknown"};
    @Widget(title="Set All Request Params", description="Enable to set the optional field <b>All Request Params</b>")
    @ValueReference(AllRequestParamsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent=true)
    boolean allRequestParamsEnabled = false;

    /**
     * Defaults to null, unlike the other value fields. It is sent only when
     * allRequestParamsEnabled is true, and then as one string body param named allRequestParams.
     */
    @Widget(title="All Request Params", description="Map list of key and value of custom parameters. Note these must start with customKey and customValue if they are non-standard\n")
    @Migrate(loadDefaultIfAbsent=true)
    @Effect(predicate=AllRequestParamsEnabledRef.class, type=Effect.EffectType.SHOW)
    String allRequestParams = null;

    /**
     * Stores a mapper identifier, not a mapper. Its default is read from MAPPERS[0] when an
     * instance is created; this works because the static MAPPERS is set up when the class loads,
     * before any instance exists.
     */
    @Widget(title="Result Format", description="""
		<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
		<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
		<ul>
			<li><b>body:</b> Response body</li>
			<li><b>status:</b> HTTP status code</li>
		</ul>
		""") //
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(MetadataNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    	/**
    	 * Holds one mapper built with withBody, so Raw Response is the only choice. A mapper added
    	 * here shows up both in the dropdown and among what getRequestParams can pick.
    	 */
    	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
    			new SimpleResponseMapper.Builder().withBody().build() //
    	};

	/**
	 * Both checks treat null and empty alike. An untouched node, whose fileInput default is empty,
	 * fails with the File Input message. Optional fields are not checked.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

    @Override
	public HttpRequestParams getRequestParams() {
		// A new builder is made on each call, so nothing carries over between requests.
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/v1/misc/update-metadata");
		// The body is multipart, so the file and the plain string values can travel together as
		// BODY params in one request.
		builder.setBodyType(BodyType.MULTIPART);
		// The file goes first and is always sent; only its path string is wrapped here, and this
		// relies on validate for a non-empty path.
		builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
		builder.addParam(new Param(ParamType.BODY, "deleteAll", deleteAll));
        // Each optional field is added only when its toggle is on, in a fixed order. For example,
        // with only authorEnabled and titleEnabled true, the request carries four params:
        // fileInput, deleteAll, author and title.
        if (authorEnabled) {
			builder.addParam(new Param(ParamType.BODY, "author", author));
        }
        if (creationDateEnabled) {
			builder.addParam(new Param(ParamType.BODY, "creationDate", creationDate));
        }
        if (creatorEnabled) {
			builder.addParam(new Param(ParamType.BODY, "creator", creator));
        }
        if (keywordsEnabled) {
			builder.addParam(new Param(ParamType.BODY, "keywords", keywords));
        }
        if (modificationDateEnabled) {
			builder.addParam(new Param(ParamType.BODY, "modificationDate", modificationDate));
        }
        if (producerEnabled) {
			builder.addParam(new Param(ParamType.BODY, "producer", producer));
        }
        if (subjectEnabled) {
			builder.addParam(new Param(ParamType.BODY, "subject", subject));
        }
        if (titleEnabled) {
			builder.addParam(new Param(ParamType.BODY, "title", title));
        }
        if (trappedEnabled) {
			builder.addParam(new Param(ParamType.BODY, "trapped", trapped));
        }
        if (allRequestParamsEnabled) {
			builder.addParam(new Param(ParamType.BODY, "allRequestParams", allRequestParams));
        }
        // Declares the expected response type as PDF; the mapper chosen next decides how that
        // response reaches the output table.
        builder.setResponseType("application/pdf");
		// Hands the builder the mapper list together with the stored identifier to choose from.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
    }
}
