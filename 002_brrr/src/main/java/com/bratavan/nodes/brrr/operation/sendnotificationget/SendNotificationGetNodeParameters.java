/*
 * Holds the node's dialog settings and turns them into a description of an HTTP GET request. Each
 * optional query value has a boolean "Set ..." toggle; its BooleanReference marker drives an
 * Effect that shows the value widget only while the toggle is on, and getRequestParams sends the
 * value only then. validate rejects a missing secret or result format. resultFormat stores a
 * mapper identifier, and getRequestParams resolves it against the static MAPPERS list, which is
 * filled and sorted by priority in a static block when the class loads.
 */
package com.bratavan.nodes.brrr.operation.sendnotificationget;

import com.bratavan.nodes.brrr.ExtensionResponseMapper;
import com.bratavan.nodes.brrr.HttpRequestNodeParameters;
import com.bratavan.nodes.brrr.NodeParametersUtils;
import com.bratavan.nodes.brrr.ResponseMapper;
import com.bratavan.nodes.brrr.SimpleResponseMapper;
import com.bratavan.nodes.brrr.TransformToTableMapper;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.node.InvalidSettingsException;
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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

@SuppressWarnings({"restriction", "javadoc"})
final class SendNotificationGetNodeParameters implements HttpRequestNodeParameters {
	
    // Required path value with a null default, so new settings fail validate until a secret is
    // entered. The not-empty validation gives feedback in the dialog, while validate enforces the
    // same rule when the settings are used.
    @Widget(title = "Secret", description =
"""
	Webhook secret as it appears in the brrr app. For the shared webhook
it looks like <tt>br_usr_&lt;random&gt;</tt>; device-specific webhooks use a
different prefix. The full URL including this secret must be kept
private.
""")
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String secret = null;

    // All the toggle/value pairs below follow this pattern: the toggle is tagged with a marker
    // reference, and the value field's SHOW effect points at that marker. Loading settings that
    // lack the key falls back to false instead of failing.
    @Widget(title = "Set Message",
        description = "Enable to set the optional field <b>Message</b>")
    @ValueReference(MessageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean messageEnabled = false;
    // Empty marker type; its only job is to link the messageEnabled toggle to the Effect on
    // message.
    private static final class MessageEnabledRef implements BooleanReference {}

    // A hidden value keeps whatever it last held, but getRequestParams sends it only while
    // messageEnabled is true.
    @Widget(title = "Message", description =
"""
Primary content of the notification.
""")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = MessageEnabledRef.class, type = EffectType.SHOW)
    String message = null;
    
    @Widget(title = "Set Title",
        description = "Enable to set the optional field <b>Title</b>")
    @ValueReference(TitleEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean titleEnabled = false;
    private static final class TitleEnabledRef implements BooleanReference {}

    @Widget(title = "Title", description =
"""
First line of the notification.
""")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = TitleEnabledRef.class, type = EffectType.SHOW)
    String title = null;
    
    @Widget(title = "Set Subtitle",
        description = "Enable to set the optional field <b>Subtitle</b>")
    @ValueReference(SubtitleEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean subtitleEnabled = false;
    private static final class SubtitleEnabledRef implements BooleanReference {}

    @Widget(title = "Subtitle", description =
"""
Line displayed under the title.
""")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SubtitleEnabledRef.class, type = EffectType.SHOW)
    String subtitle = null;
    
    @Widget(title = "Set Sound",
        description = "Enable to set the optional field <b>Sound</b>")
    @ValueReference(SoundEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean soundEnabled = false;
    private static final class SoundEnabledRef implements BooleanReference {}

    @Widget(title = "Sound", description =
"""
Notification sound identifier.
""")
    @ChoicesProvider(SoundChoicesProvider.class)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SoundEnabledRef.class, type = EffectType.SHOW)
    String sound = SOUND_VALUES[0];
    // Serves both as the dropdown choices and as the source of the default sound, which is index 0
    // ("default"). Reordering the array changes the default for new settings.
    private static final String[] SOUND_VALUES = new String[] {
        "default",
        "system",
        "brrr",
        "bell_ringing",
        "bubble_ding",
        "bubbly_success_ding",
        "cat_meow",
        "calm1",
        "calm2",
        "cha_ching",
        "dog_barking",
        "door_bell",
        "duck_quack",
        "short_triple_blink",
        "upbeat_bells",
        "warm_soft_error"
	};
    // Reads the same array as the default, so the default is always one of the offered choices.
    private static final class SoundChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(SOUND_VALUES);
        }
    }
    
    @Widget(title = "Set Open Url",
        description = "Enable to set the optional field <b>Open Url</b>")
    @ValueReference(OpenUrlEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean openUrlEnabled = false;
    private static final class OpenUrlEnabledRef implements BooleanReference {}

    @Widget(title = "Open Url", description =
"""
URL to open when the notification is tapped.
""")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = OpenUrlEnabledRef.class, type = EffectType.SHOW)
    String openUrl = null;
    
    @Widget(title = "Set Image Url",
        description = "Enable to set the optional field <b>Image Url</b>")
    @ValueReference(ImageUrlEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean imageUrlEnabled = false;
    private static final class ImageUrlEnabledRef implements BooleanReference {}

    @Widget(title = "Image Url", description =
"""
URL of an image to display in the notification.
""")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ImageUrlEnabledRef.class, type = EffectType.SHOW)
    String imageUrl = null;
    
    @Widget(title = "Set Expiration Date",
        description = "Enable to set the optional field <b>Expiration Date</b>")
    @ValueReference(ExpirationDateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean expirationDateEnabled = false;
    private static final class ExpirationDateEnabledRef implements BooleanReference {}

    // The default is midnight of the day the settings object is created, in the JVM's default time
    // zone. The value is passed to the request as a ZonedDateTime, not as a preformatted string.
    @Widget(title = "Expiration Date", description =
"""
ISO 8601 datetime after which APNs stops retrying delivery.
""")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ExpirationDateEnabledRef.class, type = EffectType.SHOW)
    ZonedDateTime expirationDate = ZonedDateTime.of(LocalDate.now(), LocalTime.of(0, 0), ZoneId.systemDefault());
    
    @Widget(title = "Set Filter Criteria",
        description = "Enable to set the optional field <b>Filter Criteria</b>")
    @ValueReference(FilterCriteriaEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterCriteriaEnabled = false;
    private static final class FilterCriteriaEnabledRef implements BooleanReference {}

    @Widget(title = "Filter Criteria", description =
"""
Focus filter criterion.
""")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterCriteriaEnabledRef.class, type = EffectType.SHOW)
    String filterCriteria = null;
    
    @Widget(title = "Set Interruption Level",
        description = "Enable to set the optional field <b>Interruption Level</b>")
    @ValueReference(InterruptionLevelEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean interruptionLevelEnabled = false;
    private static final class InterruptionLevelEnabledRef implements BooleanReference {}

    @Widget(title = "Interruption Level", description =
"""
How urgently the notification is presented.
""")
    @ChoicesProvider(Interruption_LevelChoicesProvider.class)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = InterruptionLevelEnabledRef.class, type = EffectType.SHOW)
    String interruptionLevel = INTERRUPTION_LEVEL_VALUES[0];
    // Index 0 ("passive") is the default interruption level; the strings are the exact values sent
    // in the query.
    private static final String[] INTERRUPTION_LEVEL_VALUES = new String[] {
        "passive",
        "active",
        "time-sensitive"
	};
    private static final class Interruption_LevelChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(INTERRUPTION_LEVEL_VALUES);
        }
    }
    
    // Holds an identifier, not the mapper itself. The Migration handles loading this value from
    // stored settings.
    @Widget(title = "Result Format", description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Structured Table:</b> Returns a parsed table with data split into rows
and columns.</p>
<ul>
	<li><b>Success:</b> Indicates whether the request was processed successfully.</li>
	<li><b>Error:</b> Human-readable error message. Only present when <tt>success</tt> is <tt>false</tt>.</li>
</ul>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
	<li><b>body:</b> Response body</li>
	<li><b>status:</b> HTTP status code</li>
</ul>
""")
    @ChoicesProvider(SendNotificationGetNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();
    // Static, so it is filled once when the class loads, before any instance field reads
    // MAPPERS.get(0) for its default.
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
    	// The shift spec copies the response field "success" to row 0, column 0 and "error" to row
    	// 0, column 1. These positions match the order of the two body columns added next. For
    	// example, a body of {"success":false,"error":"x"} becomes one row [false, "x"].
    	MAPPERS.add(new TransformToTableMapper.Builder()
			.useJoltMapping("""
[{"operation":"shift","spec":{"success":"rows[0][0]","error":"rows[0][1]"}}]""")
			.addBodyColumn(new DataColumnSpecCreator("Success", BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Error", StringCellFactory.TYPE).createSpec())
			.build());
    	// Raw-response mapper that includes the response body.
    	MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
    	// Adds any extension mappers registered for this operation id, the same id used as a node
    	// keyword.
    	MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("sendNotificationGet"));
    	// Sorts in ascending priority, so the mapper with the smallest priority value becomes
    	// MAPPERS.get(0) and therefore the default result format. An extension mapper with a lower
    	// value than the built-in ones would take over as the default.
    	MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}
    // Gives the dialog the same list, in the same order, that getRequestParams later resolves the
    // identifier against.
    private static final class SendNotificationGetNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
    	@Override
    	public List<ResponseMapper> getResponseMappers() {
    		return MAPPERS;
    	}
    }

    // Checks only these two fields; an enabled optional value that is null or empty passes
    // validation.
    @Override
    public void validate() throws InvalidSettingsException {
    	if (secret == null || secret.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Secret” is required.");
    	}
    	// The default is never null, but stored or migrated settings can still leave this value
    	// empty.
    	if (resultFormat == null || resultFormat.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Result Format” is required.");
    	}
    }

    // Builds the request description from the current fields without validating them, so callers
    // are expected to run validate first. For example, with only titleEnabled on and title "Hi",
    // the request has the secret path parameter and a single query parameter, title = "Hi".
    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        builder.setPath("/{secret}");

        // The parameter name "secret" matches the {secret} placeholder in the path template.
        builder.addParam(new Param(ParamType.PATH, "secret", secret));
        if (messageEnabled) {
        	builder.addParam(new Param(ParamType.QUERY, "message", message));
        }
        if (titleEnabled) {
        	builder.addParam(new Param(ParamType.QUERY, "title", title));
        }
        if (subtitleEnabled) {
        	builder.addParam(new Param(ParamType.QUERY, "subtitle", subtitle));
        }
        if (soundEnabled) {
        	builder.addParam(new Param(ParamType.QUERY, "sound", sound));
        }
        if (openUrlEnabled) {
        	// The query names are the API's wire names and mix underscores and hyphens
        	// ("open_url", "filter-criteria"). They are not derived from the Java field names, so
        	// keep them exactly as written.
        	builder.addParam(new Param(ParamType.QUERY, "open_url", openUrl));
        }
        if (imageUrlEnabled) {
        	builder.addParam(new Param(ParamType.QUERY, "image_url", imageUrl));
        }
        if (expirationDateEnabled) {
        	builder.addParam(new Param(ParamType.QUERY, "expiration_date", expirationDate));
        }
        if (filterCriteriaEnabled) {
        	builder.addParam(new Param(ParamType.QUERY, "filter-criteria", filterCriteria));
        }
        if (interruptionLevelEnabled) {
        	builder.addParam(new Param(ParamType.QUERY, "interruption-level", interruptionLevel));
        }
        
        // A GET request is sent without a body; every value goes into the path or the query.
        builder.setBodyType(BodyType.NONE);

        builder.setResponseType("application/json");
        // Picks the mapper whose identifier equals resultFormat from the same sorted MAPPERS list
        // that the dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
