/*
 * Holds the model lookup node's two string settings, the model identifier and the result format,
 * for both dialog and node model. Values are written and read under fixed keys and checked by
 * validateSettings, and the result format is resolved to an entry of MAPPERS on demand.
 */
package com.bratavan.nodes.openai.v1.operation.retrievemodel;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveModelNodeSettings {

	// define settings to be transmitted between dialog, model and factory
    private static final String MODEL_KEY = "model";
    private static final String MODEL_DEFAULT_VALUE = null;
    		private String model = MODEL_DEFAULT_VALUE;

	/**
	 * Only one mapper is offered, so the default result format is its identifier and
	 * getResponseMapper can succeed only for that value.
	 */
	static final ResponseMapper[] MAPPERS = {			new SimpleResponseMapper.Builder().withBody().build(),		};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(MODEL_KEY, model);
			settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		// Missing keys fall back to the given defaults; without a stored model the field becomes
		// null, which validateSettings rejects.
		model = settings.getString(MODEL_KEY, MODEL_DEFAULT_VALUE);
				// default value is "raw response"
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		// Null and empty values fail, the model checked first; a value of only spaces passes.
		if(model == null || model.isEmpty()) throw new InvalidSettingsException("Value for “Model” is required.");
					if(resultFormat == null || resultFormat.isEmpty()) throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
			
	String model() { return model; }
	void model(String value) { model = value; }
	
			String resultFormat() { return resultFormat; }
			void resultFormat(String value) { resultFormat = value; }
			ResponseMapper getResponseMapper() {
					final String resultFormat = resultFormat();
					// Linear search by identifier returning the first match; orElseThrow raises
					// NoSuchElementException when none matches.
					return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
			}
		}
