/*
 * Sends a GET request for track recommendations, with a query built from whichever settings are
 * switched on, and turns the JSON reply into a table. configure validates the settings and derives
 * the output spec from the response mapper. execute reads the server URL and interceptors from the
 * incoming config spec and appends one query parameter per enabled setting. It then sends the
 * request through an OkHttp client that logs at debug level, fails with an IOException on a
 * non-2xx status and maps the body. The incoming config object is forwarded as the second output.
 */
package com.bratavan.nodes.spotify.v1.operation.getrecommendations;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

class GetRecommendationsNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetRecommendationsNodeModel.class);

	/**
	 * Source of every query value, its enabled flag and the response mapper; filled by
	 * loadValidatedSettingsFrom and written out by saveSettingsTo.
	 */
	private final GetRecommendationsNodeSettings nodeSettings = new GetRecommendationsNodeSettings();

	protected GetRecommendationsNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port a built-in default config applies; with one, the cast requires the
		// first input's spec to be a ConfigPortObjectSpec, or a ClassCastException follows.
		if (this.getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/recommendations";
		// HttpUrl.parse returns null when serverUrl + path is not a valid http or https URL, so a
		// malformed server URL fails at newBuilder with a NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each parameter is added only when its flag is set, so a disabled one is left out of the
		// URL rather than sent empty. For example, with only limit enabled and
		// String.valueOf(limit()) giving "20", the URL becomes serverUrl +
		// "/recommendations?limit=20".
		if (nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		}
		if (nodeSettings.marketEnabled()) {
			// addQueryParameter percent-encodes the value, so text settings such as market or the
			// seeds need no escaping here.
			urlBuilder.addQueryParameter("market", String.valueOf(nodeSettings.market()));
		}
		// Parameters are appended in the order of these checks, so the seeds follow limit and
		// market in the query string.
		if (nodeSettings.seedArtistsEnabled()) {
			urlBuilder.addQueryParameter("seed_artists", String.valueOf(nodeSettings.seedArtists()));
		}
		if (nodeSettings.seedGenresEnabled()) {
			urlBuilder.addQueryParameter("seed_genres", String.valueOf(nodeSettings.seedGenres()));
		}
		if (nodeSettings.seedTracksEnabled()) {
			urlBuilder.addQueryParameter("seed_tracks", String.valueOf(nodeSettings.seedTracks()));
		}
		// From here the audio features come in groups of three: min, max and target. Each flag and
		// value pair is read independently, so any combination within a group may be sent.
		if (nodeSettings.minAcousticnessEnabled()) {
			urlBuilder.addQueryParameter("min_acousticness", String.valueOf(nodeSettings.minAcousticness()));
		}
		if (nodeSettings.maxAcousticnessEnabled()) {
			urlBuilder.addQueryParameter("max_acousticness", String.valueOf(nodeSettings.maxAcousticness()));
		}
		if (nodeSettings.targetAcousticnessEnabled()) {
			urlBuilder.addQueryParameter("target_acousticness", String.valueOf(nodeSettings.targetAcousticness()));
		}
		if (nodeSettings.minDanceabilityEnabled()) {
			urlBuilder.addQueryParameter("min_danceability", String.valueOf(nodeSettings.minDanceability()));
		}
		if (nodeSettings.maxDanceabilityEnabled()) {
			urlBuilder.addQueryParameter("max_danceability", String.valueOf(nodeSettings.maxDanceability()));
		}
		if (nodeSettings.targetDanceabilityEnabled()) {
			urlBuilder.addQueryParameter("target_danceability", String.valueOf(nodeSettings.targetDanceability()));
		}
		if (nodeSettings.minDurationMsEnabled()) {
			urlBuilder.addQueryParameter("min_duration_ms", String.valueOf(nodeSettings.minDurationMs()));
		}
		if (nodeSettings.maxDurationMsEnabled()) {
			urlBuilder.addQueryParameter("max_duration_ms", String.valueOf(nodeSettings.maxDurationMs()));
		}
		if (nodeSettings.targetDurationMsEnabled()) {
			urlBuilder.addQueryParameter("target_duration_ms", String.valueOf(nodeSettings.targetDurationMs()));
		}
		if (nodeSettings.minEnergyEnabled()) {
			urlBuilder.addQueryParameter("min_energy", String.valueOf(nodeSettings.minEnergy()));
		}
		if (nodeSettings.maxEnergyEnabled()) {
			urlBuilder.addQueryParameter("max_energy", String.valueOf(nodeSettings.maxEnergy()));
		}
		if (nodeSettings.targetEnergyEnabled()) {
			urlBuilder.addQueryParameter("target_energy", String.valueOf(nodeSettings.targetEnergy()));
		}
		if (nodeSettings.minInstrumentalnessEnabled()) {
			urlBuilder.addQueryParameter("min_instrumentalness", String.valueOf(nodeSettings.minInstrumentalness()));
		}
		if (nodeSettings.maxInstrumentalnessEnabled()) {
			urlBuilder.addQueryParameter("max_instrumentalness", String.valueOf(nodeSettings.maxInstrumentalness()));
		}
		if (nodeSettings.targetInstrumentalnessEnabled()) {
			urlBuilder.addQueryParameter("target_instrumentalness", String.valueOf(nodeSettings.targetInstrumentalness()));
		}
		// The text in the URL is whatever String.valueOf gives for the setting's type, so the
		// settings class decides whether a value like 5 appears as "5" or "5.0".
		if (nodeSettings.minKeyEnabled()) {
			urlBuilder.addQueryParameter("min_key", String.valueOf(nodeSettings.minKey()));
		}
		if (nodeSettings.maxKeyEnabled()) {
			urlBuilder.addQueryParameter("max_key", String.valueOf(nodeSettings.maxKey()));
		}
		if (nodeSettings.targetKeyEnabled()) {
			urlBuilder.addQueryParameter("target_key", String.valueOf(nodeSettings.targetKey()));
		}
		if (nodeSettings.minLivenessEnabled()) {
			urlBuilder.addQueryParameter("min_liveness", String.valueOf(nodeSettings.minLiveness()));
		}
		if (nodeSettings.maxLivenessEnabled()) {
			urlBuilder.addQueryParameter("max_liveness", String.valueOf(nodeSettings.maxLiveness()));
		}
		if (nodeSettings.targetLivenessEnabled()) {
			urlBuilder.addQueryParameter("target_liveness", String.valueOf(nodeSettings.targetLiveness()));
		}
		if (nodeSettings.minLoudnessEnabled()) {
			urlBuilder.addQueryParameter("min_loudness", String.valueOf(nodeSettings.minLoudness()));
		}
		if (nodeSettings.maxLoudnessEnabled()) {
			urlBuilder.addQueryParameter("max_loudness", String.valueOf(nodeSettings.maxLoudness()));
		}
		if (nodeSettings.targetLoudnessEnabled()) {
			urlBuilder.addQueryParameter("target_loudness", String.valueOf(nodeSettings.targetLoudness()));
		}
		if (nodeSettings.minModeEnabled()) {
			urlBuilder.addQueryParameter("min_mode", String.valueOf(nodeSettings.minMode()));
		}
		if (nodeSettings.maxModeEnabled()) {
			urlBuilder.addQueryParameter("max_mode", String.valueOf(nodeSettings.maxMode()));
		}
		if (nodeSettings.targetModeEnabled()) {
			urlBuilder.addQueryParameter("target_mode", String.valueOf(nodeSettings.targetMode()));
		}
		if (nodeSettings.minPopularityEnabled()) {
			urlBuilder.addQueryParameter("min_popularity", String.valueOf(nodeSettings.minPopularity()));
		}
		if (nodeSettings.maxPopularityEnabled()) {
			urlBuilder.addQueryParameter("max_popularity", String.valueOf(nodeSettings.maxPopularity()));
		}
		if (nodeSettings.targetPopularityEnabled()) {
			urlBuilder.addQueryParameter("target_popularity", String.valueOf(nodeSettings.targetPopularity()));
		}
		if (nodeSettings.minSpeechinessEnabled()) {
			urlBuilder.addQueryParameter("min_speechiness", String.valueOf(nodeSettings.minSpeechiness()));
		}
		if (nodeSettings.maxSpeechinessEnabled()) {
			urlBuilder.addQueryParameter("max_speechiness", String.valueOf(nodeSettings.maxSpeechiness()));
		}
		if (nodeSettings.targetSpeechinessEnabled()) {
			urlBuilder.addQueryParameter("target_speechiness", String.valueOf(nodeSettings.targetSpeechiness()));
		}
		if (nodeSettings.minTempoEnabled()) {
			urlBuilder.addQueryParameter("min_tempo", String.valueOf(nodeSettings.minTempo()));
		}
		if (nodeSettings.maxTempoEnabled()) {
			urlBuilder.addQueryParameter("max_tempo", String.valueOf(nodeSettings.maxTempo()));
		}
		if (nodeSettings.targetTempoEnabled()) {
			urlBuilder.addQueryParameter("target_tempo", String.valueOf(nodeSettings.targetTempo()));
		}
		if (nodeSettings.minTimeSignatureEnabled()) {
			urlBuilder.addQueryParameter("min_time_signature", String.valueOf(nodeSettings.minTimeSignature()));
		}
		if (nodeSettings.maxTimeSignatureEnabled()) {
			urlBuilder.addQueryParameter("max_time_signature", String.valueOf(nodeSettings.maxTimeSignature()));
		}
		if (nodeSettings.targetTimeSignatureEnabled()) {
			urlBuilder.addQueryParameter("target_time_signature", String.valueOf(nodeSettings.targetTimeSignature()));
		}
		if (nodeSettings.minValenceEnabled()) {
			urlBuilder.addQueryParameter("min_valence", String.valueOf(nodeSettings.minValence()));
		}
		if (nodeSettings.maxValenceEnabled()) {
			urlBuilder.addQueryParameter("max_valence", String.valueOf(nodeSettings.maxValence()));
		}
		if (nodeSettings.targetValenceEnabled()) {
			urlBuilder.addQueryParameter("target_valence", String.valueOf(nodeSettings.targetValence()));
		}
		HttpUrl url = urlBuilder.build();
		// A null body is required for GET, since Request.Builder.method rejects a body with that
		// method.
		RequestBody requestBody = null;
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config's interceptors go on first; the logger, a network interceptor registered
		// after them, sees the request after they have altered it.
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// BODY level writes headers and full bodies to the debug log, and the Authorization
		// header's value is masked.
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// The accept header and both mapper calls share getResponseType, so the requested media
		// type and the parsing stay in step.
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the response headers arrive, or fails with an IOException.
		Response response = call.execute();
		// Any status outside 200–299 aborts. A 401 with body text, for example, yields
		// "Encountered HTTP status 401: " followed by that text, and an empty body leaves just the
		// status.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		// With an input port the original config object is returned as the second output, so later
		// nodes can reuse the same server and interceptors.
		if (this.getNrInPorts() == 0) {
			return new PortObject[]{responseTable};
		} else {
			return new PortObject[]{responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Whatever message the settings class reports is replaced by a generic one asking the
			// user to configure the node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The spec is taken from the same mapper and media type that execute uses for its table.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		} else {
			return new PortObjectSpec[]{responseSpec, inSpecs[0]};
		}
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Nothing is checked before loading; invalid values surface only when configure calls
	 * validateSettings.
	 */
	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * The model keeps no state from execute beyond its settings, so there is nothing to clear.
	 */
	@Override
	protected void reset() {
	}

	/**
	 * Fixed to JSON; used for the accept header and both mapper calls.
	 */
	private String getResponseType() {
		return "application/json";
	}

}
