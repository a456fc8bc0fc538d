/*
 * Holds the dialog settings for the file-listing request. There are four optional query fields
 * (type, q, project and sort), each paired with a boolean flag that both shows the field in the
 * dialog and decides whether the model sends it. The dropdown options for type and sort come from
 * fixed static arrays. The result format picks one of two response mappers in MAPPERS by
 * identifier, and a migration fills it in for saved settings that lack it. The node model calls
 * validateSettings in configure, then getResponseMapper and getResponseType in both configure and
 * execute.
 */
package com.bratavan.nodes.runner.operation.listfiles;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;

class ListFilesNodeSettings implements DefaultNodeSettings {

	/**
	 * Offers the TYPE_VALUES entries as dropdown options, in array order.
	 */
	private static final class TypeChoicesProvider implements StringChoicesProvider {
        @Override
		public List<String> choices(final DefaultNodeSettingsContext context) {
		    return Arrays.asList(TYPE_VALUES);
		}
	}

	/**
	 * When false, the model leaves "type" off the URL and the dialog hides the Type field.
	 * loadDefaultIfAbsent lets settings saved without this key load as false.
	 */
	@Widget(title = "Set Type", description = "Enable to set the optional field <b>Type</b>")
	@ValueReference(TypeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean typeEnabled = false;

	/**
	 * Marker class through which the Effect on the Type field reads typeEnabled.
	 */
	private static final class TypeEnabledRef implements BooleanReference {}

	/**
	 * Defaults to the first entry, "artifact".
	 */
	@Widget(title = "Type", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@ChoicesProvider(TypeChoicesProvider.class)
	@Effect(predicate = TypeEnabledRef.class, type = Effect.EffectType.SHOW)
    String type = TYPE_VALUES[0];
	/**
	 * Being static, this array is initialized at class load, before any instance initializer reads
	 * TYPE_VALUES[0], even though it appears below that field.
	 */
	private static final String[] TYPE_VALUES = {
		"artifact", "upload", "all"
	};

	/**
	 * Controls both the visibility of Query and whether "q" is added to the request.
	 */
	@Widget(title = "Set Query", description = "Enable to set the optional field <b>Query</b>")
	@ValueReference(QEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean qEnabled = false;

	private static final class QEnabledRef implements BooleanReference {}

	/**
	 * Starts as null and is used only when qEnabled is true.
	 */
	@Widget(title = "Query", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = QEnabledRef.class, type = Effect.EffectType.SHOW)
    String q = null;

	/**
	 * Controls both the visibility of Project and whether "project" is added to the request.
	 */
	@Widget(title = "Set Project", description = "Enable to set the optional field <b>Project</b>")
	@ValueReference(ProjectEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean projectEnabled = false;

	private static final class ProjectEnabledRef implements BooleanReference {}

	/**
	 * The description asks for a 24-character hex id string, but the value is sent as typed, with
	 * no format check in this class.
	 */
	@Widget(title = "Project", description = """
	Stringified ObjectId (hexadecimal string with 24 characters).
See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
	""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ProjectEnabledRef.class, type = Effect.EffectType.SHOW)
    String project = null;

	/**
	 * Offers the SORT_VALUES entries as dropdown options, in array order.
	 */
	private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
		public List<String> choices(final DefaultNodeSettingsContext context) {
		    return Arrays.asList(SORT_VALUES);
		}
	}

	/**
	 * Controls both the visibility of Sort and whether "sort" is added to the request.
	 */
	@Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
	@ValueReference(SortEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean sortEnabled = false;

	private static final class SortEnabledRef implements BooleanReference {}

	/**
	 * Defaults to "originalName", the first entry of SORT_VALUES.
	 */
	@Widget(title = "Sort", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@ChoicesProvider(SortChoicesProvider.class)
	@Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    String sort = SORT_VALUES[0];
	/**
	 * Entries with and without a leading "-", such as "size" and "-size", are separate options and
	 * are sent verbatim.
	 */
	private static final String[] SORT_VALUES = {
		"originalName", "size", "-size", "createdAt", "-createdAt"
	};

	/**
	 * When the loaded settings have no "resultFormat" string, getString returns its null default,
	 * the matcher fires and the field is set to "raw_response". Settings that already hold a value
	 * load unchanged.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(
				ConfigMigration.builder(settings -> "raw_response").withMatcher(settings -> {
					return settings.getString("resultFormat", null) == null;
				}).build()
			);
		}
	}
	/**
	 * Builds one choice per mapper, storing the identifier and showing the label. Choices follow
	 * MAPPERS order, so the first is also the default.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
		    return Arrays.stream(MAPPERS).map(it -> new TypedStringChoice(it.identifier(), it.label(), null)).toList();
		}	
	}

	/**
	 * Defaults to the identifier of the first mapper, the structured table.
	 */
	@Widget(title = "Result Format", description = """
	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
	and columns.</p>
	<ul>
		<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
		<li><b>Kind:</b> </li>
		<li><b>Original Name:</b> </li>
		<li><b>Mime Type:</b> </li>
		<li><b>Size:</b> </li>
		<li><b>Path:</b> </li>
		<li><b>Created At:</b> </li>
		<li><b>Created By:</b> </li>
		<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).
See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
		<li><b>Download:</b> </li>
		<li><b>Deletable:</b> </li>
		<li><b>Type:</b> </li>
		<li><b>Preview:</b> </li>
	</ul>
	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
	<ul>
		<li><b>body:</b> Response body</li>
		<li><b>status:</b> HTTP status code</li>
	</ul>
	""")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();
	/**
	 * The Jolt shift moves each element of "files" into rows[i][k], where i is that file's index
	 * and k the column position. The k-th addBodyColumn call defines column k, so the index in the
	 * spec and the order of the calls must stay aligned. For example, files[3].size lands in
	 * rows[3][4], the integer "Size" column. The second mapper returns the body as-is.
	 */
	private static final ResponseMapper[] MAPPERS = {
		new TransformToTableMapper.Builder()
			.useJoltMapping("""
				[{"operation":"shift","spec":{"files":{"*":{"_id":"rows[#2][0]","kind":"rows[#2][1]","originalName":"rows[#2][2]","mimeType":"rows[#2][3]","size":"rows[#2][4]","path":"rows[#2][5]","createdAt":"rows[#2][6]","createdBy":"rows[#2][7]","project":"rows[#2][8]","download":"rows[#2][9]","deletable":"rows[#2][10]","type":"rows[#2][11]","preview":"rows[#2][12]"}}}}]""")
			.addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Original Name", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Mime Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Size", IntCell.IntCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Path", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Project", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Download", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Preview", StringCell.StringCellFactory.TYPE).createSpec())
			.build(),
		new SimpleResponseMapper.Builder().withBody().build()
 	};
	/**
	 * Linear search for the first mapper whose identifier equals resultFormat. A non-empty value
	 * that matches none passes validateSettings but makes orElseThrow raise NoSuchElementException
	 * here.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(it -> it.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Only null or empty is rejected, and the check runs from configure before any mapper lookup.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * The same constant serves as the accept header and as the format the mapper parses.
	 */
	String getResponseType() {
		return "application/json";
	}

}
