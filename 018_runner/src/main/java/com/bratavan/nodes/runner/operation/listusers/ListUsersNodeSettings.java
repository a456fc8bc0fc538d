/*
 * Holds the dialog settings for the list-users node. There are three optional query values, each
 * paired with an "enabled" checkbox that shows its widget and tells the model whether to send the
 * value. A result format picks one of two response mappers. Choice providers feed fixed lists to
 * the dropdowns, a custom persistor stores the string "confirmed" as a boolean, and a migration
 * fills in a missing result format. The model calls validateSettings in configure before it uses
 * getResponseMapper and getResponseType.
 */
package com.bratavan.nodes.runner.operation.listusers;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsPersistor;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Persistor;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;

class ListUsersNodeSettings implements DefaultNodeSettings {
	
	/**
	 * Offers each sortable field both plain and with a leading "-", six entries in all.
	 */
	private static final class SortChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(final DefaultNodeSettingsContext context) {
			return Arrays.asList(SORT_VALUES);
		}
	}

	/**
	 * Builds one choice per mapper with its identifier as the stored value and its label as the
	 * shown text, in MAPPERS order.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	/**
	 * The value is stored under "confirmed" as a boolean and handled in the dialog as "true" or
	 * "false". Saving parses with Boolean.parseBoolean, so any text other than a case-insensitive
	 * "true", such as "yes", is saved as false.
	 */
	private static final class ConfirmedPersistor implements NodeSettingsPersistor<String> {

        /**
         * Shared by load, save and getConfigPaths so all three use the same key.
         */
        static String CONFIG_KEY = "confirmed";

        @Override
        public String load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Boolean.toString(settings.getBoolean(CONFIG_KEY));
        }

        @Override
        public void save(final String obj, final NodeSettingsWO settings) {
            settings.addBoolean(CONFIG_KEY, Boolean.parseBoolean(obj));
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * These two strings are exactly what the persistor's load can return, so a loaded value always
     * matches a choice.
     */
    private static final class ConfirmedChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final DefaultNodeSettingsContext context) {
            return Arrays.asList(new String[] { Boolean.TRUE.toString(), Boolean.FALSE.toString() });
        }
    }

    /**
     * Lets the Effect on q read the state of qEnabled, so the Query widget is shown only while it
     * is checked.
     */
    private static final class QEnabledRef implements BooleanReference { }

    /**
     * loadDefaultIfAbsent lets settings saved without this key load as false instead of failing.
     */
    @Widget(title = "Set Query", description = """
    	Enable to set the optional field <b>Query</b>""")
    @ValueReference(QEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean qEnabled = false;

    
    @Widget(title = "Query", description = """
    	
    	""")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = QEnabledRef.class, type = Effect.EffectType.SHOW)
    String q = null;

    private static final class ConfirmedEnabledRef implements BooleanReference { }

    @Widget(title = "Set Confirmed", description = """
    	Enable to set the optional field <b>Confirmed</b>""")
    @ValueReference(ConfirmedEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean confirmedEnabled = false;

    
    /**
     * Default "false" matches the persistor's format and one of the two choices.
     */
    @Widget(title = "Confirmed", description = """
    	
    	""")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ConfirmedEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(ConfirmedChoicesProvider.class)
    @Persistor(ConfirmedPersistor.class)
    String confirmed = "false";

    private static final class SortEnabledRef implements BooleanReference { }

    @Widget(title = "Set Sort", description = """
    	Enable to set the optional field <b>Sort</b>""")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    
    /**
     * The default is the first entry, "email"; SORT_VALUES is static, so it is set before any
     * instance field runs.
     */
    @Widget(title = "Sort", description = """
    	
    	""")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];


    private static final String[] SORT_VALUES = {"email", "-email", "createdAt", "-createdAt", "lastLoginAt", "-lastLoginAt"};
    
	/**
	 * The default is the first mapper's identifier, which the model uses when no other format is
	 * chosen.
	 */
	@Widget(title = "Result Format", description = """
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
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * When saved settings hold no string under "resultFormat" (getString returns the null
	 * default), the value loads as "raw_response".
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(t -> "raw_response").withMatcher(t -> t.getString("resultFormat", null) == null).build());
		}

	}

	/**
	 * The first mapper's shift spec sends each element of the "users" array to one row, with
	 * columns 0 to 8 in the same order as the body columns below. For example, users[1].email goes
	 * to rows[1][2], which is the Email column. The second mapper returns the body as it is.
	 */
	private static final ResponseMapper[] MAPPERS = {
		new TransformToTableMapper.Builder()
		.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"users\":{\"*\":{\"_id\":\"rows[#2][0]\",\"kind\":\"rows[#2][1]\",\"email\":\"rows[#2][2]\",\"role\":\"rows[#2][3]\",\"confirmedAt\":\"rows[#2][4]\",\"lastLoginAt\":\"rows[#2][5]\",\"createdAt\":\"rows[#2][6]\",\"updatedAt\":\"rows[#2][7]\",\"deletable\":\"rows[#2][8]\"}}}}]")
		.addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Email", StringCell.StringCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Role", StringCell.StringCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Confirmed At", ZonedDateTimeCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Last Login At", ZonedDateTimeCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
		
		.build(),
		new SimpleResponseMapper.Builder().withBody().build()
	};

	/**
	 * Linear search by identifier; an unknown or null format finds no match and orElseThrow throws
	 * NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
	
	/**
	 * Only rejects a null or empty format; a non-empty identifier that matches no mapper passes
	 * here and fails later in getResponseMapper.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat != null && !resultFormat.isEmpty()) {
			return;
		}
		
		throw new InvalidSettingsException("Value for “Result Format” is required.");
	}

	/**
	 * Fixed value that the model sends as the accept header and also hands to the mapper for both
	 * the spec and the table.
	 */
	String getResponseType() {
		return "application/json";
	}
	
}
