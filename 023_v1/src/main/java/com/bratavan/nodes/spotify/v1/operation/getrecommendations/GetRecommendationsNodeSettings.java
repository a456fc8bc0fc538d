/*
 * Holds the configuration for a recommendations request node: a result limit, a market, three seed
 * strings, and min, max and target values for a long series of track attributes, each paired with
 * an on/off flag. The state lives in plain instance fields. saveSettingsTo copies every value and
 * flag into a NodeSettingsWO, and loadSettingsFrom reads them back from a NodeSettingsRO, falling
 * back to declared defaults for any key that is absent. validateSettings checks only that a result
 * format is present. getResponseMapper turns that format text into one of the two ResponseMapper
 * instances held in MAPPERS, and accessor pairs let other classes in the package read and change
 * each value between those calls.
 */
package com.bratavan.nodes.spotify.v1.operation.getrecommendations;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Every request parameter follows the same five-member pattern: a key constant, a default, the
 * value field, an enabled-key constant and an enabled flag that starts false. Integer-valued
 * parameters also have package-visible minimum and maximum constants, where null means no bound is
 * declared. Only the static constants and the MAPPERS array are shared between instances; each
 * instance holds its own values.
 */
class GetRecommendationsNodeSettings {
  
  /**
   * Keys name the entries that saveSettingsTo writes and loadSettingsFrom reads. If a key string
   * changes, settings stored under the old key are no longer found, and on the next load the
   * parameter quietly takes its default.
   */
  private static final String LIMIT_KEY = "limit";
  /**
   * Declared as a boxed Integer like the bound constants beside it, which may be null. It unboxes
   * to 20 both in the field initializer and as the fallback passed to getInt.
   */
  static final Integer LIMIT_DEFAULT_VALUE = Integer.valueOf(20);
  /**
   * Bounds of 1 to 100 are visible to other classes in the package. This class stores whatever int
   * it receives, so limit(0) or a loaded value of 500 is kept unchanged.
   */
  static final Integer LIMIT_MINIMUM_VALUE = Integer.valueOf(1);
  static final Integer LIMIT_MAXIMUM_VALUE = Integer.valueOf(100);
  
  /**
   * Initialized by unboxing LIMIT_DEFAULT_VALUE. This works because that constant is non-null; a
   * null Integer here would throw NullPointerException each time an instance is created.
   */
  private int limit = LIMIT_DEFAULT_VALUE;
  
   /**
    * The flag is stored under its own key and is independent of the value. Calling limit(50)
    * leaves limitEnabled as it was, and saveSettingsTo writes both entries whatever the flag says.
    */
   private static final String LIMIT_ENABLED_KEY = "limitEnabled";
  
  /**
   * Starts false, and loadSettingsFrom also falls back to false. A new instance therefore agrees
   * with one loaded from settings that lack this key.
   */
  private boolean limitEnabled = false;
  
  private static final String MARKET_KEY = "market";
  /**
   * Text parameters default to null rather than to an empty string, so market() returns null until
   * a value is set or loaded.
   */
  private static final String MARKET_DEFAULT_VALUE = null;
  
  private String market = MARKET_DEFAULT_VALUE;
  
   private static final String MARKET_ENABLED_KEY = "marketEnabled";
  
  private boolean marketEnabled = false;
  
  /**
   * Each seed list is held as a single string. Nothing in this class splits, trims or counts the
   * entries, so any separator format is left to the code that reads seedArtists().
   */
  private static final String SEED_ARTISTS_KEY = "seedArtists";
  private static final String SEED_ARTISTS_DEFAULT_VALUE = null;
  
  private String seedArtists = SEED_ARTISTS_DEFAULT_VALUE;
  
   private static final String SEED_ARTISTS_ENABLED_KEY = "seedArtistsEnabled";
  
  private boolean seedArtistsEnabled = false;
  
  private static final String SEED_GENRES_KEY = "seedGenres";
  private static final String SEED_GENRES_DEFAULT_VALUE = null;
  
  private String seedGenres = SEED_GENRES_DEFAULT_VALUE;
  
   private static final String SEED_GENRES_ENABLED_KEY = "seedGenresEnabled";
  
  private boolean seedGenresEnabled = false;
  
  private static final String SEED_TRACKS_KEY = "seedTracks";
  private static final String SEED_TRACKS_DEFAULT_VALUE = null;
  
  private String seedTracks = SEED_TRACKS_DEFAULT_VALUE;
  
   private static final String SEED_TRACKS_ENABLED_KEY = "seedTracksEnabled";
  
  private boolean seedTracksEnabled = false;
  
  /**
   * Acousticness and the other fractional attributes below are kept as text, not as numbers. No
   * parsing or range check happens here, so a value like 0.5 and a value like abc both survive a
   * save and load unchanged.
   */
  private static final String MIN_ACOUSTICNESS_KEY = "minAcousticness";
  private static final String MIN_ACOUSTICNESS_DEFAULT_VALUE = null;
  
  private String minAcousticness = MIN_ACOUSTICNESS_DEFAULT_VALUE;
  
   private static final String MIN_ACOUSTICNESS_ENABLED_KEY = "minAcousticnessEnabled";
  
  private boolean minAcousticnessEnabled = false;
  
  private static final String MAX_ACOUSTICNESS_KEY = "maxAcousticness";
  private static final String MAX_ACOUSTICNESS_DEFAULT_VALUE = null;
  
  private String maxAcousticness = MAX_ACOUSTICNESS_DEFAULT_VALUE;
  
   private static final String MAX_ACOUSTICNESS_ENABLED_KEY = "maxAcousticnessEnabled";
  
  private boolean maxAcousticnessEnabled = false;
  
  /**
   * Each attribute has a min, max and target entry, each with its own flag, so any subset can be
   * active. For example, targetAcousticnessEnabled can be true while the min and max flags stay
   * false.
   */
  private static final String TARGET_ACOUSTICNESS_KEY = "targetAcousticness";
  private static final String TARGET_ACOUSTICNESS_DEFAULT_VALUE = null;
  
  private String targetAcousticness = TARGET_ACOUSTICNESS_DEFAULT_VALUE;
  
   private static final String TARGET_ACOUSTICNESS_ENABLED_KEY = "targetAcousticnessEnabled";
  
  private boolean targetAcousticnessEnabled = false;
  
  private static final String MIN_DANCEABILITY_KEY = "minDanceability";
  private static final String MIN_DANCEABILITY_DEFAULT_VALUE = null;
  
  private String minDanceability = MIN_DANCEABILITY_DEFAULT_VALUE;
  
   private static final String MIN_DANCEABILITY_ENABLED_KEY = "minDanceabilityEnabled";
  
  private boolean minDanceabilityEnabled = false;
  
  private static final String MAX_DANCEABILITY_KEY = "maxDanceability";
  private static final String MAX_DANCEABILITY_DEFAULT_VALUE = null;
  
  private String maxDanceability = MAX_DANCEABILITY_DEFAULT_VALUE;
  
   private static final String MAX_DANCEABILITY_ENABLED_KEY = "maxDanceabilityEnabled";
  
  private boolean maxDanceabilityEnabled = false;
  
  private static final String TARGET_DANCEABILITY_KEY = "targetDanceability";
  private static final String TARGET_DANCEABILITY_DEFAULT_VALUE = null;
  
  private String targetDanceability = TARGET_DANCEABILITY_DEFAULT_VALUE;
  
   private static final String TARGET_DANCEABILITY_ENABLED_KEY = "targetDanceabilityEnabled";
  
  private boolean targetDanceabilityEnabled = false;
  
  /**
   * Durations are ints with a default of 0 and no declared bounds. As a 32-bit int, the largest
   * value the field can hold is 2147483647 milliseconds, about 24.8 days.
   */
  private static final String MIN_DURATION_MS_KEY = "minDurationMs";
  static final Integer MIN_DURATION_MS_DEFAULT_VALUE = Integer.valueOf(0);
  static final Integer MIN_DURATION_MS_MINIMUM_VALUE = null;
  static final Integer MIN_DURATION_MS_MAXIMUM_VALUE = null;
  
  private int minDurationMs = MIN_DURATION_MS_DEFAULT_VALUE;
  
   private static final String MIN_DURATION_MS_ENABLED_KEY = "minDurationMsEnabled";
  
  private boolean minDurationMsEnabled = false;
  
  private static final String MAX_DURATION_MS_KEY = "maxDurationMs";
  /**
   * The max default is also 0. If both duration flags are turned on and neither value is changed,
   * min and max are both 0.
   */
  static final Integer MAX_DURATION_MS_DEFAULT_VALUE = Integer.valueOf(0);
  static final Integer MAX_DURATION_MS_MINIMUM_VALUE = null;
  static final Integer MAX_DURATION_MS_MAXIMUM_VALUE = null;
  
  private int maxDurationMs = MAX_DURATION_MS_DEFAULT_VALUE;
  
   private static final String MAX_DURATION_MS_ENABLED_KEY = "maxDurationMsEnabled";
  
  private boolean maxDurationMsEnabled = false;
  
  private static final String TARGET_DURATION_MS_KEY = "targetDurationMs";
  static final Integer TARGET_DURATION_MS_DEFAULT_VALUE = Integer.valueOf(0);
  static final Integer TARGET_DURATION_MS_MINIMUM_VALUE = null;
  static final Integer TARGET_DURATION_MS_MAXIMUM_VALUE = null;
  
  private int targetDurationMs = TARGET_DURATION_MS_DEFAULT_VALUE;
  
   private static final String TARGET_DURATION_MS_ENABLED_KEY = "targetDurationMsEnabled";
  
  private boolean targetDurationMsEnabled = false;
  
  /**
   * Energy is a text field like acousticness, and its three entries are independent of one
   * another. A min of 0.9 with a max of 0.1 is stored as given, because nothing here compares
   * them.
   */
  private static final String MIN_ENERGY_KEY = "minEnergy";
  private static final String MIN_ENERGY_DEFAULT_VALUE = null;
  
  private String minEnergy = MIN_ENERGY_DEFAULT_VALUE;
  
   private static final String MIN_ENERGY_ENABLED_KEY = "minEnergyEnabled";
  
  private boolean minEnergyEnabled = false;
  
  private static final String MAX_ENERGY_KEY = "maxEnergy";
  private static final String MAX_ENERGY_DEFAULT_VALUE = null;
  
  private String maxEnergy = MAX_ENERGY_DEFAULT_VALUE;
  
   private static final String MAX_ENERGY_ENABLED_KEY = "maxEnergyEnabled";
  
  private boolean maxEnergyEnabled = false;
  
  private static final String TARGET_ENERGY_KEY = "targetEnergy";
  private static final String TARGET_ENERGY_DEFAULT_VALUE = null;
  
  private String targetEnergy = TARGET_ENERGY_DEFAULT_VALUE;
  
   private static final String TARGET_ENERGY_ENABLED_KEY = "targetEnergyEnabled";
  
  private boolean targetEnergyEnabled = false;
  
  private static final String MIN_INSTRUMENTALNESS_KEY = "minInstrumentalness";
  private static final String MIN_INSTRUMENTALNESS_DEFAULT_VALUE = null;
  
  private String minInstrumentalness = MIN_INSTRUMENTALNESS_DEFAULT_VALUE;
  
   private static final String MIN_INSTRUMENTALNESS_ENABLED_KEY = "minInstrumentalnessEnabled";
  
  private boolean minInstrumentalnessEnabled = false;
  
  private static final String MAX_INSTRUMENTALNESS_KEY = "maxInstrumentalness";
  private static final String MAX_INSTRUMENTALNESS_DEFAULT_VALUE = null;
  
  private String maxInstrumentalness = MAX_INSTRUMENTALNESS_DEFAULT_VALUE;
  
   private static final String MAX_INSTRUMENTALNESS_ENABLED_KEY = "maxInstrumentalnessEnabled";
  
  private boolean maxInstrumentalnessEnabled = false;
  
  private static final String TARGET_INSTRUMENTALNESS_KEY = "targetInstrumentalness";
  private static final String TARGET_INSTRUMENTALNESS_DEFAULT_VALUE = null;
  
  private String targetInstrumentalness = TARGET_INSTRUMENTALNESS_DEFAULT_VALUE;
  
   private static final String TARGET_INSTRUMENTALNESS_ENABLED_KEY = "targetInstrumentalnessEnabled";
  
  private boolean targetInstrumentalnessEnabled = false;
  
  /**
   * Key bounds run from 0 to 11, which allows twelve values. The default of 0 is the lower bound,
   * so an unchanged value already lies inside the range.
   */
  private static final String MIN_KEY_KEY = "minKey";
  static final Integer MIN_KEY_DEFAULT_VALUE = Integer.valueOf(0);
  static final Integer MIN_KEY_MINIMUM_VALUE = Integer.valueOf(0);
  static final Integer MIN_KEY_MAXIMUM_VALUE = Integer.valueOf(11);
  
  private int minKey = MIN_KEY_DEFAULT_VALUE;
  
   private static final String MIN_KEY_ENABLED_KEY = "minKeyEnabled";
  
  private boolean minKeyEnabled = false;
  
  private static final String MAX_KEY_KEY = "maxKey";
  static final Integer MAX_KEY_DEFAULT_VALUE = Integer.valueOf(0);
  static final Integer MAX_KEY_MINIMUM_VALUE = Integer.valueOf(0);
  static final Integer MAX_KEY_MAXIMUM_VALUE = Integer.valueOf(11);
  
  private int maxKey = MAX_KEY_DEFAULT_VALUE;
  
   private static final String MAX_KEY_ENABLED_KEY = "maxKeyEnabled";
  
  private boolean maxKeyEnabled = false;
  
  private static final String TARGET_KEY_KEY = "targetKey";
  static final Integer TARGET_KEY_DEFAULT_VALUE = Integer.valueOf(0);
  static final Integer TARGET_KEY_MINIMUM_VALUE = Integer.valueOf(0);
  static final Integer TARGET_KEY_MAXIMUM_VALUE = Integer.valueOf(11);
  
  private int targetKey = TARGET_KEY_DEFAULT_VALUE;
  
   private static final String TARGET_KEY_ENABLED_KEY = "targetKeyEnabled";
  
  private boolean targetKeyEnabled = false;
  
  private static final String MIN_LIVENESS_KEY = "minLiveness";
  private static final String MIN_LIVENESS_DEFAULT_VALUE = null;
  
  private String minLiveness = MIN_LIVENESS_DEFAULT_VALUE;
  
   private static final String MIN_LIVENESS_ENABLED_KEY = "minLivenessEnabled";
  
  private boolean minLivenessEnabled = false;
  
  private static final String MAX_LIVENESS_KEY = "maxLiveness";
  private static final String MAX_LIVENESS_DEFAULT_VALUE = null;
  
  private String maxLiveness = MAX_LIVENESS_DEFAULT_VALUE;
  
   private static final String MAX_LIVENESS_ENABLED_KEY = "maxLivenessEnabled";
  
  private boolean maxLivenessEnabled = false;
  
  private static final String TARGET_LIVENESS_KEY = "targetLiveness";
  private static final String TARGET_LIVENESS_DEFAULT_VALUE = null;
  
  private String targetLiveness = TARGET_LIVENESS_DEFAULT_VALUE;
  
   private static final String TARGET_LIVENESS_ENABLED_KEY = "targetLivenessEnabled";
  
  private boolean targetLivenessEnabled = false;
  
  private static final String MIN_LOUDNESS_KEY = "minLoudness";
  private static final String MIN_LOUDNESS_DEFAULT_VALUE = null;
  
  private String minLoudness = MIN_LOUDNESS_DEFAULT_VALUE;
  
   private static final String MIN_LOUDNESS_ENABLED_KEY = "minLoudnessEnabled";
  
  private boolean minLoudnessEnabled = false;
  
  private static final String MAX_LOUDNESS_KEY = "maxLoudness";
  private static final String MAX_LOUDNESS_DEFAULT_VALUE = null;
  
  private String maxLoudness = MAX_LOUDNESS_DEFAULT_VALUE;
  
   private static final String MAX_LOUDNESS_ENABLED_KEY = "maxLoudnessEnabled";
  
  private boolean maxLoudnessEnabled = false;
  
  private static final String TARGET_LOUDNESS_KEY = "targetLoudness";
  private static final String TARGET_LOUDNESS_DEFAULT_VALUE = null;
  
  private String targetLoudness = TARGET_LOUDNESS_DEFAULT_VALUE;
  
   private static final String TARGET_LOUDNESS_ENABLED_KEY = "targetLoudnessEnabled";
  
  private boolean targetLoudnessEnabled = false;
  
  /**
   * The bounds limit mode to 0 or 1, and the default is 0. A stored 2 would still be kept, since
   * this class does not apply the bounds.
   */
  private static final String MIN_MODE_KEY = "minMode";
  static final Integer MIN_MODE_DEFAULT_VALUE = Integer.valueOf(0);
  static final Integer MIN_MODE_MINIMUM_VALUE = Integer.valueOf(0);
  static final Integer MIN_MODE_MAXIMUM_VALUE = Integer.valueOf(1);
  
  private int minMode = MIN_MODE_DEFAULT_VALUE;
  
   private static final String MIN_MODE_ENABLED_KEY = "minModeEnabled";
  
  private boolean minModeEnabled = false;
  
  private static final String MAX_MODE_KEY = "maxMode";
  static final Integer MAX_MODE_DEFAULT_VALUE = Integer.valueOf(0);
  static final Integer MAX_MODE_MINIMUM_VALUE = Integer.valueOf(0);
  static final Integer MAX_MODE_MAXIMUM_VALUE = Integer.valueOf(1);
  
  private int maxMode = MAX_MODE_DEFAULT_VALUE;
  
   private static final String MAX_MODE_ENABLED_KEY = "maxModeEnabled";
  
  private boolean maxModeEnabled = false;
  
  private static final String TARGET_MODE_KEY = "targetMode";
  static final Integer TARGET_MODE_DEFAULT_VALUE = Integer.valueOf(0);
  static final Integer TARGET_MODE_MINIMUM_VALUE = Integer.valueOf(0);
  static final Integer TARGET_MODE_MAXIMUM_VALUE = Integer.valueOf(1);
  
  private int targetMode = TARGET_MODE_DEFAULT_VALUE;
  
   private static final String TARGET_MODE_ENABLED_KEY = "targetModeEnabled";
  
  private boolean targetModeEnabled = false;
  
  /**
   * Popularity has the same upper bound as limit, 100, but a lower bound of 0 rather than 1. A
   * popularity of 0 is therefore inside its declared range, while a limit of 0 is not.
   */
  private static final String MIN_POPULARITY_KEY = "minPopularity";
  static final Integer MIN_POPULARITY_DEFAULT_VALUE = Integer.valueOf(0);
  static final Integer MIN_POPULARITY_MINIMUM_VALUE = Integer.valueOf(0);
  static final Integer MIN_POPULARITY_MAXIMUM_VALUE = Integer.valueOf(100);
  
  private int minPopularity = MIN_POPULARITY_DEFAULT_VALUE;
  
   private static final String MIN_POPULARITY_ENABLED_KEY = "minPopularityEnabled";
  
  private boolean minPopularityEnabled = false;
  
  private static final String MAX_POPULARITY_KEY = "maxPopularity";
  static final Integer MAX_POPULARITY_DEFAULT_VALUE = Integer.valueOf(0);
  static final Integer MAX_POPULARITY_MINIMUM_VALUE = Integer.valueOf(0);
  static final Integer MAX_POPULARITY_MAXIMUM_VALUE = Integer.valueOf(100);
  
  private int maxPopularity = MAX_POPULARITY_DEFAULT_VALUE;
  
   private static final String MAX_POPULARITY_ENABLED_KEY = "maxPopularityEnabled";
  
  private boolean maxPopularityEnabled = false;
  
  private static final String TARGET_POPULARITY_KEY = "targetPopularity";
  static final Integer TARGET_POPULARITY_DEFAULT_VALUE = Integer.valueOf(0);
  static final Integer TARGET_POPULARITY_MINIMUM_VALUE = Integer.valueOf(0);
  static final Integer TARGET_POPULARITY_MAXIMUM_VALUE = Integer.valueOf(100);
  
  private int targetPopularity = TARGET_POPULARITY_DEFAULT_VALUE;
  
   private static final String TARGET_POPULARITY_ENABLED_KEY = "targetPopularityEnabled";
  
  private boolean targetPopularityEnabled = false;
  
  private static final String MIN_SPEECHINESS_KEY = "minSpeechiness";
  private static final String MIN_SPEECHINESS_DEFAULT_VALUE = null;
  
  private String minSpeechiness = MIN_SPEECHINESS_DEFAULT_VALUE;
  
   private static final String MIN_SPEECHINESS_ENABLED_KEY = "minSpeechinessEnabled";
  
  private boolean minSpeechinessEnabled = false;
  
  private static final String MAX_SPEECHINESS_KEY = "maxSpeechiness";
  private static final String MAX_SPEECHINESS_DEFAULT_VALUE = null;
  
  private String maxSpeechiness = MAX_SPEECHINESS_DEFAULT_VALUE;
  
   private static final String MAX_SPEECHINESS_ENABLED_KEY = "maxSpeechinessEnabled";
  
  private boolean maxSpeechinessEnabled = false;
  
  private static final String TARGET_SPEECHINESS_KEY = "targetSpeechiness";
  private static final String TARGET_SPEECHINESS_DEFAULT_VALUE = null;
  
  private String targetSpeechiness = TARGET_SPEECHINESS_DEFAULT_VALUE;
  
   private static final String TARGET_SPEECHINESS_ENABLED_KEY = "targetSpeechinessEnabled";
  
  private boolean targetSpeechinessEnabled = false;
  
  /**
   * Tempo is text like the fractional attributes. A value such as 120 is stored as the string
   * "120" and is not parsed to a number.
   */
  private static final String MIN_TEMPO_KEY = "minTempo";
  private static final String MIN_TEMPO_DEFAULT_VALUE = null;
  
  private String minTempo = MIN_TEMPO_DEFAULT_VALUE;
  
   private static final String MIN_TEMPO_ENABLED_KEY = "minTempoEnabled";
  
  private boolean minTempoEnabled = false;
  
  private static final String MAX_TEMPO_KEY = "maxTempo";
  private static final String MAX_TEMPO_DEFAULT_VALUE = null;
  
  private String maxTempo = MAX_TEMPO_DEFAULT_VALUE;
  
   private static final String MAX_TEMPO_ENABLED_KEY = "maxTempoEnabled";
  
  private boolean maxTempoEnabled = false;
  
  private static final String TARGET_TEMPO_KEY = "targetTempo";
  private static final String TARGET_TEMPO_DEFAULT_VALUE = null;
  
  private String targetTempo = TARGET_TEMPO_DEFAULT_VALUE;
  
   private static final String TARGET_TEMPO_ENABLED_KEY = "targetTempoEnabled";
  
  private boolean targetTempoEnabled = false;
  
  /**
   * Only this member of the time-signature triple declares a bound: a maximum of 11 with no
   * minimum. The max and target variants below declare neither bound.
   */
  private static final String MIN_TIME_SIGNATURE_KEY = "minTimeSignature";
  static final Integer MIN_TIME_SIGNATURE_DEFAULT_VALUE = Integer.valueOf(0);
  static final Integer MIN_TIME_SIGNATURE_MINIMUM_VALUE = null;
  static final Integer MIN_TIME_SIGNATURE_MAXIMUM_VALUE = Integer.valueOf(11);
  
  private int minTimeSignature = MIN_TIME_SIGNATURE_DEFAULT_VALUE;
  
   private static final String MIN_TIME_SIGNATURE_ENABLED_KEY = "minTimeSignatureEnabled";
  
  private boolean minTimeSignatureEnabled = false;
  
  private static final String MAX_TIME_SIGNATURE_KEY = "maxTimeSignature";
  static final Integer MAX_TIME_SIGNATURE_DEFAULT_VALUE = Integer.valueOf(0);
  static final Integer MAX_TIME_SIGNATURE_MINIMUM_VALUE = null;
  static final Integer MAX_TIME_SIGNATURE_MAXIMUM_VALUE = null;
  
  private int maxTimeSignature = MAX_TIME_SIGNATURE_DEFAULT_VALUE;
  
   private static final String MAX_TIME_SIGNATURE_ENABLED_KEY = "maxTimeSignatureEnabled";
  
  private boolean maxTimeSignatureEnabled = false;
  
  private static final String TARGET_TIME_SIGNATURE_KEY = "targetTimeSignature";
  static final Integer TARGET_TIME_SIGNATURE_DEFAULT_VALUE = Integer.valueOf(0);
  static final Integer TARGET_TIME_SIGNATURE_MINIMUM_VALUE = null;
  static final Integer TARGET_TIME_SIGNATURE_MAXIMUM_VALUE = null;
  
  private int targetTimeSignature = TARGET_TIME_SIGNATURE_DEFAULT_VALUE;
  
   private static final String TARGET_TIME_SIGNATURE_ENABLED_KEY = "targetTimeSignatureEnabled";
  
  private boolean targetTimeSignatureEnabled = false;
  
  /**
   * Valence closes the attribute list. Its defaults are null like those of the other text
   * attributes, so saving an untouched instance passes null to addString for each of its three
   * keys.
   */
  private static final String MIN_VALENCE_KEY = "minValence";
  private static final String MIN_VALENCE_DEFAULT_VALUE = null;
  
  private String minValence = MIN_VALENCE_DEFAULT_VALUE;
  
   private static final String MIN_VALENCE_ENABLED_KEY = "minValenceEnabled";
  
  private boolean minValenceEnabled = false;
  
  private static final String MAX_VALENCE_KEY = "maxValence";
  private static final String MAX_VALENCE_DEFAULT_VALUE = null;
  
  private String maxValence = MAX_VALENCE_DEFAULT_VALUE;
  
   private static final String MAX_VALENCE_ENABLED_KEY = "maxValenceEnabled";
  
  private boolean maxValenceEnabled = false;
  
  private static final String TARGET_VALENCE_KEY = "targetValence";
  private static final String TARGET_VALENCE_DEFAULT_VALUE = null;
  
  private String targetValence = TARGET_VALENCE_DEFAULT_VALUE;
  
   private static final String TARGET_VALENCE_ENABLED_KEY = "targetValenceEnabled";
  
  private boolean targetValenceEnabled = false;
  
  /**
   * Array order matters. Index 0 supplies the default result format, and getResponseMapper returns
   * the first mapper whose identifier matches, so if two entries shared an identifier the earlier
   * one would always win.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    new TransformToTableMapper.Builder()
    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"seeds\":\"rows[0][0]\",\"tracks\":\"rows[0][1]\"}}]")
    .addBodyColumn(new DataColumnSpecCreator("Seeds", JSONCellFactory.TYPE).createSpec())
    .addBodyColumn(new DataColumnSpecCreator("Tracks", JSONCellFactory.TYPE).createSpec())
    .build(),
    new SimpleResponseMapper.Builder().withBody().build(),
  };
  
  /**
   * The result format is the only parameter without an enabled flag, and it is the only one that
   * validateSettings requires.
   */
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * Static fields initialize in textual order, so this line must stay below MAPPERS. If it were
   * moved above, MAPPERS would still be null and class initialization would fail with a
   * NullPointerException.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  
  /**
   * Holds an identifier string, not a mapper. The matching mapper is looked up again on every
   * getResponseMapper call, so changing this field changes the next lookup's result.
   */
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Writes every value and every flag, whatever the flags say, so disabled values survive a save
   * and load round trip. Ints go through addInt, text through addString and flags through
   * addBoolean. The order of the calls has no effect on reading back, because each entry is found
   * by its key.
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    // The typed writer chosen here must match the typed getter used for the same key in
    // loadSettingsFrom. Changing a field from int to String therefore means changing both places
    // together.
    settings.addInt(LIMIT_KEY, limit);
    settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
    settings.addString(MARKET_KEY, market);
    settings.addBoolean(MARKET_ENABLED_KEY, marketEnabled);
    settings.addString(SEED_ARTISTS_KEY, seedArtists);
    settings.addBoolean(SEED_ARTISTS_ENABLED_KEY, seedArtistsEnabled);
    settings.addString(SEED_GENRES_KEY, seedGenres);
    settings.addBoolean(SEED_GENRES_ENABLED_KEY, seedGenresEnabled);
    settings.addString(SEED_TRACKS_KEY, seedTracks);
    settings.addBoolean(SEED_TRACKS_ENABLED_KEY, seedTracksEnabled);
    settings.addString(MIN_ACOUSTICNESS_KEY, minAcousticness);
    settings.addBoolean(MIN_ACOUSTICNESS_ENABLED_KEY, minAcousticnessEnabled);
    settings.addString(MAX_ACOUSTICNESS_KEY, maxAcousticness);
    settings.addBoolean(MAX_ACOUSTICNESS_ENABLED_KEY, maxAcousticnessEnabled);
    settings.addString(TARGET_ACOUSTICNESS_KEY, targetAcousticness);
    settings.addBoolean(TARGET_ACOUSTICNESS_ENABLED_KEY, targetAcousticnessEnabled);
    settings.addString(MIN_DANCEABILITY_KEY, minDanceability);
    settings.addBoolean(MIN_DANCEABILITY_ENABLED_KEY, minDanceabilityEnabled);
    settings.addString(MAX_DANCEABILITY_KEY, maxDanceability);
    settings.addBoolean(MAX_DANCEABILITY_ENABLED_KEY, maxDanceabilityEnabled);
    settings.addString(TARGET_DANCEABILITY_KEY, targetDanceability);
    settings.addBoolean(TARGET_DANCEABILITY_ENABLED_KEY, targetDanceabilityEnabled);
    settings.addInt(MIN_DURATION_MS_KEY, minDurationMs);
    settings.addBoolean(MIN_DURATION_MS_ENABLED_KEY, minDurationMsEnabled);
    settings.addInt(MAX_DURATION_MS_KEY, maxDurationMs);
    settings.addBoolean(MAX_DURATION_MS_ENABLED_KEY, maxDurationMsEnabled);
    settings.addInt(TARGET_DURATION_MS_KEY, targetDurationMs);
    settings.addBoolean(TARGET_DURATION_MS_ENABLED_KEY, targetDurationMsEnabled);
    settings.addString(MIN_ENERGY_KEY, minEnergy);
    settings.addBoolean(MIN_ENERGY_ENABLED_KEY, minEnergyEnabled);
    settings.addString(MAX_ENERGY_KEY, maxEnergy);
    settings.addBoolean(MAX_ENERGY_ENABLED_KEY, maxEnergyEnabled);
    settings.addString(TARGET_ENERGY_KEY, targetEnergy);
    settings.addBoolean(TARGET_ENERGY_ENABLED_KEY, targetEnergyEnabled);
    settings.addString(MIN_INSTRUMENTALNESS_KEY, minInstrumentalness);
    settings.addBoolean(MIN_INSTRUMENTALNESS_ENABLED_KEY, minInstrumentalnessEnabled);
    settings.addString(MAX_INSTRUMENTALNESS_KEY, maxInstrumentalness);
    settings.addBoolean(MAX_INSTRUMENTALNESS_ENABLED_KEY, maxInstrumentalnessEnabled);
    settings.addString(TARGET_INSTRUMENTALNESS_KEY, targetInstrumentalness);
    settings.addBoolean(TARGET_INSTRUMENTALNESS_ENABLED_KEY, targetInstrumentalnessEnabled);
    settings.addInt(MIN_KEY_KEY, minKey);
    settings.addBoolean(MIN_KEY_ENABLED_KEY, minKeyEnabled);
    settings.addInt(MAX_KEY_KEY, maxKey);
    settings.addBoolean(MAX_KEY_ENABLED_KEY, maxKeyEnabled);
    settings.addInt(TARGET_KEY_KEY, targetKey);
    settings.addBoolean(TARGET_KEY_ENABLED_KEY, targetKeyEnabled);
    settings.addString(MIN_LIVENESS_KEY, minLiveness);
    settings.addBoolean(MIN_LIVENESS_ENABLED_KEY, minLivenessEnabled);
    settings.addString(MAX_LIVENESS_KEY, maxLiveness);
    settings.addBoolean(MAX_LIVENESS_ENABLED_KEY, maxLivenessEnabled);
    settings.addString(TARGET_LIVENESS_KEY, targetLiveness);
    settings.addBoolean(TARGET_LIVENESS_ENABLED_KEY, targetLivenessEnabled);
    settings.addString(MIN_LOUDNESS_KEY, minLoudness);
    settings.addBoolean(MIN_LOUDNESS_ENABLED_KEY, minLoudnessEnabled);
    settings.addString(MAX_LOUDNESS_KEY, maxLoudness);
    settings.addBoolean(MAX_LOUDNESS_ENABLED_KEY, maxLoudnessEnabled);
    settings.addString(TARGET_LOUDNESS_KEY, targetLoudness);
    settings.addBoolean(TARGET_LOUDNESS_ENABLED_KEY, targetLoudnessEnabled);
    settings.addInt(MIN_MODE_KEY, minMode);
    settings.addBoolean(MIN_MODE_ENABLED_KEY, minModeEnabled);
    settings.addInt(MAX_MODE_KEY, maxMode);
    settings.addBoolean(MAX_MODE_ENABLED_KEY, maxModeEnabled);
    settings.addInt(TARGET_MODE_KEY, targetMode);
    settings.addBoolean(TARGET_MODE_ENABLED_KEY, targetModeEnabled);
    settings.addInt(MIN_POPULARITY_KEY, minPopularity);
    settings.addBoolean(MIN_POPULARITY_ENABLED_KEY, minPopularityEnabled);
    settings.addInt(MAX_POPULARITY_KEY, maxPopularity);
    settings.addBoolean(MAX_POPULARITY_ENABLED_KEY, maxPopularityEnabled);
    settings.addInt(TARGET_POPULARITY_KEY, targetPopularity);
    settings.addBoolean(TARGET_POPULARITY_ENABLED_KEY, targetPopularityEnabled);
    settings.addString(MIN_SPEECHINESS_KEY, minSpeechiness);
    settings.addBoolean(MIN_SPEECHINESS_ENABLED_KEY, minSpeechinessEnabled);
    settings.addString(MAX_SPEECHINESS_KEY, maxSpeechiness);
    settings.addBoolean(MAX_SPEECHINESS_ENABLED_KEY, maxSpeechinessEnabled);
    settings.addString(TARGET_SPEECHINESS_KEY, targetSpeechiness);
    settings.addBoolean(TARGET_SPEECHINESS_ENABLED_KEY, targetSpeechinessEnabled);
    settings.addString(MIN_TEMPO_KEY, minTempo);
    settings.addBoolean(MIN_TEMPO_ENABLED_KEY, minTempoEnabled);
    settings.addString(MAX_TEMPO_KEY, maxTempo);
    settings.addBoolean(MAX_TEMPO_ENABLED_KEY, maxTempoEnabled);
    settings.addString(TARGET_TEMPO_KEY, targetTempo);
    settings.addBoolean(TARGET_TEMPO_ENABLED_KEY, targetTempoEnabled);
    settings.addInt(MIN_TIME_SIGNATURE_KEY, minTimeSignature);
    settings.addBoolean(MIN_TIME_SIGNATURE_ENABLED_KEY, minTimeSignatureEnabled);
    settings.addInt(MAX_TIME_SIGNATURE_KEY, maxTimeSignature);
    settings.addBoolean(MAX_TIME_SIGNATURE_ENABLED_KEY, maxTimeSignatureEnabled);
    settings.addInt(TARGET_TIME_SIGNATURE_KEY, targetTimeSignature);
    settings.addBoolean(TARGET_TIME_SIGNATURE_ENABLED_KEY, targetTimeSignatureEnabled);
    settings.addString(MIN_VALENCE_KEY, minValence);
    settings.addBoolean(MIN_VALENCE_ENABLED_KEY, minValenceEnabled);
    settings.addString(MAX_VALENCE_KEY, maxValence);
    settings.addBoolean(MAX_VALENCE_ENABLED_KEY, maxValenceEnabled);
    settings.addString(TARGET_VALENCE_KEY, targetValence);
    settings.addBoolean(TARGET_VALENCE_ENABLED_KEY, targetValenceEnabled);
    // The format is written last, but like every other entry it is read back by key, not by
    // position.
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }
  
  /**
   * Uses only the getters that take a fallback, so a missing key never throws. Each value gets its
   * declared default and each flag gets false, which means settings saved before a parameter
   * existed load with that parameter off.
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {
    // getInt takes an int fallback, so LIMIT_DEFAULT_VALUE is unboxed here. The fallback of 20
    // applies only when the key is absent; a stored out-of-range number is returned as stored.
    limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
    limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
    // The fallback is null, so a missing market key leaves the field null, matching a freshly
    // constructed instance.
    market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
    marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);
    seedArtists = settings.getString(SEED_ARTISTS_KEY, SEED_ARTISTS_DEFAULT_VALUE);
    seedArtistsEnabled = settings.getBoolean(SEED_ARTISTS_ENABLED_KEY, false);
    seedGenres = settings.getString(SEED_GENRES_KEY, SEED_GENRES_DEFAULT_VALUE);
    seedGenresEnabled = settings.getBoolean(SEED_GENRES_ENABLED_KEY, false);
    seedTracks = settings.getString(SEED_TRACKS_KEY, SEED_TRACKS_DEFAULT_VALUE);
    seedTracksEnabled = settings.getBoolean(SEED_TRACKS_ENABLED_KEY, false);
    minAcousticness = settings.getString(MIN_ACOUSTICNESS_KEY, MIN_ACOUSTICNESS_DEFAULT_VALUE);
    minAcousticnessEnabled = settings.getBoolean(MIN_ACOUSTICNESS_ENABLED_KEY, false);
    maxAcousticness = settings.getString(MAX_ACOUSTICNESS_KEY, MAX_ACOUSTICNESS_DEFAULT_VALUE);
    maxAcousticnessEnabled = settings.getBoolean(MAX_ACOUSTICNESS_ENABLED_KEY, false);
    targetAcousticness = settings.getString(TARGET_ACOUSTICNESS_KEY, TARGET_ACOUSTICNESS_DEFAULT_VALUE);
    targetAcousticnessEnabled = settings.getBoolean(TARGET_ACOUSTICNESS_ENABLED_KEY, false);
    minDanceability = settings.getString(MIN_DANCEABILITY_KEY, MIN_DANCEABILITY_DEFAULT_VALUE);
    minDanceabilityEnabled = settings.getBoolean(MIN_DANCEABILITY_ENABLED_KEY, false);
    maxDanceability = settings.getString(MAX_DANCEABILITY_KEY, MAX_DANCEABILITY_DEFAULT_VALUE);
    maxDanceabilityEnabled = settings.getBoolean(MAX_DANCEABILITY_ENABLED_KEY, false);
    targetDanceability = settings.getString(TARGET_DANCEABILITY_KEY, TARGET_DANCEABILITY_DEFAULT_VALUE);
    targetDanceabilityEnabled = settings.getBoolean(TARGET_DANCEABILITY_ENABLED_KEY, false);
    // Duration fallbacks unbox to 0, so settings without these keys load a duration of 0 with its
    // flag off.
    minDurationMs = settings.getInt(MIN_DURATION_MS_KEY, MIN_DURATION_MS_DEFAULT_VALUE);
    minDurationMsEnabled = settings.getBoolean(MIN_DURATION_MS_ENABLED_KEY, false);
    maxDurationMs = settings.getInt(MAX_DURATION_MS_KEY, MAX_DURATION_MS_DEFAULT_VALUE);
    maxDurationMsEnabled = settings.getBoolean(MAX_DURATION_MS_ENABLED_KEY, false);
    targetDurationMs = settings.getInt(TARGET_DURATION_MS_KEY, TARGET_DURATION_MS_DEFAULT_VALUE);
    targetDurationMsEnabled = settings.getBoolean(TARGET_DURATION_MS_ENABLED_KEY, false);
    minEnergy = settings.getString(MIN_ENERGY_KEY, MIN_ENERGY_DEFAULT_VALUE);
    minEnergyEnabled = settings.getBoolean(MIN_ENERGY_ENABLED_KEY, false);
    maxEnergy = settings.getString(MAX_ENERGY_KEY, MAX_ENERGY_DEFAULT_VALUE);
    maxEnergyEnabled = settings.getBoolean(MAX_ENERGY_ENABLED_KEY, false);
    targetEnergy = settings.getString(TARGET_ENERGY_KEY, TARGET_ENERGY_DEFAULT_VALUE);
    targetEnergyEnabled = settings.getBoolean(TARGET_ENERGY_ENABLED_KEY, false);
    minInstrumentalness = settings.getString(MIN_INSTRUMENTALNESS_KEY, MIN_INSTRUMENTALNESS_DEFAULT_VALUE);
    minInstrumentalnessEnabled = settings.getBoolean(MIN_INSTRUMENTALNESS_ENABLED_KEY, false);
    maxInstrumentalness = settings.getString(MAX_INSTRUMENTALNESS_KEY, MAX_INSTRUMENTALNESS_DEFAULT_VALUE);
    maxInstrumentalnessEnabled = settings.getBoolean(MAX_INSTRUMENTALNESS_ENABLED_KEY, false);
    targetInstrumentalness = settings.getString(TARGET_INSTRUMENTALNESS_KEY, TARGET_INSTRUMENTALNESS_DEFAULT_VALUE);
    targetInstrumentalnessEnabled = settings.getBoolean(TARGET_INSTRUMENTALNESS_ENABLED_KEY, false);
    // For key, mode and popularity the fallback 0 lies inside the declared range. A missing entry
    // therefore loads a value that those bounds would accept.
    minKey = settings.getInt(MIN_KEY_KEY, MIN_KEY_DEFAULT_VALUE);
    minKeyEnabled = settings.getBoolean(MIN_KEY_ENABLED_KEY, false);
    maxKey = settings.getInt(MAX_KEY_KEY, MAX_KEY_DEFAULT_VALUE);
    maxKeyEnabled = settings.getBoolean(MAX_KEY_ENABLED_KEY, false);
    targetKey = settings.getInt(TARGET_KEY_KEY, TARGET_KEY_DEFAULT_VALUE);
    targetKeyEnabled = settings.getBoolean(TARGET_KEY_ENABLED_KEY, false);
    minLiveness = settings.getString(MIN_LIVENESS_KEY, MIN_LIVENESS_DEFAULT_VALUE);
    minLivenessEnabled = settings.getBoolean(MIN_LIVENESS_ENABLED_KEY, false);
    maxLiveness = settings.getString(MAX_LIVENESS_KEY, MAX_LIVENESS_DEFAULT_VALUE);
    maxLivenessEnabled = settings.getBoolean(MAX_LIVENESS_ENABLED_KEY, false);
    targetLiveness = settings.getString(TARGET_LIVENESS_KEY, TARGET_LIVENESS_DEFAULT_VALUE);
    targetLivenessEnabled = settings.getBoolean(TARGET_LIVENESS_ENABLED_KEY, false);
    minLoudness = settings.getString(MIN_LOUDNESS_KEY, MIN_LOUDNESS_DEFAULT_VALUE);
    minLoudnessEnabled = settings.getBoolean(MIN_LOUDNESS_ENABLED_KEY, false);
    maxLoudness = settings.getString(MAX_LOUDNESS_KEY, MAX_LOUDNESS_DEFAULT_VALUE);
    maxLoudnessEnabled = settings.getBoolean(MAX_LOUDNESS_ENABLED_KEY, false);
    targetLoudness = settings.getString(TARGET_LOUDNESS_KEY, TARGET_LOUDNESS_DEFAULT_VALUE);
    targetLoudnessEnabled = settings.getBoolean(TARGET_LOUDNESS_ENABLED_KEY, false);
    minMode = settings.getInt(MIN_MODE_KEY, MIN_MODE_DEFAULT_VALUE);
    minModeEnabled = settings.getBoolean(MIN_MODE_ENABLED_KEY, false);
    maxMode = settings.getInt(MAX_MODE_KEY, MAX_MODE_DEFAULT_VALUE);
    maxModeEnabled = settings.getBoolean(MAX_MODE_ENABLED_KEY, false);
    targetMode = settings.getInt(TARGET_MODE_KEY, TARGET_MODE_DEFAULT_VALUE);
    targetModeEnabled = settings.getBoolean(TARGET_MODE_ENABLED_KEY, false);
    minPopularity = settings.getInt(MIN_POPULARITY_KEY, MIN_POPULARITY_DEFAULT_VALUE);
    minPopularityEnabled = settings.getBoolean(MIN_POPULARITY_ENABLED_KEY, false);
    maxPopularity = settings.getInt(MAX_POPULARITY_KEY, MAX_POPULARITY_DEFAULT_VALUE);
    maxPopularityEnabled = settings.getBoolean(MAX_POPULARITY_ENABLED_KEY, false);
    targetPopularity = settings.getInt(TARGET_POPULARITY_KEY, TARGET_POPULARITY_DEFAULT_VALUE);
    targetPopularityEnabled = settings.getBoolean(TARGET_POPULARITY_ENABLED_KEY, false);
    minSpeechiness = settings.getString(MIN_SPEECHINESS_KEY, MIN_SPEECHINESS_DEFAULT_VALUE);
    minSpeechinessEnabled = settings.getBoolean(MIN_SPEECHINESS_ENABLED_KEY, false);
    maxSpeechiness = settings.getString(MAX_SPEECHINESS_KEY, MAX_SPEECHINESS_DEFAULT_VALUE);
    maxSpeechinessEnabled = settings.getBoolean(MAX_SPEECHINESS_ENABLED_KEY, false);
    targetSpeechiness = settings.getString(TARGET_SPEECHINESS_KEY, TARGET_SPEECHINESS_DEFAULT_VALUE);
    targetSpeechinessEnabled = settings.getBoolean(TARGET_SPEECHINESS_ENABLED_KEY, false);
    minTempo = settings.getString(MIN_TEMPO_KEY, MIN_TEMPO_DEFAULT_VALUE);
    minTempoEnabled = settings.getBoolean(MIN_TEMPO_ENABLED_KEY, false);
    maxTempo = settings.getString(MAX_TEMPO_KEY, MAX_TEMPO_DEFAULT_VALUE);
    maxTempoEnabled = settings.getBoolean(MAX_TEMPO_ENABLED_KEY, false);
    targetTempo = settings.getString(TARGET_TEMPO_KEY, TARGET_TEMPO_DEFAULT_VALUE);
    targetTempoEnabled = settings.getBoolean(TARGET_TEMPO_ENABLED_KEY, false);
    // A missing time-signature key loads 0. For the minimum, that is at or below the declared
    // maximum of 11.
    minTimeSignature = settings.getInt(MIN_TIME_SIGNATURE_KEY, MIN_TIME_SIGNATURE_DEFAULT_VALUE);
    minTimeSignatureEnabled = settings.getBoolean(MIN_TIME_SIGNATURE_ENABLED_KEY, false);
    maxTimeSignature = settings.getInt(MAX_TIME_SIGNATURE_KEY, MAX_TIME_SIGNATURE_DEFAULT_VALUE);
    maxTimeSignatureEnabled = settings.getBoolean(MAX_TIME_SIGNATURE_ENABLED_KEY, false);
    targetTimeSignature = settings.getInt(TARGET_TIME_SIGNATURE_KEY, TARGET_TIME_SIGNATURE_DEFAULT_VALUE);
    targetTimeSignatureEnabled = settings.getBoolean(TARGET_TIME_SIGNATURE_ENABLED_KEY, false);
    minValence = settings.getString(MIN_VALENCE_KEY, MIN_VALENCE_DEFAULT_VALUE);
    minValenceEnabled = settings.getBoolean(MIN_VALENCE_ENABLED_KEY, false);
    maxValence = settings.getString(MAX_VALENCE_KEY, MAX_VALENCE_DEFAULT_VALUE);
    maxValenceEnabled = settings.getBoolean(MAX_VALENCE_ENABLED_KEY, false);
    targetValence = settings.getString(TARGET_VALENCE_KEY, TARGET_VALENCE_DEFAULT_VALUE);
    targetValenceEnabled = settings.getBoolean(TARGET_VALENCE_ENABLED_KEY, false);
    // A missing key falls back to the literal "raw_response" rather than to
    // RESULT_FORMAT_DEFAULT_VALUE. Whatever text ends up here, getResponseMapper succeeds only if
    // it equals the identifier of an entry in MAPPERS.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }
  
  /**
   * Checks only the result format: both null and the empty string fail with the message shown. It
   * does not confirm that the text names a mapper, so a value such as "xyz" passes here and fails
   * later in getResponseMapper.
   */
  void validateSettings() throws InvalidSettingsException {    
    // Null is tested first, so isEmpty is never called on a null reference.
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }
  
  /**
   * Accessors come in pairs named after their parameter. The no-argument form reads the field; the
   * one-argument form overwrites it with no check and no effect on other fields.
   */
  int limit() {
    return limit;
  }
  
  /**
   * Stores the value as given. For example, limit(250) keeps 250 even though LIMIT_MAXIMUM_VALUE
   * is 100, and limitEnabled is not changed.
   */
  void limit(int value) {
    limit = value;
  }
  
  boolean limitEnabled() {
    return limitEnabled;
  }
  
  void limitEnabled(boolean value) {
    limitEnabled = value;
  }
  
  String market() {
    return market;
  }
  
  /**
   * Accepts null. Since MARKET_DEFAULT_VALUE is also null, passing null returns the field to its
   * initial state.
   */
  void market(String value) {
    market = value;
  }
  
  boolean marketEnabled() {
    return marketEnabled;
  }
  
  void marketEnabled(boolean value) {
    marketEnabled = value;
  }
  
  /**
   * Returns the stored text exactly as set or loaded. With no load and no setter call, the result
   * is null.
   */
  String seedArtists() {
    return seedArtists;
  }
  
  void seedArtists(String value) {
    seedArtists = value;
  }
  
  boolean seedArtistsEnabled() {
    return seedArtistsEnabled;
  }
  
  void seedArtistsEnabled(boolean value) {
    seedArtistsEnabled = value;
  }
  
  String seedGenres() {
    return seedGenres;
  }
  
  void seedGenres(String value) {
    seedGenres = value;
  }
  
  boolean seedGenresEnabled() {
    return seedGenresEnabled;
  }
  
  void seedGenresEnabled(boolean value) {
    seedGenresEnabled = value;
  }
  
  String seedTracks() {
    return seedTracks;
  }
  
  /**
   * Replaces the whole seed string at once, with no append. Adding one more track means passing
   * the full list again.
   */
  void seedTracks(String value) {
    seedTracks = value;
  }
  
  boolean seedTracksEnabled() {
    return seedTracksEnabled;
  }
  
  void seedTracksEnabled(boolean value) {
    seedTracksEnabled = value;
  }
  
  String minAcousticness() {
    return minAcousticness;
  }
  
  /**
   * No conversion happens here. The string is kept exactly as passed, including any surrounding
   * spaces, and goes out unchanged on the next save.
   */
  void minAcousticness(String value) {
    minAcousticness = value;
  }
  
  boolean minAcousticnessEnabled() {
    return minAcousticnessEnabled;
  }
  
  void minAcousticnessEnabled(boolean value) {
    minAcousticnessEnabled = value;
  }
  
  String maxAcousticness() {
    return maxAcousticness;
  }
  
  void maxAcousticness(String value) {
    maxAcousticness = value;
  }
  
  boolean maxAcousticnessEnabled() {
    return maxAcousticnessEnabled;
  }
  
  void maxAcousticnessEnabled(boolean value) {
    maxAcousticnessEnabled = value;
  }
  
  String targetAcousticness() {
    return targetAcousticness;
  }
  
  void targetAcousticness(String value) {
    targetAcousticness = value;
  }
  
  boolean targetAcousticnessEnabled() {
    return targetAcousticnessEnabled;
  }
  
  void targetAcousticnessEnabled(boolean value) {
    targetAcousticnessEnabled = value;
  }
  
  String minDanceability() {
    return minDanceability;
  }
  
  void minDanceability(String value) {
    minDanceability = value;
  }
  
  boolean minDanceabilityEnabled() {
    return minDanceabilityEnabled;
  }
  
  void minDanceabilityEnabled(boolean value) {
    minDanceabilityEnabled = value;
  }
  
  String maxDanceability() {
    return maxDanceability;
  }
  
  void maxDanceability(String value) {
    maxDanceability = value;
  }
  
  boolean maxDanceabilityEnabled() {
    return maxDanceabilityEnabled;
  }
  
  void maxDanceabilityEnabled(boolean value) {
    maxDanceabilityEnabled = value;
  }
  
  String targetDanceability() {
    return targetDanceability;
  }
  
  void targetDanceability(String value) {
    targetDanceability = value;
  }
  
  boolean targetDanceabilityEnabled() {
    return targetDanceabilityEnabled;
  }
  
  void targetDanceabilityEnabled(boolean value) {
    targetDanceabilityEnabled = value;
  }
  
  /**
   * Returns a primitive, so an unused duration reads as 0 rather than null. Only the enabled flag
   * tells an unused 0 apart from a chosen 0.
   */
  int minDurationMs() {
    return minDurationMs;
  }
  
  void minDurationMs(int value) {
    minDurationMs = value;
  }
  
  boolean minDurationMsEnabled() {
    return minDurationMsEnabled;
  }
  
  void minDurationMsEnabled(boolean value) {
    minDurationMsEnabled = value;
  }
  
  int maxDurationMs() {
    return maxDurationMs;
  }
  
  void maxDurationMs(int value) {
    maxDurationMs = value;
  }
  
  boolean maxDurationMsEnabled() {
    return maxDurationMsEnabled;
  }
  
  void maxDurationMsEnabled(boolean value) {
    maxDurationMsEnabled = value;
  }
  
  int targetDurationMs() {
    return targetDurationMs;
  }
  
  void targetDurationMs(int value) {
    targetDurationMs = value;
  }
  
  boolean targetDurationMsEnabled() {
    return targetDurationMsEnabled;
  }
  
  void targetDurationMsEnabled(boolean value) {
    targetDurationMsEnabled = value;
  }
  
  String minEnergy() {
    return minEnergy;
  }
  
  void minEnergy(String value) {
    minEnergy = value;
  }
  
  boolean minEnergyEnabled() {
    return minEnergyEnabled;
  }
  
  void minEnergyEnabled(boolean value) {
    minEnergyEnabled = value;
  }
  
  String maxEnergy() {
    return maxEnergy;
  }
  
  void maxEnergy(String value) {
    maxEnergy = value;
  }
  
  boolean maxEnergyEnabled() {
    return maxEnergyEnabled;
  }
  
  void maxEnergyEnabled(boolean value) {
    maxEnergyEnabled = value;
  }
  
  String targetEnergy() {
    return targetEnergy;
  }
  
  void targetEnergy(String value) {
    targetEnergy = value;
  }
  
  boolean targetEnergyEnabled() {
    return targetEnergyEnabled;
  }
  
  void targetEnergyEnabled(boolean value) {
    targetEnergyEnabled = value;
  }
  
  String minInstrumentalness() {
    return minInstrumentalness;
  }
  
  void minInstrumentalness(String value) {
    minInstrumentalness = value;
  }
  
  boolean minInstrumentalnessEnabled() {
    return minInstrumentalnessEnabled;
  }
  
  void minInstrumentalnessEnabled(boolean value) {
    minInstrumentalnessEnabled = value;
  }
  
  String maxInstrumentalness() {
    return maxInstrumentalness;
  }
  
  void maxInstrumentalness(String value) {
    maxInstrumentalness = value;
  }
  
  boolean maxInstrumentalnessEnabled() {
    return maxInstrumentalnessEnabled;
  }
  
  void maxInstrumentalnessEnabled(boolean value) {
    maxInstrumentalnessEnabled = value;
  }
  
  String targetInstrumentalness() {
    return targetInstrumentalness;
  }
  
  void targetInstrumentalness(String value) {
    targetInstrumentalness = value;
  }
  
  boolean targetInstrumentalnessEnabled() {
    return targetInstrumentalnessEnabled;
  }
  
  void targetInstrumentalnessEnabled(boolean value) {
    targetInstrumentalnessEnabled = value;
  }
  
  int minKey() {
    return minKey;
  }
  
  /**
   * minKey(12) is stored even though MIN_KEY_MAXIMUM_VALUE is 11. Any range enforcement has to
   * happen before this call.
   */
  void minKey(int value) {
    minKey = value;
  }
  
  boolean minKeyEnabled() {
    return minKeyEnabled;
  }
  
  void minKeyEnabled(boolean value) {
    minKeyEnabled = value;
  }
  
  int maxKey() {
    return maxKey;
  }
  
  void maxKey(int value) {
    maxKey = value;
  }
  
  boolean maxKeyEnabled() {
    return maxKeyEnabled;
  }
  
  void maxKeyEnabled(boolean value) {
    maxKeyEnabled = value;
  }
  
  int targetKey() {
    return targetKey;
  }
  
  void targetKey(int value) {
    targetKey = value;
  }
  
  boolean targetKeyEnabled() {
    return targetKeyEnabled;
  }
  
  void targetKeyEnabled(boolean value) {
    targetKeyEnabled = value;
  }
  
  String minLiveness() {
    return minLiveness;
  }
  
  void minLiveness(String value) {
    minLiveness = value;
  }
  
  boolean minLivenessEnabled() {
    return minLivenessEnabled;
  }
  
  void minLivenessEnabled(boolean value) {
    minLivenessEnabled = value;
  }
  
  String maxLiveness() {
    return maxLiveness;
  }
  
  void maxLiveness(String value) {
    maxLiveness = value;
  }
  
  boolean maxLivenessEnabled() {
    return maxLivenessEnabled;
  }
  
  void maxLivenessEnabled(boolean value) {
    maxLivenessEnabled = value;
  }
  
  String targetLiveness() {
    return targetLiveness;
  }
  
  void targetLiveness(String value) {
    targetLiveness = value;
  }
  
  boolean targetLivenessEnabled() {
    return targetLivenessEnabled;
  }
  
  void targetLivenessEnabled(boolean value) {
    targetLivenessEnabled = value;
  }
  
  String minLoudness() {
    return minLoudness;
  }
  
  void minLoudness(String value) {
    minLoudness = value;
  }
  
  boolean minLoudnessEnabled() {
    return minLoudnessEnabled;
  }
  
  void minLoudnessEnabled(boolean value) {
    minLoudnessEnabled = value;
  }
  
  String maxLoudness() {
    return maxLoudness;
  }
  
  void maxLoudness(String value) {
    maxLoudness = value;
  }
  
  boolean maxLoudnessEnabled() {
    return maxLoudnessEnabled;
  }
  
  void maxLoudnessEnabled(boolean value) {
    maxLoudnessEnabled = value;
  }
  
  String targetLoudness() {
    return targetLoudness;
  }
  
  void targetLoudness(String value) {
    targetLoudness = value;
  }
  
  boolean targetLoudnessEnabled() {
    return targetLoudnessEnabled;
  }
  
  void targetLoudnessEnabled(boolean value) {
    targetLoudnessEnabled = value;
  }
  
  int minMode() {
    return minMode;
  }
  
  /**
   * Like the other int setters, it takes any int, so minMode(-1) is kept even though
   * MIN_MODE_MINIMUM_VALUE is 0.
   */
  void minMode(int value) {
    minMode = value;
  }
  
  boolean minModeEnabled() {
    return minModeEnabled;
  }
  
  void minModeEnabled(boolean value) {
    minModeEnabled = value;
  }
  
  int maxMode() {
    return maxMode;
  }
  
  void maxMode(int value) {
    maxMode = value;
  }
  
  boolean maxModeEnabled() {
    return maxModeEnabled;
  }
  
  void maxModeEnabled(boolean value) {
    maxModeEnabled = value;
  }
  
  int targetMode() {
    return targetMode;
  }
  
  void targetMode(int value) {
    targetMode = value;
  }
  
  boolean targetModeEnabled() {
    return targetModeEnabled;
  }
  
  void targetModeEnabled(boolean value) {
    targetModeEnabled = value;
  }
  
  int minPopularity() {
    return minPopularity;
  }
  
  /**
   * Popularity is an int, so a fractional figure cannot be stored here. The caller must round or
   * truncate before calling.
   */
  void minPopularity(int value) {
    minPopularity = value;
  }
  
  boolean minPopularityEnabled() {
    return minPopularityEnabled;
  }
  
  void minPopularityEnabled(boolean value) {
    minPopularityEnabled = value;
  }
  
  int maxPopularity() {
    return maxPopularity;
  }
  
  void maxPopularity(int value) {
    maxPopularity = value;
  }
  
  boolean maxPopularityEnabled() {
    return maxPopularityEnabled;
  }
  
  void maxPopularityEnabled(boolean value) {
    maxPopularityEnabled = value;
  }
  
  int targetPopularity() {
    return targetPopularity;
  }
  
  void targetPopularity(int value) {
    targetPopularity = value;
  }
  
  boolean targetPopularityEnabled() {
    return targetPopularityEnabled;
  }
  
  void targetPopularityEnabled(boolean value) {
    targetPopularityEnabled = value;
  }
  
  String minSpeechiness() {
    return minSpeechiness;
  }
  
  void minSpeechiness(String value) {
    minSpeechiness = value;
  }
  
  boolean minSpeechinessEnabled() {
    return minSpeechinessEnabled;
  }
  
  void minSpeechinessEnabled(boolean value) {
    minSpeechinessEnabled = value;
  }
  
  String maxSpeechiness() {
    return maxSpeechiness;
  }
  
  void maxSpeechiness(String value) {
    maxSpeechiness = value;
  }
  
  boolean maxSpeechinessEnabled() {
    return maxSpeechinessEnabled;
  }
  
  void maxSpeechinessEnabled(boolean value) {
    maxSpeechinessEnabled = value;
  }
  
  String targetSpeechiness() {
    return targetSpeechiness;
  }
  
  void targetSpeechiness(String value) {
    targetSpeechiness = value;
  }
  
  boolean targetSpeechinessEnabled() {
    return targetSpeechinessEnabled;
  }
  
  void targetSpeechinessEnabled(boolean value) {
    targetSpeechinessEnabled = value;
  }
  
  String minTempo() {
    return minTempo;
  }
  
  /**
   * The tempo setter takes text. A value such as 98.5 keeps its decimal part, unlike the
   * int-valued parameters.
   */
  void minTempo(String value) {
    minTempo = value;
  }
  
  boolean minTempoEnabled() {
    return minTempoEnabled;
  }
  
  void minTempoEnabled(boolean value) {
    minTempoEnabled = value;
  }
  
  String maxTempo() {
    return maxTempo;
  }
  
  void maxTempo(String value) {
    maxTempo = value;
  }
  
  boolean maxTempoEnabled() {
    return maxTempoEnabled;
  }
  
  void maxTempoEnabled(boolean value) {
    maxTempoEnabled = value;
  }
  
  String targetTempo() {
    return targetTempo;
  }
  
  void targetTempo(String value) {
    targetTempo = value;
  }
  
  boolean targetTempoEnabled() {
    return targetTempoEnabled;
  }
  
  void targetTempoEnabled(boolean value) {
    targetTempoEnabled = value;
  }
  
  /**
   * Returns the current int even when minTimeSignatureEnabled is false. The flag must be checked
   * separately by whoever reads the value.
   */
  int minTimeSignature() {
    return minTimeSignature;
  }
  
  void minTimeSignature(int value) {
    minTimeSignature = value;
  }
  
  boolean minTimeSignatureEnabled() {
    return minTimeSignatureEnabled;
  }
  
  void minTimeSignatureEnabled(boolean value) {
    minTimeSignatureEnabled = value;
  }
  
  int maxTimeSignature() {
    return maxTimeSignature;
  }
  
  void maxTimeSignature(int value) {
    maxTimeSignature = value;
  }
  
  boolean maxTimeSignatureEnabled() {
    return maxTimeSignatureEnabled;
  }
  
  void maxTimeSignatureEnabled(boolean value) {
    maxTimeSignatureEnabled = value;
  }
  
  int targetTimeSignature() {
    return targetTimeSignature;
  }
  
  void targetTimeSignature(int value) {
    targetTimeSignature = value;
  }
  
  boolean targetTimeSignatureEnabled() {
    return targetTimeSignatureEnabled;
  }
  
  void targetTimeSignatureEnabled(boolean value) {
    targetTimeSignatureEnabled = value;
  }
  
  /**
   * Returns null for an untouched instance, so code reading text attributes must handle null as
   * well as any string content.
   */
  String minValence() {
    return minValence;
  }
  
  void minValence(String value) {
    minValence = value;
  }
  
  boolean minValenceEnabled() {
    return minValenceEnabled;
  }
  
  void minValenceEnabled(boolean value) {
    minValenceEnabled = value;
  }
  
  String maxValence() {
    return maxValence;
  }
  
  void maxValence(String value) {
    maxValence = value;
  }
  
  boolean maxValenceEnabled() {
    return maxValenceEnabled;
  }
  
  void maxValenceEnabled(boolean value) {
    maxValenceEnabled = value;
  }
  
  String targetValence() {
    return targetValence;
  }
  
  void targetValence(String value) {
    targetValence = value;
  }
  
  boolean targetValenceEnabled() {
    return targetValenceEnabled;
  }
  
  /**
   * The last flag setter. Like the others, it changes only the flag, and the paired value keeps
   * whatever it held.
   */
  void targetValenceEnabled(boolean value) {
    targetValenceEnabled = value;
  }
  
  /**
   * Returns the identifier text, not a mapper. getResponseMapper calls this to decide which entry
   * of MAPPERS to return.
   */
  String resultFormat() {
    return resultFormat;
  }
  
  /**
   * Takes effect on the next getResponseMapper call, since no mapper is cached. Text that matches
   * no identifier is accepted here and fails only at lookup.
   */
  void resultFormat(String value) {
    resultFormat = value;
  }
  
  /**
   * Searches MAPPERS in order and returns the first entry whose identifier equals resultFormat.
   * With two entries it compares at most twice. For example, if resultFormat equals
   * MAPPERS[1].identifier(), index 0 fails the filter and the second mapper is returned.
   */
  ResponseMapper getResponseMapper() {
    // The format is read into a local once, so the lambda compares every mapper against the same
    // fixed value.
    final var resultFormat = resultFormat();
    // If no identifier matches, including when resultFormat is null and each identifier is
    // non-null, orElseThrow throws NoSuchElementException instead of returning null.
    return Arrays.stream(MAPPERS)
        .filter(m -> m.identifier().equals(resultFormat))
        .findFirst()
        .orElseThrow();
  }
}
